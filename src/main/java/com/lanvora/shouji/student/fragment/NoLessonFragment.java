/*
 * Shows the empty state of the course screen, which MyLessonFragment swaps in when the server
 * returns no courses. In landscape it shows its own title bar with the course title and both title
 * buttons hidden; in portrait that title bar is removed.
 */
package com.lanvora.shouji.student.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseFragment;

public class NoLessonFragment extends BaseFragment {
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_no_lesson, container, false);
		initView(view);
		return view;
		
	}

	/**
	 * isLandscape comes from the base class; in portrait the title area is GONE, so it takes no
	 * space in the layout.
	 */
	private void initView(View view) {
		if (isLandscape){
			// 显示头部信息
			view.findViewById(R.id.no_lesson_title).setVisibility(View.VISIBLE);
			view.findViewById(R.id.title_ib_left).setVisibility(
					View.INVISIBLE);
			((TextView) view.findViewById(R.id.title_tv_text))
					.setText(getResources().getString(R.string.title_my_lesson));
			view.findViewById(R.id.title_ib_right).setVisibility(View.INVISIBLE);
		} else {
			// 竖屏隐藏标题
			view.findViewById(R.id.no_lesson_title).setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	

	public static NoLessonFragment newInstance() {
		NoLessonFragment fragment = new NoLessonFragment();
		return fragment;
	}
}
