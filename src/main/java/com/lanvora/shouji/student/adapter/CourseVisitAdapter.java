/*
 * Lists course visitors with a rounded avatar and a display name, reading CourseVisitModel items
 * from the base class list. Display options are built once in the constructor and reused for every
 * row. The image loader instance is fetched on each getView call.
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
import com.lanvora.shouji.student.bean.CourseVisitModel;

/**
 * 课程 访问此人数
 */
public class CourseVisitAdapter extends ArrayListAdapter<CourseVisitModel> {

	private DisplayImageOptions displayImageOptions;
	private Context context;
	
	public CourseVisitAdapter (Context context) {
		super(context);
		this.context = context;
		displayImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CourseVisitModel item = mList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.course_visit_item,
					null);
			holder = new ViewHolder();
			holder.avatar_iv = (ImageView) convertView
					.findViewById(R.id.course_visit_avatar_iv);
			holder.name_tv = (TextView) convertView
					.findViewById(R.id.course_visit_nickname_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resetting to the default icon before the load starts keeps a recycled row from showing
		// the previous visitor's avatar until the new image arrives.
		holder.avatar_iv.setImageResource(R.drawable.user_icon_default);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(item.getAvatar(), holder.avatar_iv,displayImageOptions);
		String name = item.getNickname();
		// The real name wins when it has any non-space character. A null or blank real name falls
		// back to the nickname, so a real name of "  " shows the nickname instead.
		if (item.getRealname() != null
				&& !item.getRealname().trim().equals("")) {
			name = item.getRealname();
		}
		holder.name_tv.setText(name);
		
		return convertView;
	}

	public class ViewHolder {
		private ImageView avatar_iv;
		private TextView name_tv;
	}
}
