/*
 * Shows the "my questions" screen using a pull-to-refresh list. It is filled from a fixed local
 * list of three QuestionBean entries instead of a server request. Setup runs once from onCreate
 * through findViews, which also prepares the shared title bar.
 */
package com.lanvora.shouji.student.activitys;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.MyQuestionAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.IPageList;
import com.lanvora.shouji.student.bean.QuestionBean;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionActivity extends BaseActivity {

	PullToRefreshListView listview;
	MyQuestionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
		findViews();
	}

	private void findViews() {
		initTitleView();
		hideRightButton();
		changeCenterText(getString(R.string.str_my_question));
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// Creates the adapter only if none exists yet.
		if (adapter == null)
			adapter = new MyQuestionAdapter(this);
		// The list is typed as IPageList, which is the type the adapter's setDataList takes. Here
		// it holds three QuestionBean entries with the same text, numbered "1" to "3".
		List<IPageList> listData = new ArrayList<IPageList>();
		QuestionBean q1=new QuestionBean();
		q1.questionContent="你是个问题，你是个大问题，你原来就是个问题";
		q1.questionNumber="1";
		listData.add(q1);
		q1=new QuestionBean();
		q1.questionContent="你是个问题，你是个大问题，你原来就是个问题";
		q1.questionNumber="2";
		listData.add(q1);
		q1=new QuestionBean();
		q1.questionContent="你是个问题，你是个大问题，你原来就是个问题";
		q1.questionNumber="3";
		listData.add(q1);
		adapter.setDataList(listData);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (listview
						.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// TODO 下拉
				} else if (listview
						.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// TODO 上拉

				}
			}
		});
	}

}
