/*
 * Feeds a list view with answer rows built from CourseAnswerModel items handed in through
 * setDataList. getCount, getItem and getView all read that same list reference. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag, and fills only the teacher text, from
 * each item's nickname.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.bean.CourseAnswerModel;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {
    List<CourseAnswerModel> listdata;
    Context context;
    public AnswerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference and does not call notifyDataSetChanged, so a caller that swaps the
     * list must call it for the view to redraw.
     */
    public void setDataList(List<CourseAnswerModel> listdata) {
        this.listdata = listdata;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so the list view draws nothing in
        // either case.
        return listdata != null && listdata.size() > 0 ? listdata.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listdata != null && listdata.size() > 0 ? listdata.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its child views are looked up once; recycled rows get them
        // back from the tag, which saves a findViewById call per bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.answer_item,null);
            holder.ivAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
            holder.ivAnswer = (ImageView)convertView.findViewById(R.id.ivAnswer);
            holder.tvCourseName = (TextView)convertView.findViewById(R.id.tvCourseName);
            holder.tvTeacher = (TextView)convertView.findViewById(R.id.tvTeacher);
            holder.tvDate =(TextView)convertView.findViewById(R.id.tvDate);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        if(listdata!=null&&listdata.size()>0){
            CourseAnswerModel model = listdata.get(position);
            // A null item leaves the recycled row's old teacher text in place.
            if(model!=null)
            	holder.tvTeacher.setText(model.getNickname());
        }
        return convertView;
    }

    static class ViewHolder{
        TextView tvCourseName,tvTeacher,tvDate;
        ImageView ivAvatar,ivAnswer;
		ListView listview_teacher_answer;
    }
}
