/*
 * Binds MessageModel entries to message_item rows. Each row shows an unread marker, an optional
 * image scaled to fit the usable width, an HTML-rendered summary and the send time. Both
 * constructors compute the usable width once, as screen width minus 40 dp, and getView reads it
 * for every row that has an image. Rows keep their child views in a tagged ViewHolder, so
 * findViewById runs only when a new view is inflated.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.MessageModel;

import java.util.List;

import shouji.gexing.framework.utils.UiUtils;

/**
 * 消息列表适配器
 */
public class MessageAdapter extends ArrayListAdapter<MessageModel> {

	/**
	 * Widest an image may be drawn, in pixels. It is the screen width less 40 dp and is fixed at
	 * construction.
	 */
	private int screenWidth;

	public MessageAdapter(Context c, List l) {
		super(c, l);
		screenWidth = UiUtils.getInstance(c).getmScreenWidth()
				- UiUtils.getInstance(c).DipToPixels(40);
	}

	public MessageAdapter(Context c) {
		super(c);
		screenWidth = UiUtils.getInstance(c).getmScreenWidth()
				- UiUtils.getInstance(c).DipToPixels(40);
	}

	private class ViewHolder {
		ImageView new_iv;// 是否是新消息
		ImageView content_iv;
		TextView summary_tv;// 摘要
		TextView time_tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageModel message = mList.get(position);
		ViewHolder holder;
		// A recycled view is reused only if it carries a holder tag; otherwise a new row is
		// inflated and its four child views are cached in a new holder.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.message_item, null);
			holder = new ViewHolder();
			holder.new_iv = (ImageView) convertView
					.findViewById(R.id.message_item_new_iv);
			holder.content_iv = (ImageView) convertView
					.findViewById(R.id.message_item_iv);
			holder.summary_tv = (TextView) convertView
					.findViewById(R.id.message_item_summary_tv);
			holder.time_tv = (TextView) convertView
					.findViewById(R.id.message_item_time_tv);
			convertView.setTag(holder);
		}

		// is_read must parse as an integer. 0 shows the new-message marker and any other number
		// hides it; a non-numeric or null string throws NumberFormatException.
		if (Integer.parseInt(message.getIs_read()) == 0) {
			holder.new_iv.setVisibility(View.VISIBLE);
		} else {
			holder.new_iv.setVisibility(View.GONE);
		}
		// A non-empty image URL requires numeric width and height strings. Wider images are scaled
		// to screenWidth, keeping the aspect ratio with integer division: for example 1000x500
		// with screenWidth 680 becomes 680x340. Images no wider than screenWidth keep their source
		// size.
		if (!message.getImg().equals("")) {
			int src_height = Integer.parseInt(message.getHeight());
			int src_width = Integer.parseInt(message.getWidth());
			int new_height, new_width;
			if (src_width > screenWidth) {
				new_width = screenWidth;
				new_height = screenWidth * src_height / src_width;
			} else {
				new_width = src_width;
				new_height = src_height;
			}
			// The holder view's layout params are changed in place, so every image row sets both
			// width and height and a recycled view gets this row's size.
			holder.content_iv.getLayoutParams().height = new_height;
			holder.content_iv.getLayoutParams().width = new_width;
			holder.content_iv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(message.getImg(),
					holder.content_iv);
		} else {
			holder.content_iv.setVisibility(View.GONE);
		}
		holder.summary_tv.setText(Html.fromHtml(message.getDesc()));
		holder.time_tv.setText(message.getSend_time());
		return convertView;
	}

}
