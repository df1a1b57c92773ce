// A stand-in for the KSY player SDK's KSYVideoView: not the SDK itself. A small working player view in the
// manner of android.widget.VideoView: a SurfaceView that plays through android.media.MediaPlayer and
// passes MediaPlayer's events on to the KSY-style listeners.
package com.ksyun.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class KSYVideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_INITIALIZED = 1;
	private static final int STATE_PREPARING = 2;
	private static final int STATE_PREPARED = 3;
	private static final int STATE_PLAYING = 4;
	private static final int STATE_PAUSED = 5;
	private static final int STATE_COMPLETED = 6;
	private static final int STATE_STOPPED = 7;
	/** Scaling mode that fits the whole picture in the view, keeping its aspect ratio. */
	private static final int SCALING_MODE_FIT = 1;

	private MediaPlayer mediaPlayer;
	private int state = STATE_IDLE;
	private int bufferPercentage;
	private int videoWidth;
	private int videoHeight;
	private int scalingMode = SCALING_MODE_FIT;
	private SurfaceHolder surfaceHolder;

	private IMediaPlayer.OnPreparedListener onPreparedListener;
	private IMediaPlayer.OnCompletionListener onCompletionListener;
	private IMediaPlayer.OnErrorListener onErrorListener;
	private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private IMediaPlayer.OnInfoListener onInfoListener;
	private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

	/** What the listeners are handed. */
	private final IMediaPlayer player = new IMediaPlayer() {
		@Override
		public long getDuration() {
			return KSYVideoView.this.getDuration();
		}
	};

	public KSYVideoView(Context context) {
		super(context);
		init();
	}

	public KSYVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KSYVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
		onSeekCompleteListener = l;
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
		if (mediaPlayer == null) {
			createPlayer();
		}
		mediaPlayer.setDataSource(context, uri);
		state = STATE_INITIALIZED;
		if (surfaceHolder != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
	}

	public void prepareAsync() {
		if (mediaPlayer != null && (state == STATE_INITIALIZED || state == STATE_STOPPED)) {
			state = STATE_PREPARING;
			mediaPlayer.prepareAsync();
		}
	}

	public void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			state = STATE_PLAYING;
		}
	}

	public void pause() {
		if (state == STATE_PLAYING) {
			mediaPlayer.pause();
			state = STATE_PAUSED;
		}
	}

	/** Stops playing; a preparation still running is dropped. */
	public void stop() {
		if (isInPlaybackState()) {
			mediaPlayer.stop();
			state = STATE_STOPPED;
		} else if (state == STATE_PREPARING) {
			mediaPlayer.reset();
			state = STATE_IDLE;
		}
	}

	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		state = STATE_IDLE;
		bufferPercentage = 0;
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		state = STATE_IDLE;
		bufferPercentage = 0;
	}

	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo((int) msec);
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
	}

	public int getBufferPercentage() {
		return bufferPercentage;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	/** 1 fits the picture in the view keeping its aspect ratio; other modes fill the view. */
	public void setVideoScalingMode(int mode) {
		scalingMode = mode;
		requestLayout();
	}

	private boolean isInPlaybackState() {
		return mediaPlayer != null && (state == STATE_PREPARED || state == STATE_PLAYING
				|| state == STATE_PAUSED || state == STATE_COMPLETED);
	}

	private void createPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				state = STATE_PREPARED;
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				requestLayout();
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(player);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				state = STATE_COMPLETED;
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(player);
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				state = STATE_ERROR;
				if (onErrorListener != null) {
					onErrorListener.onError(player, what, extra);
				}
				return true;
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercentage = percent;
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(player, percent);
				}
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(player, what, extra);
			}
		});
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (onSeekCompleteListener != null) {
					onSeekCompleteListener.onSeekComplete(player);
				}
			}
		});
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				videoWidth = width;
				videoHeight = height;
				requestLayout();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (scalingMode == SCALING_MODE_FIT && videoWidth > 0 && videoHeight > 0) {
			// The picture's aspect ratio decides which side is shortened.
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
