/*
 * VideoView that reports start, pause, resume and buffering to a PlayerStatusChangedListener. It
 * installs its own prepared listener at construction and keeps the caller's in a field, so setting
 * a prepared listener does not displace the buffering hook.
 */
package com.lanvora.shouji.student.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 播放视频的VideoView，把开始、暂停、继续播放和缓冲进度告诉PlayerStatusChangedListener
 */
public class GexingVideoView extends VideoView {

	private PlayerStatusChangedListener mStatusListener;
	private MediaPlayer.OnPreparedListener mPreparedListener;
	/**
	 * 暂停过之后再start算作继续播放
	 */
	private boolean isPaused = false;

	public GexingVideoView(Context context) {
		super(context);
		init();
	}

	public GexingVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GexingVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Registered through super because the override below only stores the caller's listener.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The MediaPlayer is handed over here, so this is where the buffering listener is
				// attached, before the caller's listener runs.
				mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						if (mStatusListener != null) {
							mStatusListener.onBufferUpdate(percent);
						}
					}
				});
				if (mPreparedListener != null) {
					mPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPreparedListener = l;
	}

	public void setPlayerStatusChangedListener(PlayerStatusChangedListener listener) {
		this.mStatusListener = listener;
	}

	@Override
	public void start() {
		super.start();
		// The listener is told right after super.start(), whether or not playback has actually
		// begun.
		if (mStatusListener != null) {
			// isPaused is read before being reset: the first start reports onStarted, and a start
			// after pause reports onResumed.
			if (isPaused) {
				mStatusListener.onResumed();
			} else {
				mStatusListener.onStarted();
			}
		}
		isPaused = false;
	}

	@Override
	public void pause() {
		super.pause();
		isPaused = true;
		if (mStatusListener != null) {
			mStatusListener.onPaused();
		}
	}

	public interface PlayerStatusChangedListener {
		void onStarted();

		void onPaused();

		void onResumed();

		void onBufferUpdate(int percent);
	}
}
