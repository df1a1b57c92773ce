/*
 * Shows classmates from SchoolFellowitem entries: a rounded avatar, a display name that prefers
 * the real name over the nickname, the school name and the add time formatted as yyyy-MM-dd. Rows
 * keep their child views in a tagged ViewHolder. Each bind resets the avatar to a default before
 * starting an asynchronous load.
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
import com.lanvora.shouji.student.bean.SchoolFellowitem;

import java.util.Date;

import shouji.gexing.framework.utils.TimeUtils;

/**
 * 相同学校的学友列表适配器
 */
public class SchoolFellowAdapter extends ArrayListAdapter<SchoolFellowitem>{
	/**
	 * One options object is shared by all rows: memory and disk caching, power-of-two downsampling
	 * and 10-pixel rounded corners. It sets no stub or failure image, so getView puts the default
	 * icon in place itself.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.displayer(new RoundedBitmapDisplayer(10)).build();

	/**
	 * The same context passed to the superclass, used here to inflate rows.
	 */
	private Context context;

	public SchoolFellowAdapter(Context c) {
		super(c);
		this.context = c;
	}

	public class ViewHolder {
		private ImageView avatar_iv;
		private TextView name_tv;
		private TextView school_tv;
		private TextView time_tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		SchoolFellowitem sh =  mList.get(position);
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.school_fellow_item, null);
				viewHolder = new ViewHolder();
				viewHolder.avatar_iv = (ImageView) convertView
						.findViewById(R.id.schoolfellow_item_avatar_iv);
				viewHolder.name_tv = (TextView) convertView
						.findViewById(R.id.schoolfellow_item_nickname_tv);
				viewHolder.time_tv = (TextView) convertView
						.findViewById(R.id.schoolfellow_item_time_tv);
				viewHolder.school_tv = (TextView) convertView
						.findViewById(R.id.schoolfellow_item_school_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Resetting to the default first keeps a recycled row from showing the previous avatar
			// while the new one loads.
			viewHolder.avatar_iv.setImageResource(R.drawable.user_icon_default);
			ImageLoader.getInstance().displayImage(
					sh.getAvatar(), viewHolder.avatar_iv,
					displayImageOptions);
			String name=sh.getNickname();
			// The real name is used when it is non-null and not blank after trimming; otherwise
			// the nickname is shown, which may itself be null.
			if(sh.getRealname()!=null&&!sh.getRealname().trim().equals("")){
				name=sh.getRealname();
			}
			viewHolder.name_tv.setText(name);
			viewHolder.school_tv.setText(sh.getSchoolname());
			// addtime is read as seconds in a decimal string and multiplied by 1000 to get
			// milliseconds for Date, so "60" becomes 60000 ms. A null or non-numeric value throws
			// NumberFormatException.
			viewHolder.time_tv.setText(TimeUtils.getShowTimeString2(
					mContext,
					new Date(Long.parseLong(sh.getAddtime()) * 1000),
					"yyyy-MM-dd"));
		return convertView;
	}

}
