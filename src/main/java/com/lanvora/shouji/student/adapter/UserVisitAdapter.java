/*
 * Binds visitor records to rows with a rounded avatar, a display name, a school name and the visit
 * date. Each row is inflated once and its child views are cached in a ViewHolder tag, so later
 * calls only rebind data.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.UserVisititem;

import java.util.Date;

import shouji.gexing.framework.utils.TimeUtils;

public class UserVisitAdapter extends ArrayListAdapter<UserVisititem> {
	/**
	 * Shared options for every avatar: cached in memory and on disc, downsampled by powers of two,
	 * and drawn with corners rounded by 10.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.displayer(new RoundedBitmapDisplayer(10)).build();
	private Context context;

	public UserVisitAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserVisititem item = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.user_visit_item, null);
			holder = new ViewHolder();
			holder.avatar_iv = (ImageView) convertView
					.findViewById(R.id.user_visit_item_avatar_iv);
			holder.name_tv = (TextView) convertView
					.findViewById(R.id.user_visit_item_nickname_tv);
			holder.school_tv = (TextView) convertView
					.findViewById(R.id.user_visit_item_school_tv);
			holder.time_tv = (TextView) convertView
					.findViewById(R.id.user_visit_item_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The default icon is set first so a recycled row does not keep the previous visitor's
		// picture while the new avatar loads.
		holder.avatar_iv.setImageResource(R.drawable.user_icon_default);
		ImageLoader.getInstance().displayImage(item.getAvatar(),
				holder.avatar_iv, displayImageOptions);
		String name = item.getNickname();
		// The real name wins when it has non-whitespace text; a null, empty or blank real name
		// falls back to the nickname.
		if (item.getRealname() != null && !item.getRealname().trim().equals("")) {
			name = item.getRealname();
		}
		holder.name_tv.setText(name);
		holder.school_tv.setText(item.getSchoolname());

		// visittime holds seconds, so it is multiplied by 1000 to get the milliseconds that Date
		// expects.
		holder.time_tv.setText(TimeUtils.getShowTimeString2(mContext, new Date(
				Long.parseLong(item.getVisittime()) * 1000), "yyyy-MM-dd"));
		return convertView;
	}

	public class ViewHolder {
		private ImageView avatar_iv;
		private TextView name_tv;
		private TextView school_tv;
		private TextView time_tv;
	}
}
