/*
 * List adapter for the replies under a leave message. Each row is one TextView that shows the name
 * and a colon in answername_color, followed by the content. FaceUtils turns face codes in the
 * content into HTML, which Html.fromHtml renders using getter for the images. Rows reuse their
 * views through ViewHolder, and the text is rebuilt for each row.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.LeaveWorldListItem;

import java.util.List;

import shouji.gexing.framework.utils.FaceUtils;

/***
 * 留言下面的回复列表
 * 每行显示“名字：内容”，名字优先用真实姓名，内容中的表情码显示为表情图片
 */
public class LeaveMsgReplyAdapter extends ArrayListAdapter<LeaveWorldListItem> {

	public LeaveMsgReplyAdapter(Context context, List<LeaveWorldListItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaveWorldListItem item = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_msg_reply, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = item.getNickname();
		// The real name is used when it is neither null nor empty, and the nickname otherwise. For
		// example, nickname "a" with real name "" gives "a："; if both are null the row starts with
		// "：".
		if (item.getRealname() != null && !"".equals(item.getRealname())) {
			name = item.getRealname();
		}
		if (name == null) {
			name = "";
		}
		SpannableStringBuilder text = new SpannableStringBuilder(name + "：");
		// The span covers only the name and the colon. With SPAN_EXCLUSIVE_EXCLUSIVE, text
		// appended later does not take this colour.
		text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.answername_color)), 0,
				text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (item.getContent() != null) {
			// If the content is null, the row shows only the coloured name and colon.
			text.append(Html.fromHtml(FaceUtils.getCharSequence(item.getContent()), getter, null));
		}
		holder.content.setText(text);
		return convertView;
	}

	class ViewHolder {
		TextView content;
	}

	/**
	 * src是表情图片的资源id
	 */
	private Html.ImageGetter getter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// The image source is parsed as an int resource id, and the bounds are set to the
			// drawable's own size so it is drawn at its natural size within the text.
			Drawable d = mContext.getResources().getDrawable(Integer.parseInt(source));
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
}
