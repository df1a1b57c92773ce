/*
 * ViewPager that advances itself on a timer driven by Handler messages. startAutoScroll sets the
 * flag and schedules one message; each handled message moves one page and schedules the next, and
 * stopAutoScroll clears the flag and the pending message.
 */
package com.lanvora.shouji.student.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager
 * 每隔interval毫秒翻到下一页，到最后一页后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int DEFAULT_INTERVAL = 5000;
	private static final int SCROLL_WHAT = 0;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;

	/**
	 * The Handler binds to the looper of the thread that creates the view, so paging runs on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始轮播，再次调用只会重新计时
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	/**
	 * 停止轮播
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	/**
	 * 轮播间隔，从下一次翻页起生效
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Removing first keeps at most one scroll message pending, so repeated starts never stack
		// up into faster scrolling.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/**
	 * 翻到下一页，没有数据或只有一页时不动
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			// Example with 3 pages: from page 2, next is 3, so it jumps back to 0 without
			// animation; from page 0 it animates to 1.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

}
