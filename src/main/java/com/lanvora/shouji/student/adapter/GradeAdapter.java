/*
 * Lists grade names with a check mark beside the grade whose id equals the selected id. setList
 * and setSelect both refresh the view after changing the data or the selection.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.GradeInfoModel;

import java.util.List;

public class GradeAdapter extends ArrayListAdapter<GradeInfoModel> { // 年级
	String selectid;
	public GradeAdapter(Context context) {
		super(context);
	}

	public void setList(List<GradeInfoModel> mlist,String selectId) {
		this.selectid = selectId;
		this.mList = mlist;
		notifyDataSetChanged();
	}
	
	public void setSelect(String selectId) {
		this.selectid = selectId;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GradeInfoModel item = mList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.grade_item, null);
		}
		TextView uid_tv = (TextView) convertView.findViewById(R.id.gread_item_tv);
		ImageView select_iv = (ImageView) convertView.findViewById(R.id.gread_item_iv);
		uid_tv.setText(item.getGrade_name());
		// selectid starts as null, so setList or setSelect must set a non-null id before rows are
		// drawn, or this comparison throws NullPointerException.
		if(selectid.equals(item.getGrade_id())){
			select_iv.setVisibility(View.VISIBLE);
		}else{
			select_iv.setVisibility(View.GONE);
		}
		return convertView;
	}
}
