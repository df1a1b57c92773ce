/*
 * Shows each bound account as one line of text, taking the item from the base class list mList.
 * The line is the identity followed by the phone in parentheses, so identity "A" with phone "123"
 * gives "A (123)".
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.BindRelationModel;

public class BindAdapter extends ArrayListAdapter<BindRelationModel> {

	public BindAdapter(Context context) {
	    super(context);
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		BindRelationModel item=mList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.bind_item, null);
		}
		
		TextView uid_tv=(TextView)convertView.findViewById(R.id.bind_item_uid_tv);

		uid_tv.setText(item.getIdentity()+" ("+item.getPhone()+")");
  	  
		return convertView;
    }

}
