/*
 * Shows course descriptions. Each row takes a CourseInfoModel from the base class list and
 * displays its summary, which is parsed as HTML and turned back into plain text. Recycled rows
 * keep their TextView in a ViewHolder stored in the tag.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.CourseInfoModel;

/**
 * 课程介绍
 */
public class CourseDescAdapter extends ArrayListAdapter<CourseInfoModel> {

	public CourseDescAdapter(Context context) {
		super(context);
	}

	public static class ViewHolder {
		TextView course_info_tv_desc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.fragment_course_desc_page,
					null);
			viewHolder = new ViewHolder();
			viewHolder.course_info_tv_desc = (TextView) view
					.findViewById(R.id.course_info_tv_desc);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		CourseInfoModel courseInfoModel = mList.get(position);

		// Calling toString on the parsed result discards all styling, so "<b>Intro</b>" shows as
		// plain "Intro".
		viewHolder.course_info_tv_desc.setText(Html.fromHtml(
				courseInfoModel.getSummary()).toString());

		return view;
	}
}
