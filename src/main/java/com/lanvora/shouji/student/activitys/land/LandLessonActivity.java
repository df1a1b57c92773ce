/*
 * Landscape version of the lesson screen that places fragments in two panes. startNewFragment
 * sends CourseFragment and CourseInfoFragment to the side pane container2 with animations and a
 * back stack entry. For CourseInfoFragment it also hides container_parent after 400 ms, and
 * backFragment shows it again 300 ms after popping. Every other fragment replaces the main
 * container with no animation. The back key goes to backCourse, which chooses between popping one
 * fragment and backPage using the inherited type and pageStatus.
 */
package com.lanvora.shouji.student.activitys.land;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.fragment.CourseFragment;
import com.lanvora.shouji.student.fragment.CourseInfoFragment;

public class LandLessonActivity extends LessonActivity implements
		CourseInfoFragment.FragmentStateListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void startNewFragment(Fragment fragment, String flag) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragment instanceof CourseFragment) {
			// The side pane and its divider are made visible before the transaction, since they
			// may have been hidden for a main-container fragment.
			findViewById(R.id.container2).setVisibility(View.VISIBLE);
			findViewById(R.id.lesson_divider).setVisibility(View.VISIBLE);
			transaction.setCustomAnimations(R.anim.fragment_enter,
					R.anim.fragment_exit, R.anim.fragment_pop_enter,
					R.anim.fragment_pop_exit);
			transaction.replace(R.id.container2, fragment, flag);
			transaction.addToBackStack(flag);
		} else if (fragment instanceof CourseInfoFragment) {
			findViewById(R.id.container2).setVisibility(View.VISIBLE);
			findViewById(R.id.lesson_divider).setVisibility(View.VISIBLE);
			transaction.setCustomAnimations(R.anim.fragment_enter,
					R.anim.fragment_exit, R.anim.fragment_pop_enter,
					R.anim.fragment_pop_exit);
			transaction.replace(R.id.container2, fragment, flag);
			transaction.addToBackStack(flag);
			
			// Runs on the main thread 400 ms after this call, so container_parent vanishes some
			// time after the commit below rather than at once.
			new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    findViewById(R.id.container_parent).setVisibility(View.GONE);
                }
            }, 400);
		} else {
			// Only the divider is hidden; container2 keeps whatever visibility it last had.
			findViewById(R.id.lesson_divider).setVisibility(View.GONE);
			transaction.replace(R.id.container, fragment, flag);
			transaction.addToBackStack(flag);
		}
		transaction.commit();
	}

	@Override
	public void onFragmentDestroy() {
		TextView title_txt = (TextView) findViewById(R.id.title_tv_text);
		// Rebuilds the title from the inherited fields, separated by spaces, e.g. "7 Math A", and
		// makes it clickable again once the course info fragment is gone.
		title_txt.setText(grade_name + " " + subject_name + " " + edition_name);
		findViewById(R.id.title_iv_title_right).setVisibility(View.VISIBLE);
		findViewById(R.id.title_tv_text).setClickable(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// If the new configuration is portrait, landscape is requested again, so the screen is
		// pushed back to landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so backCourse decides what happens, instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backCourse();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void backCourse() {
		switch (type) {
		case -1:
		case 0:
			switch (pageStatus) {
			case 0:
			case 1:
				backPage();
				break;
			case 2:
				// With type -1 or 0, only pageStatus 2 pops a fragment; it drops to 1 so the next
				// back press reaches backPage.
				pageStatus = 1;
				backFragment();
				break;
			default:
				backPage();
				break;
			}
			break;
		default:
			backPage();
			break;
		}

	}

	@Override
	public void backFragment() {
		FragmentManager manager = getSupportFragmentManager();
		// popBackStack is asynchronous, so the pop takes effect after this method returns.
		manager.popBackStack();
		  new Handler().postDelayed(new Runnable() {
	            
	            @Override
	            public void run() {
	                findViewById(R.id.container_parent).setVisibility(View.VISIBLE);
	            }
	        }, 300);
	}
}
