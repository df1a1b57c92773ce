/*
 * Shows the name of each AreaModel in a province_item row, with the list kept by ArrayListAdapter.
 * No holder is used, so the name TextView is looked up on every bind.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.AreaModel;

/**
 * 省级地区适配器
 */
public class ProvinceAdapter extends ArrayListAdapter<AreaModel> {
	public ProvinceAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaModel area = mList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.province_item, null);
		}
		// When both application flags are true the divider is hidden. This code only hides it and
		// never makes it visible again.
		if(StudentApplication.getInstance().isfromCompleteInfo&&StudentApplication.getInstance().isIspad()){
			convertView.findViewById(R.id.province_item_divider_iv).setVisibility(View.GONE);
		}
		TextView name_tv = (TextView) convertView
				.findViewById(R.id.province_item_tv);
		name_tv.setText(area.getName());
		return convertView;
	}
}
