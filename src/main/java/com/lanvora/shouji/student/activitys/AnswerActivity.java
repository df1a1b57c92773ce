/*
 * Shows a pull-to-refresh list of answers under a fixed title, filled with one answer built in
 * code; nothing is loaded from the network here.
 */
package com.lanvora.shouji.student.activitys;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.AnswerAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.CourseAnswerModel;

import java.util.ArrayList;
import java.util.List;

public class AnswerActivity extends BaseActivity {

	PullToRefreshListView listView_answer;
	AnswerAdapter adapter;
	List<CourseAnswerModel> listdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_answer);
		findViews();
	}

	private void findViews() {

		// Sets up the base class's title bar, hides its right button and puts a fixed title in the
		// middle.
		initTitleView();
		hideRightButton();
		changeCenterText("视频名称(3个回答)");
		listView_answer = (PullToRefreshListView) findViewById(R.id.listview_answer);

		// The adapter is made only when absent, so a repeat call keeps the same instance while the
		// data list is rebuilt.
		if (adapter == null) {
			adapter = new AnswerAdapter(this);
		}
		listdata = new ArrayList<CourseAnswerModel>();

		CourseAnswerModel model = new CourseAnswerModel();
		model.setNickname("数学老师");
		model.setId("0属于整数");

		listdata.add(model);

		adapter.setDataList(listdata);

		listView_answer.setAdapter(adapter);

	}

}
