/*
 * Lists school names from AreaModel entries in province_item rows and marks a selected row with an
 * icon. The last entry always gets title-coloured text and an arrow icon, whatever the selection.
 * setSelect stores a position and redraws the list at once.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.AreaModel;

/**
 * 学校列表适配器
 */
public class SchoolAdapter extends ArrayListAdapter<AreaModel> {
	public SchoolAdapter(Context context) {
		super(context);
	}

	/**
	 * Selected row position; -1 means no row is selected. It is compared with row positions, so it
	 * refers to the current list order.
	 */
	int  selectid = -1;
	/**
	 * Redraws immediately. Selecting the last row shows no change, because that row always shows
	 * the arrow.
	 */
	public void setSelect(int selectid){
		this.selectid = selectid;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaModel school = mList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.province_item, null);
		}

		TextView name_tv = (TextView) convertView
				.findViewById(R.id.province_item_tv);
		name_tv.setText(school.getName());
		ImageView iv = (ImageView) convertView.findViewById(R.id.province_item_iv);
		if(StudentApplication.getInstance().isfromCompleteInfo&&StudentApplication.getInstance().isIspad()){
			convertView.findViewById(R.id.province_item_divider_iv).setVisibility(View.GONE);
		}
		// With 5 entries, row 4 gets the arrow style. Rows 0 to 3 are black, and only the one
		// equal to selectid shows the bind_agree_bt icon; the others hide it.
		if (position == mList.size() - 1) {
			name_tv.setTextColor(mContext.getResources().getColor(
					R.color.home_title_color));
			iv.setBackgroundResource(R.drawable.main_arrow);
			iv.setVisibility(View.VISIBLE);
		} else {
			name_tv.setTextColor(mContext.getResources().getColor(R.color.black));
			if(selectid == position){
				iv.setVisibility(View.VISIBLE);
				iv.setBackgroundResource(R.drawable.bind_agree_bt);
			}
			else
				iv.setVisibility(View.GONE);
		}
		return convertView;
	}
}
