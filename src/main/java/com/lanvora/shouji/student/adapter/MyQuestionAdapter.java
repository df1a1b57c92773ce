/*
 * Feeds a list of IPageList items, each cast to QuestionBean, into my_question_item rows, and the
 * answer label on every row opens AnswerActivity. The list arrives through setDataList and is held
 * by reference. The setter does not notify the adapter, so the caller must do so. getCount reports
 * 0 for a null or empty list, so getView and getItem are only asked to index a non-empty list.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.AnswerActivity;
import com.lanvora.shouji.student.bean.IPageList;
import com.lanvora.shouji.student.bean.QuestionBean;

import java.util.List;

public class MyQuestionAdapter extends BaseAdapter{
	/**
	 * Context used to inflate rows, read string resources and start AnswerActivity.
	 */
	Context context;
	List<IPageList> listData;

	public MyQuestionAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list appear on the next
	 * refresh.
	 */
	public void setDataList(List<IPageList> dataObj) {
		this.listData = dataObj;
	}

	@Override
	public int getCount() {
		return listData != null && listData.size() > 0 ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listData != null && listData.size() > 0 ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		 ViewHolder holder;
		  // A holder is created only when a row is inflated; a recycled view is expected to carry
		  // the ViewHolder tag set here.
		  if (convertView == null) {
			  holder = new ViewHolder();
			  convertView = LayoutInflater.from(context).inflate(
				  R.layout. my_question_item, null);
				  holder.ivQuestion = (ImageView) convertView.findViewById(R.id.ivQuestion);
				  holder.tvcontent = (TextView) convertView.findViewById(R.id.tvcontent);
				  holder.tvAnswer = (TextView) convertView.findViewById(R.id.tvAnswer);
				  holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				  holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				  convertView.setTag(holder);
		  } else {
				holder = (ViewHolder) convertView.getTag(); 
		  }
		  if(listData!=null && listData.size()>0){
			  // Every entry must be a QuestionBean or the cast throws ClassCastException. A null
			  // entry leaves the row's previous texts in place.
			  QuestionBean item = (QuestionBean) listData.get(position);
			  if(item!=null){
				  holder.tvcontent.setText(item.questionContent);
				  // The answer label is the question number followed by the str_answer string
				  // resource.
				  holder.tvAnswer.setText(item.questionNumber+context.getString(R.string.str_answer));
				  holder.ivQuestion.setImageResource(R.drawable.appbuy);
				  holder.tvTitle.setText(item.questionContent);
				  // The date field shows the current time in milliseconds at bind time, not a
				  // value taken from the item.
				  holder.tvDate.setText(System.currentTimeMillis()+"");
			  }
		  }
		  // A new listener is attached on each bind. It ignores position and starts AnswerActivity
		  // with no extras.
		  holder.tvAnswer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, AnswerActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	static class ViewHolder {
        ImageView ivQuestion;
        TextView tvcontent;
        TextView tvAnswer;
        TextView tvTitle;
        TextView tvDate;
  } 

}
