/*
 * Shows a four-page image tutorial and, from its last page, opens the main screen in its landscape
 * or portrait form according to the ispad extra. The pager's adapter builds each page from the
 * drawable list. On the last page it also shows two extra panels and an online-user count loaded
 * over HTTP, and when that reply arrives the adapter is told to rebuild its pages. currentItem,
 * kept current by the page-change listener, links these parts: a tap on the image or a
 * right-to-left fling leaves only when it equals the last index. The back key is swallowed, so
 * these gestures are the way out.
 */
package com.lanvora.shouji.student.activitys.loading;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.TipsModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用新手教程Activity
 */
public class TipsActivity extends BaseActivity {
	
	private ViewPager plugins_viewpager;
	
	private ViewPagerAdapter mAdapter;
	
	private List<Integer> mList = new ArrayList<>();
	
	/**
	 * Index of the selected page; it starts at 0 and is set in onPageSelected.
	 */
	private int currentItem;
	
	private GestureDetector mDetector;
	
	private TipsGestureListener mGestureListener;
	
	/**
	 * Null until the HTTP reply arrives; while it is null the last page leaves out the count.
	 */
	private TipsModel tipsmodel = null;
	
	boolean ispad = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugins_tips);
		ispad = getIntent().getBooleanExtra("ispad", false);
		if (ispad) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mList.add(R.drawable.tips_1);
		mList.add(R.drawable.tips_2);
		mList.add(R.drawable.tips_3);
		mList.add(R.drawable.tips_4);

		mAdapter = new ViewPagerAdapter();
		plugins_viewpager = (ViewPager) findViewById(R.id.plugins_viewpager);
		plugins_viewpager.setAdapter(mAdapter);

		mGestureListener = new TipsGestureListener();
		// The detector feeds TipsGestureListener and gets events only from the pager's touch
		// listener.
		mDetector = new GestureDetector(mGestureListener);

		QGHttpRequest.getInstance().TipsHttpRequest(this, new QGHttpHandler<TipsModel>(TipsActivity.this, false) {

			@Override
			public void onGetDataSuccess(TipsModel data) {
				tipsmodel = data;
				// Because getItemPosition returns POSITION_NONE, this rebuilds the live pages, so
				// a last page already on screen picks up the count.
				mAdapter.notifyDataSetChanged();
			}
		});

		// 仅在最后一页时处理滑动手势
		plugins_viewpager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With four pages this is true only at index 3, where the detector's result is
				// returned and true consumes the touch before the pager sees it; elsewhere false
				// lets the pager swipe normally.
				if (currentItem == mList.size() - 1)
					return mDetector.onTouchEvent(event);
				else
					return false;
			}
		});

		plugins_viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.plugins_tips);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back means the tutorial cannot be dismissed; only goTo leaves it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	private void goTo() {
		Intent intent = null;
		if (ispad) {
			intent = new Intent(TipsActivity.this, LandMainActivity.class);
		} else {
			intent = new Intent(TipsActivity.this, MainActivity.class);
		}
		startActivityForNew(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	class ViewPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged,
			// so each page is destroyed and instantiated again.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			View imageLayout = inflater.inflate(R.layout.plugins_tips_page, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.update_tips_image);
			imageView.setImageResource(mList.get(position));

			TextView num_tv = (TextView) imageLayout.findViewById(R.id.update_tips_num_tv);
			LinearLayout num_ll = (LinearLayout) imageLayout.findViewById(R.id.update_tips_num_ll);
			LinearLayout free_ll = (LinearLayout) imageLayout.findViewById(R.id.update_tips_free_ll);
			// With four images getCount()-1 is 3, so only the fourth page shows num_ll and
			// free_ll; the other pages hide them with GONE so they take no space.
			if (position == getCount() - 1) {
				num_ll.setVisibility(View.VISIBLE);
				free_ll.setVisibility(View.VISIBLE);
				if (tipsmodel != null) {
					// The count is put into HTML so it renders in bold red inside the sentence.
					num_tv.setText(Html.fromHtml("当前有 <font color='#ff0000'><b>" + tipsmodel.getOnlineUser() + "</b></font> 人在线学习"));
				}
			} else {
				num_ll.setVisibility(View.GONE);
				free_ll.setVisibility(View.GONE);
			}

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks the selected page rather than this page's position; with currentItem
					// at 3 of 4, a tap opens the main screen.
					if (currentItem == getCount() - 1)
						goTo();
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is identified by its root view, which instantiateItem returns as the key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	class TipsGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			// A negative horizontal velocity means the finger moved right to left, the same
			// direction as paging forward; any other fling is not consumed.
			if (velocityX < 0) {
				goTo();
				result = true;
			}
			return result;
		}

	}
}
