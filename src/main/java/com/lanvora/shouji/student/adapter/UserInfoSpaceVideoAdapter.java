/*
 * Binds a list of video items to rows showing a cover image, grade with subject, title and a
 * two-line date, or shows one message row instead once setempty has been called. getCount and
 * getView both read the isempty flag, so that flag decides whether position 0 is the message
 * layout or an item from mList. Item rows are recycled through a ViewHolder tag.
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
import com.lanvora.shouji.student.bean.UserInfoSapceVideobean;

import java.util.Date;

import shouji.gexing.framework.utils.TimeUtils;

public class UserInfoSpaceVideoAdapter extends
		ArrayListAdapter<UserInfoSapceVideobean> {

	private String emptyStr;
	private boolean isempty = false;

	/**
	 * Switches the adapter to the single message row and redraws; the stored list is left as it
	 * is.
	 */
	public void setempty(String emptystr) {
		isempty = true;
		emptyStr = emptystr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return isempty ? 1 : super.getCount();
	}

	public UserInfoSpaceVideoAdapter(Context context) {
		super(context);
		this.context = context;
	}

	private Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isempty && position == 0) {
			convertView = View.inflate(mContext, R.layout.empty_item, null);
			TextView empty_tv = (TextView) convertView
					.findViewById(R.id.empty_tv);
			empty_tv.setText(emptyStr);
		} else {
			UserInfoSapceVideobean item = mList.get(position);
			ViewHolder holder;
			// A recycled message row has no cover view, so this lookup returns null and a fresh
			// item layout is inflated instead of reading a missing tag.
			if (convertView == null
					|| convertView
							.findViewById(R.id.user_center_item_video_iv) == null) {
				convertView = View.inflate(mContext,
						R.layout.activity_user_info_new_item, null);
				holder = new ViewHolder();
				holder.video_iv = (ImageView) convertView
						.findViewById(R.id.user_center_item_video_iv);
				holder.subject_tv = (TextView) convertView
						.findViewById(R.id.user_center_item_subject_tv);
				holder.title_tv = (TextView) convertView
						.findViewById(R.id.user_center_item_title_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.user_center_item_time_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			try {
				// The default image goes in first, so a recycled row does not keep the previous
				// cover while the loader fetches this one.
				holder.video_iv.setImageResource(R.drawable.home_default_paly);
				ImageLoader.getInstance().displayImage(item.getImg(),
						holder.video_iv);
				holder.subject_tv.setText(item.getGrade() + item.getSubject());
				holder.title_tv.setText(item.getTitle());
				// updateTime is read as seconds and multiplied by 1000 to get the milliseconds
				// that Date expects.
				String time = TimeUtils.getShowTimeString2(
						mContext,
						new Date(Long.parseLong(item.getUpdateTime()) * 1000L),
						"MM/dd/yyyy");
				String[] time_str = time.split("/");
				String endtime = "";
				// Three slash-separated parts a, b and c become a/b<br/>c, so the last part sits
				// on its own line once rendered as HTML; any other result is shown unchanged.
				if (time_str.length == 3) {
					endtime = time_str[0] + "/" + time_str[1] + "<br/>"
							+ time_str[2];
				} else {
					endtime = time;
				}

				holder.time_tv.setText(Html.fromHtml(endtime));
			} catch (Exception e) {
			}

		}

		return convertView;
	}

	public class ViewHolder {
		private ImageView video_iv;
		private TextView subject_tv;
		private TextView title_tv;
		private TextView time_tv;
	}

}
