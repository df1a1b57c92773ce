package com.lanvora.shouji.student.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;

/**
 * Base for the app's fragments: the application, the orientation of the hosting screen and the
 * same slide transitions as BaseActivity.
 */
public class BaseFragment extends Fragment {
	public boolean isLandscape;
	public StudentApplication mApp = StudentApplication.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			isLandscape = true;
		} else {
			isLandscape = false;
		}
	}

	/**
	 * Unchecked cast taken from the assignment target, like BaseActivity.getViewById.
	 */
	public <T> T getViewById(View view, int id) {
		return (T) view.findViewById(id);
	}

	public void startActivityForNew(Intent in) {
		startActivity(in);
		animationForNew();
	}

	public void animationForNew() {
		getActivity().overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
	}

	public void animationForOld() {
		getActivity().overridePendingTransition(R.anim.main_translatexf100to0, R.anim.main_translatex0to100);
	}

	public void animationForBottom() {
		getActivity().overridePendingTransition(R.anim.main_translatey100to0, R.anim.main_translatey0tof100);
	}
}
