/*
 * Full-screen video player screen that takes a stream address or local file path and course
 * details from the launching intent, runs the video view through prepare, play, pause and seek,
 * and shows a controller that hides itself after a few seconds. Once prepared, a handler message
 * that re-posts itself polls the player. Each poll refreshes the time text and bars, spots stalls,
 * and reports every newly reached whole second to a listener. That listener builds a
 * comma-separated watch log and a set of distinct watched seconds. The log is sent to the server
 * after more than half the seconds are covered, on completion and on destroy, and is stored
 * locally when a send fails. Horizontal drags seek and vertical drags change volume; the screen
 * also handles definition switching, download queuing, opening exercises and rating, and reports
 * flags to its caller on exit.
 */
package com.lanvora.shouji.student.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYVideoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.CourseInfoModel;
import com.lanvora.shouji.student.bean.ScoreModel;
import com.lanvora.shouji.student.bean.TopicModel;
import com.lanvora.shouji.student.bean.WatchingLog;
import com.lanvora.shouji.student.db.TopicDownloadDAO;
import com.lanvora.shouji.student.fragment.CourseInfoFragment3;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.utils.LanvoraShare;
import com.lanvora.shouji.student.utils.ToastUtil;
import com.lanvora.shouji.student.utils.WatchLogSender;
import com.lanvora.shouji.student.view.GexingVideoView;
import com.lanvora.shouji.student.view.QGAlertDialog;
import com.lanvora.shouji.student.view.RatingView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.Md5Utils;
import shouji.gexing.framework.utils.NetworkUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.StringUtils;

public class VideoPlayerActivity extends BaseActivity implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener, View.OnClickListener,
        GexingVideoView.PlayerStatusChangedListener {
    // record last position
    private int lastWatchedPosition;
    // total time of the video
    private int totalTimeMilli;
    /**
     * Values for playerState; PLAYING also means "start as soon as the source is prepared", which
     * onPrepared checks.
     */
    private static final int PLAYER_STATE_STOP = 0;
    private static final int PLAYER_STATE_PLAYING = 1;
    private static final int PLAYER_STATE_PAUSE = 2;
    // SeekBar for the progress
    private SeekBar sbProgress, sbVolume;
    private SeekBar sbVolumeCtl;
    // the ViewGroup that contains the seekbar
    private RelativeLayout bottomBar, topBar, rlStatusVolume;
    private LinearLayout llStatusProgress;
    private FrameLayout flStatusPlay;
    // Player View
    private KSYVideoView videoView;
    /**
     * Whole seconds of the last position handed to the watch-log listener; savePosition persists
     * it multiplied by 1000.
     */
    private int currentPosition;
    private ImageButton ibPlay, ibForward, ibBack, ibVolume, ibExit;
    private Button btDownload, btChangeVideo;
    private TextView tvTime, tvTitle, tvStatusProgress;
    private ImageView ivStatusProgress, ivStatusVolume;
    private ProgressBar pbStatusProgress, pbStatusVolume, pbLoading;
    private Uri uri;

    private List<String> urls, urls_high;
    private String uriString;
    private String title;

    // video info
    private String practiceid;
    /**
     * Taken from the "videooffset" extra, -1 when absent; resetPlayer branches on it.
     */
    private int offset = -1;
    private int playerState = PLAYER_STATE_STOP;

    // Gesture Detector
    private GestureDetectorCompat detector;

    /**
     * Comma-separated watched seconds, e.g. "3,4,5", restored from an unsent local record in
     * initData, appended by watchingLogListener and emptied after each successful upload.
     */
    private StringBuilder watchingLog;
    /**
     * Distinct watched seconds; each key maps to itself, so size() counts how many different
     * seconds were reached. For a 600,000 ms video the half threshold is 600000 / 2000 = 300
     * seconds.
     */
    private SparseIntArray watchingProgress;

    private String totalTime;
    private UIHandler mHandler;
    private View volumeContrlorView;
    private PopupWindow volumeContrlorPop;

    private View changeVideoView;
    private PopupWindow changeVideoPop;

    /**
     * Display size in pixels, used to turn scroll distances into fractions of the screen for
     * seeking and volume.
     */
    private int screenX;
    private int screenY;
    /**
     * Pending seek target in milliseconds, -1 when none; seek parks a position here when it cannot
     * issue one yet, and onSeekComplete or a touch release replays it.
     */
    private int dstSeekingPos = -1;
    /**
     * Position at the start of a touch or seek-bar drag; seek compares against it to pick the
     * forward or backward icon, and onTouchEvent compares whole seconds to decide whether a drag
     * moved at all.
     */
    private int startSeekingPos;
    /**
     * Fractional volume accumulator, so small scroll steps add up before being truncated to the
     * integer stream volume.
     */
    private float volumeInFloat;
    private int maxVolume;
    /**
     * Message codes; SHOW and HIDE go to UIHandler, UPDATE_PROGRESS drives the polling loop in
     * progressHandler.
     */
    private static final int MESSAGE_SHOW_UI = 0;
    private static final int MESSAGE_HIDE_UI = 1;
    private static final int MESSAGE_UPDATE_PROGRESS = 2;
    private static final int MESSAGE_STOP_UPDATE_PROGRESS = 3;
    // Course Info
    private String goodsId, subjectId, courseId, courseDiffculty, expiryDate, videoId, videoLen, subjectName,
            gradeName, courseStatus;
    private AudioManager audioManager;
    // UI Flags
    private boolean isScrollingY, isScrollingX, isOperating, isControllerShown, isVolumeContrlorShown,
            isChangeVideoContrlorShown, needRefresh = false;
    private AlphaAnimation showAnimation, hideAnimation;
    /**
     * One-shot 5 s timer; when it ends it hides the controller only if nothing is being dragged,
     * seeked or shown in a popup, otherwise it restarts itself for another 5 s.
     */
    private CountDownTimer hideCounter = new CountDownTimer(5000, 5000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (isControllerShown && !isOperating && !isVolumeContrlorShown && !isChangeVideoContrlorShown
                    && !isSeeking) {
                hideUI();
            } else {
                this.cancel();
                this.start();
            }
        }

    };
    /**
     * One-shot 1 s timer, restarted by each seek and touch release, that hides the seek overlay
     * unless a touch is still in progress.
     */
    private CountDownTimer statusProgressCounter = new CountDownTimer(1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (llStatusProgress != null) {
                if (llStatusProgress.getVisibility() == View.VISIBLE && !isOperating) {
                    llStatusProgress.setVisibility(View.GONE);
                }
            }
        }

    };
    private WebView webview;
    private String practice_mode;
    TextView tvExcerActivity;
    /**
     * Current exercise number sent to the exercise screen; starts at 1 and is replaced by the
     * stored topic's value when one exists.
     */
    int curTopicNum = 1;

    /**
     * One-shot 2 s timer, restarted by every volume change, that hides the volume overlay.
     */
    private CountDownTimer statusVolumeCounter = new CountDownTimer(2000, 2000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (rlStatusVolume != null && rlStatusVolume.getVisibility() != View.GONE) {
                rlStatusVolume.setVisibility(View.GONE);
            }
        }

    };
    /**
     * Divisor in seconds used by speedCounter to turn a byte difference into KB per second.
     */
    private static final int SPEED_COUNT_RATE = 5;
    /**
     * Stall thresholds: a single stall longer than MAX_BUFFER_DURATION seconds, or
     * MAX_BUFFER_TIMES stalls within MAX_BUFFER_TIMES_RANGE seconds, triggers the low-speed
     * prompt.
     */
    private static final int MAX_BUFFER_DURATION = 2;
    private static final int MAX_BUFFER_TIMES_RANGE = 10;
    private static final int MAX_BUFFER_TIMES = 3;
    /**
     * Speed in KB/s below which a speedCounter sample counts as slow.
     */
    private static final int SPEED_MIN = 180;
    private int speed;

    /**
     * Slow-sample balance: each slow sample subtracts 1 and each fast one adds 1, so starting from
     * 5 it takes a net six slow samples to drop below 0 and prompt.
     */
    private int speedStatus = 5;

    /**
     * hasNotifyLowSpeed limits the low-speed prompt to once per screen; hasHalfSend limits the
     * mid-playback log upload to once; isErrorDialogShow stops error dialogs from stacking.
     */
    private boolean isOffline = false, hasHalfSend = false, isSeeking = false, isBuffering = false, isPrepared = false,
            hasDownload = false, isErrorDialogShow = false, isHighDef = false, isBufferComplete = false,
            hasNotifyLowSpeed = false;
    /**
     * lastPosition is the player position seen by the previous poll; retryTimes counts automatic
     * restarts after errors.
     */
    private int lastPosition, retryTimes;
    private static final int MAX_RETRY_TIMES = 3;
    /**
     * Milliseconds the position may stay unchanged during playback before the loading spinner is
     * shown.
     */
    private static final long TIME_TO_SHOW_LOADING = 500l;
    /**
     * transitedData is the total received byte count at the previous speed sample; lastPlayingTime
     * is when the position last moved.
     */
    private long transitedData, lastPlayingTime;
    private Bitmap shareBitmap;
    private CourseInfoModel courseInfoModel;
    private int courseScore;
    /**
     * Timestamps of the most recent stalls, holding at most MAX_BUFFER_TIMES entries.
     */
    private ArrayDeque<Long> bufferTimes;
    private String sPracticeNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO is created first because onClick and initWebView read it. initData must run
        // before initUI, which reads title, isOffline and the URL lists. Playback begins only in
        // alertNetworkState, after views and listeners exist.
        setContentView(R.layout.activity_video_player);
        topicDownloadDao = new TopicDownloadDAO(this, mApp.uid);
        initData();
        initUI();
        initListener();
        initGestureListner();
        createAnimation();
        alertNetworkState();
        registerScreenReceiver();
    }

    /**
     * Screen on/off broadcasts pause playback; the receiver is unregistered in onDestroy.
     */
    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(screenReciver, intentFilter);
    }

    private void unregisterScreenReceiver() {
        this.unregisterReceiver(screenReciver);
    }

    private void alertNetworkState() {

        if (!isOffline && isHighDef) {
            if (!NetworkUtils.isWifi(VideoPlayerActivity.this)) {

            }
        }

        // Local files play regardless of connectivity; an online source with no network shows a
        // dialog offering Wi-Fi settings and leaves the player unstarted, otherwise the source is
        // loaded with autoplay.
        if (!isOffline && !NetworkUtils.hasNetWork(VideoPlayerActivity.this)) {

            new QGAlertDialog(this).setTitle(R.string.title_hint).setMessage(R.string.msg_no_network)
                    .setOkButton(R.string.button_setting, new QGAlertDialog.OnClickListener() {

                        @Override
                        public void OnClick() {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }

                    }).setCancelButton(R.string.button_cancel, null).show();
        } else {
            resetPlayer(true);
        }

    }

    /**
     * Reads preferences and intent extras into fields; every later step depends on uriString,
     * isOffline and courseId set here.
     */
    private void initData() {
        sPracticeNum = null;
        isHighDef = SpUtils.getFromLocal(this, "pref_app", "ishigh", false).booleanValue();
        Intent intent = getIntent();
        mHandler = new UIHandler();
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeInFloat = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenY = display.getHeight();
        screenX = display.getWidth();
        // A single "videouri" extra wins; otherwise the first entry of the high-definition or
        // standard list is chosen by the saved "ishigh" preference.
        if (intent.hasExtra("videouri")) {
            uriString = intent.getStringExtra("videouri");

        } else {
            // Get data From Intent Params
            urls = intent.getStringArrayListExtra("videourilist");
            urls_high = intent.getStringArrayListExtra("videourilisthigh");
            if (isHighDef) {
                uriString = urls_high.get(0);
                Log.e("Video_Url", urls_high.get(0));
            } else {
                uriString = urls.get(0);
                Log.e("Video_Url", urls.get(0));
            }
            sPracticeNum = intent.getStringExtra("practice_num");
        }
        // Without an address the screen closes at once, leaving the other fields unset.
        if (uriString == null) {
            // Exit With Error

            exitPlayer();
        } else {
            if (uriString.startsWith("file://") || uriString.startsWith("/")) {
                isOffline = true;
            } else {
                isOffline = false;
            }
            uri = Uri.parse(uriString);
            offset = intent.getIntExtra("videooffset", -1);
            title = intent.getStringExtra("coursename");
            videoId = intent.getStringExtra("videoid");
            videoLen = intent.getStringExtra("videolen");
            courseDiffculty = intent.getStringExtra("difficulty");
            expiryDate = intent.getStringExtra("expirydate");
            goodsId = intent.getStringExtra("goodsid");
            subjectId = intent.getStringExtra("subjectid");
            courseId = intent.getStringExtra("courseid");
            practiceid = intent.getStringExtra("practiceid");
            practice_mode = intent.getStringExtra("practice_mode");
            subjectName = intent.getStringExtra("subjectname");
            gradeName = intent.getStringExtra("gradename");
            courseStatus = intent.getStringExtra("coursestatus");
            totalTime = "00:00";

            // Watched seconds saved by an earlier session for this course carry over, so the
            // half-watched count spans sessions.
            watchingProgress = WatchLogSender.getInstance().getProgressFromLocal(courseId);
            if (watchingProgress == null) {
                watchingProgress = new SparseIntArray();
            }

            // A log that failed to upload earlier is restored so that its seconds go out with the
            // next send.
            String log = SpUtils.getFromLocal(this, "videowatchinglog", courseId, "");
            WatchingLog logObj = WatchingLog.getFromJson(log);
            if (logObj == null) {
                watchingLog = new StringBuilder();
            } else {
                watchingLog = new StringBuilder(logObj.getSeconds() == null ? "" : logObj.getSeconds());
            }
            // read last watch time

            lastWatchedPosition = SpUtils.getFromLocal(this, "lastwatch", courseId, -1).intValue();
            // Request data
            updateCourseInfoModule();
        }
    }

    protected void onStart() {
        super.onStart();

        DebugUtils.debug("video_view_started");
    };

    protected void onRestart() {
        super.onRestart();
        // onPause stopped the video view, so a screen that was playing reloads its source with the
        // spinner showing; a paused or stopped screen is left as it is.
        if (playerState != PLAYER_STATE_STOP) {
            if (playerState != PLAYER_STATE_PAUSE) {

                if (playerState == PLAYER_STATE_PLAYING) {
                    hideUI();
                    pbLoading.setVisibility(View.VISIBLE);
                    resetPlayer();
                }
                DebugUtils.debug("video_view_restarted");
            }
        }
    };

    /**
     * in the view life cycle should release relative res
     */
    protected void onPause() {
        super.onPause();

        // Stops the polling loop before stopping the player so no poll reads a stopped view;
        // onStop then saves the last logged second.
        updateProgress(false);
        if (videoView != null)
            videoView.stop();
    };

    @Override
    protected void onStop() {
        super.onStop();
        savePosition();
    };

    protected void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
        // Watched seconds are saved locally and the pending log is uploaded; on failure a JSON
        // record keyed by courseId is stored, which initData restores next time.
        if (watchingProgress != null && watchingProgress.size() > 0) {

            WatchLogSender.getInstance().saveProgressToLocal(watchingProgress, courseId);
        }
        if (watchingLog != null && watchingLog.length() > 0) {
            QGHttpRequest.getInstance().VideoScheduleHttpRequest(this, subjectId, courseId, "", goodsId,
                    watchingLog.toString(), new QGHttpHandler(this) {

                        @Override
                        public void onGetDataSuccess(Object data) {
                            DebugUtils.debug("send_log_success:" + courseId);
                            SpUtils.deleteLocalValue(VideoPlayerActivity.this, "videowatchinglog", courseId);
                            watchingLog.setLength(0);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);

                            WatchingLog log = new WatchingLog();
                            log.setCourseId(courseId);
                            log.setSubjectId(subjectId);
                            log.setGoodsId(goodsId);
                            log.setPracticeId(practiceid);
                            log.setSeconds(watchingLog.toString());
                            SpUtils.saveToLocal(VideoPlayerActivity.this, "videowatchinglog", courseId,
                                    log.toJsonStr());
                        }

                    });

        }
        if (videoView != null) {
            // The player is released last, after the log has been captured for the upload.
            videoView.release();
        }
    };

    private void initUI() {
        // The controller starts visible and a message hides it after 3 s.
        isControllerShown = true;
        tvTitle = (TextView) findViewById(R.id.video_tv_title);
        tvTitle.setText(title);

        videoView = (KSYVideoView) findViewById(R.id.video);

        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MESSAGE_HIDE_UI);
            }
        }, 3000);
        topBar = (RelativeLayout) findViewById(R.id.video_top_bar);
        bottomBar = (RelativeLayout) findViewById(R.id.video_bottom_bar);
        ibPlay = (ImageButton) findViewById(R.id.video_ib_play);
        ibBack = (ImageButton) findViewById(R.id.video_ib_backward);
        ibForward = (ImageButton) findViewById(R.id.video_ib_forward);
        btDownload = (Button) findViewById(R.id.player_ib_download);

        // Downloading only makes sense for a network source, so the button is hidden for local
        // files.
        if (isOffline) {
            btDownload.setVisibility(View.GONE);
        } else {
            btDownload.setVisibility(View.VISIBLE);
            btDownload.setOnClickListener(this);
        }
        pbLoading = (ProgressBar) findViewById(R.id.video_pb_loading);
        sbProgress = (SeekBar) findViewById(R.id.video_sb_progress);
        tvTime = (TextView) findViewById(R.id.video_tv_time);
        ibExit = (ImageButton) findViewById(R.id.player_ib_exit);
        flStatusPlay = (FrameLayout) findViewById(R.id.video_status_play);
        llStatusProgress = (LinearLayout) findViewById(R.id.video_status_progress);
        ivStatusProgress = (ImageView) findViewById(R.id.player_iv_status_progress);
        pbStatusProgress = (ProgressBar) findViewById(R.id.player_pb_status_progress);
        tvStatusProgress = (TextView) findViewById(R.id.player_tv_status_progress);

        rlStatusVolume = (RelativeLayout) findViewById(R.id.palyer_status_volume);
        ivStatusVolume = (ImageView) findViewById(R.id.player_iv_status_volume);
        pbStatusVolume = (ProgressBar) findViewById(R.id.player_pb_status_volume);
        tvExcerActivity = (TextView) findViewById(R.id.tvExcerActivity);
        tvExcerActivity.setOnClickListener(this);
        pbStatusVolume.setMax(maxVolume);
        ibVolume = (ImageButton) findViewById(R.id.video_ib_volume);
        btChangeVideo = (Button) findViewById(R.id.video_ib_change);

        // The definition switch appears only when the intent supplied both URL lists; its label
        // shows the current choice.
        if (urls != null && urls_high != null) {
            btChangeVideo.setVisibility(View.VISIBLE);
            btChangeVideo.setOnClickListener(this);
            btChangeVideo.setText(isHighDef ? "高清" : "标清");
        }
        findViewById(R.id.video_ib_share).setOnClickListener(this);
        initVolumeContrlor();
        initChangeVideoSourceWindow();

    }

    /**
     * Sets up two volume controls: the popup bar shown from the volume button, and an optional
     * inline bar that exists only in some layouts. Closing the popup clears its flag and restarts
     * the hide timer, which keeps postponing while a popup is up.
     */
    private void initVolumeContrlor() {
        volumeContrlorPop = new PopupWindow(this);
        volumeContrlorPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        volumeContrlorPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        volumeContrlorPop.setTouchable(true);
        volumeContrlorPop.setAnimationStyle(android.R.style.Animation_Dialog);
        volumeContrlorView = getLayoutInflater().inflate(R.layout.layout_seekbar_volume, null);
        sbVolume = (SeekBar) volumeContrlorView.findViewById(R.id.player_sb_volume);
        sbVolume.setMax(maxVolume);

        volumeContrlorPop.setContentView(volumeContrlorView);
        volumeContrlorPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isVolumeContrlorShown = false;
                hideCounter.start();
            }
        });
        sbVolumeCtl = (SeekBar) findViewById(R.id.video_palyer_control_volume);
        if (sbVolumeCtl != null) {
            sbVolumeCtl.setMax(maxVolume);
            sbVolumeCtl.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    private void initChangeVideoSourceWindow() {
        changeVideoPop = new PopupWindow(this);
        changeVideoPop.setTouchable(true);
        changeVideoPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeVideoPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeVideoPop.setAnimationStyle(android.R.style.Animation_Dialog);
        changeVideoView = getLayoutInflater().inflate(R.layout.layout_change_video, null);
        changeVideoView.findViewById(R.id.change_video_source_normal).setOnClickListener(this);
        changeVideoView.findViewById(R.id.change_video_source_high).setOnClickListener(this);
        changeVideoPop.setContentView(changeVideoView);
        changeVideoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isChangeVideoContrlorShown = false;
                hideCounter.start();
            }
        });

    }

    private void initListener() {
        ibPlay.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        ibForward.setOnClickListener(this);
        ibExit.setOnClickListener(this);
        // With an inline volume bar in the layout the volume button is left unwired, so the popup
        // is never opened.
        if (sbVolumeCtl == null) {
            ibVolume.setOnClickListener(this);
        }
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnSeekCompleteListener(this);
        findViewById(R.id.video_contrlors).setOnClickListener(this);

        // Dragging the progress bar seeks on every change, but while isSeeking is set an online
        // seek only stores a pending target; releasing clears the flag and issues the final
        // position.
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isControllerShown) {
                    showUI();
                }
                isSeeking = true;
                // Remembered so seek can show a forward or backward icon relative to where the
                // drag began.
                startSeekingPos = (int) videoView.getCurrentPosition();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                seek(seekBar.getProgress());
            }
        });
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made while the popup is shown adjust the volume, so setProgress in
                // showVolumeCtrlWindow does not.
                if (isVolumeContrlorShown) {
                    setVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        if (sbVolumeCtl != null) {
            sbVolumeCtl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags apply, because setVolume and updateVolume call setProgress
                    // on this bar and would otherwise feed back into themselves.
                    if (fromUser) {
                        setVolume(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The gesture detector handles the touch first; a release then ends the gesture state so
        // the next drag can pick a new axis.
        detector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            isOperating = false;
            isScrollingX = false;
            isScrollingY = false;
            // A horizontal drag only stores a pending target while isOperating is set; on release,
            // if the overlay moved to another whole second, the overlay position is committed.
            // E.g. start 12,400 ms and overlay 30,900 ms give 12 ≠ 30, so seek(30900) runs.
            if (pbStatusProgress.getProgress() / 1000 != startSeekingPos / 1000 && dstSeekingPos != -1) {
                seek(pbStatusProgress.getProgress());
            }
            if (hideCounter != null && isControllerShown) {
                hideCounter.start();
            }
            if (statusProgressCounter != null) {
                statusProgressCounter.start();
            }
        }
        return super.onTouchEvent(ev);
    }

    private void initGestureListner() {

        detector = new GestureDetectorCompat(this, new MyGestureListener());
    }

    /**
     * Visibility is changed at the end of each fade, so the bars stay visible while fading out;
     * INVISIBLE keeps their layout space.
     */
    private void createAnimation() {
        showAnimation = new AlphaAnimation(0f, 1f);
        hideAnimation = new AlphaAnimation(1f, 0f);
        showAnimation.setDuration(500);
        hideAnimation.setDuration(500);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void savePosition() {
        // Nothing is saved for position 0, so a previously saved point is kept; e.g. second 95 is
        // stored as 95,000 ms.
        if (currentPosition > 0) {
            savePosition(currentPosition);
        }
    }

    private void savePosition(int position) {
        lastWatchedPosition = position * 1000;
        SpUtils.saveToLocal(this, "lastwatch", courseId, position * 1000);
    }

    private void showUI() {
        // The shown flag guards against restarting the fade when already visible, and each reveal
        // starts the 5 s auto-hide.
        if (!isControllerShown) {
            topBar.startAnimation(showAnimation);
            bottomBar.startAnimation(showAnimation);
            isControllerShown = true;
            if (hideCounter != null) {
                hideCounter.start();
            }
        }
    }

    private void hideUI() {
        // Hiding cancels the auto-hide timer so it cannot fire against an already hidden
        // controller.
        if (isControllerShown) {
            topBar.startAnimation(hideAnimation);
            bottomBar.startAnimation(hideAnimation);
            isControllerShown = false;
            if (hideCounter != null) {
                hideCounter.cancel();
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {


        // Resets the logged second and state, then uploads the log; a failed upload is stored
        // locally with an empty practice id.
        currentPosition = 0;
        playerState = PLAYER_STATE_STOP;
        QGHttpRequest.getInstance().VideoScheduleHttpRequest(this, subjectId, courseId, "", goodsId, watchingLog.toString(),
                new QGHttpHandler(this) {

                    @Override
                    public void onGetDataSuccess(Object data) {
                        DebugUtils.debug("send_log_success:" + courseId);
                        SpUtils.deleteLocalValue(VideoPlayerActivity.this, "videowatchinglog", courseId);
                        watchingLog.setLength(0);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                        WatchingLog log = new WatchingLog();
                        log.setCourseId(courseId);
                        log.setSubjectId(subjectId);
                        log.setGoodsId(goodsId);
                        log.setPracticeId("");
                        log.setSeconds(watchingLog.toString());
                        SpUtils.saveToLocal(VideoPlayerActivity.this, "videowatchinglog", courseId, log.toJsonStr());
                    }
                });

        updateProgress(false);
        // The resume point is removed so the next opening starts from the beginning.
        SpUtils.deleteLocalValue(this, "lastwatch", courseId);
        if (pbLoading.getVisibility() == View.VISIBLE) {
            pbLoading.setVisibility(View.GONE);
        }
        // When a rating window is shown, exiting waits for its dismissal, whose listener calls
        // exitPlayer.
        if (!checkToRate()) {
            exitPlayer();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error handled. Without network the offline prompt appears;
        // otherwise up to MAX_RETRY_TIMES automatic reloads are tried before the reload dialog.
        reportError(what, extra);
        pbLoading.setVisibility(View.GONE);
        if (!NetworkUtils.hasNetWork(this)) {
            alertNetworkState();
        } else if (retryTimes < MAX_RETRY_TIMES) {
            retryTimes++;
            restart();
        } else {
            showLoadingError();
        }
        return true;
    }

    /**
     * Builds a multi-line report of the error codes, network type, offline flag, device, OS, CPU
     * and ids, and sends it to the analytics agent and the debug log.
     */
    private void reportError(int error1, int error2) {
        StringBuilder sb = new StringBuilder();
        sb.append("PlayerError").append(System.getProperty("line.separator"));
        sb.append("Error Code:(").append(error1).append(",").append(error2).append(")")
                .append(System.getProperty("line.separator"));
        sb.append("NetWork:");
        if (!NetworkUtils.hasNetWork(StudentApplication.getInstance())) {
            sb.append("no");
        } else if (NetworkUtils.isMobile(StudentApplication.getInstance())) {
            sb.append("mobile");
        } else if (NetworkUtils.isWifi(StudentApplication.getInstance())) {
            sb.append("wifi");
        } else {
            sb.append("unknown");
        }
        sb.append(System.getProperty("line.separator"));
        sb.append("Is Offline:");
        if (isOffline) {
            sb.append("yes");
        } else {
            sb.append("no");
        }
        sb.append(System.getProperty("line.separator"));
        sb.append("Device:");
        sb.append(android.os.Build.MODEL);
        sb.append(System.getProperty("line.separator"));
        sb.append("System Version:");
        sb.append(android.os.Build.VERSION.RELEASE).append("/").append(android.os.Build.VERSION.SDK_INT);
        sb.append(System.getProperty("line.separator"));
        sb.append("CPU:");
        sb.append(android.os.Build.CPU_ABI).append("/").append(android.os.Build.CPU_ABI2);
        sb.append(System.getProperty("line.separator"));
        sb.append("UID:");
        sb.append(mApp.uid);
        sb.append(System.getProperty("line.separator"));
        sb.append("Goods ID:");
        sb.append(goodsId);
        sb.append(System.getProperty("line.separator"));
        sb.append("Course ID:");
        sb.append(courseId);
        sb.append(System.getProperty("line.separator"));
        sb.append("Video ID:");
        sb.append(videoId);
        sb.append(System.getProperty("line.separator"));
        MobclickAgent.reportError(StudentApplication.getInstance(), sb.toString());
        DebugUtils.error("gexing_video_error:" + sb.toString());
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        isPrepared = true;
        // Duration sets the scale for both progress bars in milliseconds and the threshold for
        // half-watched checks.
        totalTimeMilli = (int) mediaPlayer.getDuration();
        pbLoading.setVisibility(View.GONE);
        sbProgress.setMax((int) videoView.getDuration());
        pbStatusProgress.setMax((int) videoView.getDuration());
        totalTime = getReadableTime((int) videoView.getDuration());
        tvTime.setText("00:00:00" + " | " + totalTime);
        // Starts the polling loop; it runs until updateProgress(false) in onPause, onCompletion or
        // resetPlayer.
        updateProgress(true);
        // The seek comes before play so a resumed or switched source starts at the remembered
        // point.
        if (lastWatchedPosition > 0) {
            DebugUtils.debug("seek_to_last_watch:" + lastWatchedPosition);
            seek(lastWatchedPosition);
        }
        // Only sources loaded with autoplay start here; resetPlayer(true) sets PLAYING after the
        // asynchronous prepare has been requested.
        if (playerState == PLAYER_STATE_PLAYING) {
            play();
        }
        DebugUtils.debug("gexing_video_prepared");
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mediaPlayer, int percent) {
        sbProgress.setSecondaryProgress(percent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.player_ib_exit:
                exitPlayer();
                break;
            case R.id.player_ib_download:
                // Both web pages are loaded on each press; the exercise page stores a topic record
                // when it fully loads, which the exercise button later reads.
                initWebView();
                initWebViewJIFEN();
                // Any existing download record, finished or not, counts as already added.
                if (hasDownload(false)) {
                    Toast.makeText(this, "已添加", Toast.LENGTH_SHORT).show();
                } else {
                    checkToDownload();
                }
                break;
            case R.id.tvExcerActivity:
                // The locally stored topic may supply the practice count, id, mode and current
                // question when the intent lacked them.
                TopicModel topicModel = topicDownloadDao.findTopicWater(goodsId, courseId, practiceid, mApp.uid);
                String practicenum = null;
                if (topicModel != null) {
                    practicenum = topicModel.getPracticenum();
                }

                // A practice count of "0" from either the stored topic or the intent means there
                // are no exercises, so only a notice is shown.
                if ((practicenum != null && "0".equals(practicenum))
                        || (sPracticeNum != null && "0".equals(sPracticeNum))) {
                    final QGAlertDialog dialog = new QGAlertDialog(VideoPlayerActivity.this);
                    dialog.setTitle(R.string.app_name).setMessage("该课程没有配套习题")
                            .setOkButton(R.string.button_iknow, new QGAlertDialog.OnClickListener() {
                                @Override
                                public void OnClick() {
                                    dialog.dismissDialog();
                                }

                            }).show();


                } else {
                    if (practiceid == null || "".equals(practiceid)) {
                        if (topicModel != null) {
                            practice_mode = topicModel.getPracticemode();
                            practiceid = topicModel.getPracticeId();
                        }
                    }
                    if (topicModel != null) {
                        curTopicNum = topicModel.getCurTopicNum();
                    }
                    Intent it = new Intent(VideoPlayerActivity.this, ChallengeExercisesActivity.class);
                    it.putExtra("practice_mode", practice_mode);
                    it.putExtra("practiceid", practiceid);
                    it.putExtra("courseid", courseId);
                    it.putExtra("goodsid", goodsId);
                    it.putExtra("curTopicNum", curTopicNum);

                    // Started for a result so onActivityResult can pick up the returned practice
                    // mode.
                    startActivityForResult(it, CourseInfoFragment3.PRACTICE_MODE);
                    animationForNew();

                }
                break;
            case R.id.video_ib_backward:
                backward();
                resetHideTimer();
                break;
            case R.id.video_ib_play:
                // Ignored until prepared and while a stall or seek is in progress, which avoids
                // toggling a player that is not ready.
                if (isPrepared && !isBuffering) {
                    togglePlay();
                    resetHideTimer();
                }
                break;
            case R.id.video_ib_forward:
                forward();
                resetHideTimer();
                break;
            case R.id.video_ib_volume:
                if (!isVolumeContrlorShown) {
                    showVolumeCtrlWindow(view);
                }
                break;
            case R.id.video_ib_change:
                if (!isChangeVideoContrlorShown) {
                    showChangeVideoSource(view);
                }
                break;
            case R.id.video_ib_share:
                if (courseInfoModel != null) {
                    LanvoraShare.shareApp(this, courseInfoModel, shareBitmap);
                }
                break;
            case R.id.change_video_source_normal:
                changeVideoSource(false);
                break;
            case R.id.change_video_source_high:
                changeVideoSource(true);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the chosen definition is already active. Otherwise it records the live
     * position (only if prepared, else the earlier value stays), swaps to the first URL of the
     * other list, updates the label and reloads with autoplay, so onPrepared resumes at that
     * point.
     */
    private void changeVideoSource(boolean ishigh) {
        if (isChangeVideoContrlorShown) {
            changeVideoPop.dismiss();
        }
        if (isHighDef != ishigh) {
            isHighDef = ishigh;
            pbLoading.setVisibility(View.VISIBLE);
            if (isPrepared) {
                lastWatchedPosition = (int) videoView.getCurrentPosition();
            }
            DebugUtils.debug("last_watch_position:" + lastWatchedPosition);
            if (isHighDef) {
                uriString = urls_high.get(0);
                btChangeVideo.setText("高清");
            } else {
                uriString = urls.get(0);
                btChangeVideo.setText("标清");
            }

            resetPlayer(true);

        }
    }

    /**
     * Callbacks from the player status listener; they only keep the play button icon in step.
     */
    @Override
    public void onStarted() {
        ibPlay.setImageResource(R.drawable.bt_player_pause);
    }

    @Override
    public void onPaused() {
        ibPlay.setImageResource(R.drawable.bt_player_play);
    }

    @Override
    public void onResumed() {
        ibPlay.setImageResource(R.drawable.bt_player_pause);
    }

    @Override
    public void onBufferUpdate(int percent) {

    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Returning false leaves info events unhandled.
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // Clears the buffering flag that an online seek set, then replays any target that arrived
        // while that seek was running.
        isBuffering = false;
        DebugUtils.debug("gexing_video_has_seeked");
        if (dstSeekingPos > 0) {
            seek(dstSeekingPos);
        }
    }

    /**
     * Runs on every poll, using fields shared with seek and the gesture handlers.
     */
    private void updateProgress() {
        // Low-speed checks run only for an online high-definition source that is prepared and has
        // not yet prompted.
        if (!isOffline && isHighDef && isPrepared && !hasNotifyLowSpeed) {
            checkBufferDuration();

        }
        // An unchanged position for more than 500 ms while the player reports playing counts as
        // one stall: the spinner shows, isBuffering is set and the stall time is recorded. Any
        // movement clears it and restarts the timing.
        if (lastPosition == videoView.getCurrentPosition()) {
            if ((System.currentTimeMillis() - lastPlayingTime) > TIME_TO_SHOW_LOADING && videoView.isPlaying()
                    && !isBuffering) {

                pbLoading.setVisibility(View.VISIBLE);
                isBuffering = true;
                if (!isOffline && isHighDef && isPrepared && !hasNotifyLowSpeed) {
                    countBufferTimes();
                }
            }

        } else {
            pbLoading.setVisibility(View.GONE);
            isBuffering = false;
            lastPosition = (int) videoView.getCurrentPosition();
            lastPlayingTime = System.currentTimeMillis();

        }
        // Progress is shown and logged only when no drag, seek-bar drag or stall is active, so
        // user input is not overwritten by the player position.
        if (!isOperating && !isSeeking && !isBuffering) {
            int position = (int) (videoView.getCurrentPosition() / 1000);
            // Whole seconds are logged once each time they change; e.g. 12,750 ms gives 12, logged
            // only if the last logged second differs.
            if (position != currentPosition) {
                currentPosition = position;

                if (watchingLogListener != null) {
                    watchingLogListener.onLoging(currentPosition);
                }
            }
            sbProgress.setProgress((int) videoView.getCurrentPosition());
            if (!isOperating) {
                pbStatusProgress.setProgress((int) videoView.getCurrentPosition());
            }
            if (isPrepared) {
                // Secondary progress is scaled to milliseconds; e.g. 600,000 ms at 40% buffered
                // gives 240,000.
                sbProgress.setSecondaryProgress((int) (videoView.getDuration() * videoView.getBufferPercentage() / 100));
            }
            if (videoView.getBufferPercentage() >= 100) {
                isBufferComplete = true;
            }
            String currentTime = getReadableTime((int) videoView.getCurrentPosition());
            tvTime.setText(currentTime + " | " + totalTime);
            tvStatusProgress.setText(currentTime + " / " + totalTime);
        }

    }

    /**
     * Loads the exercise page for this practice, course and goods id into a cached web view with
     * JavaScript and DOM storage, after copying session cookies.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void initWebView() {
        webview = (WebView) findViewById(R.id.coursereview_webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
        webview.getSettings().setDatabasePath(cacheDirPath);
        webview.getSettings().setAppCachePath(cacheDirPath);
        webview.getSettings().setAppCacheEnabled(true);
        final String topicurl = "http://www.learning.example/mobileStudent/practice?practiceid=" + practiceid
                + "&courseid=" + courseId + "&goodsid=" + goodsId;

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Once the page fully loads, a topic record for goods, course, practice and user
                // is stored unless one exists; the exercise button reads it back.
                if (newProgress == 100) {
                    if (!topicDownloadDao.find(goodsId, courseId, practiceid, mApp.uid)) {
                        TopicModel e = new TopicModel();
                        e.setPracticemode(practice_mode);
                        e.setGoodsId(goodsId);
                        e.setCourseId(courseId);
                        e.setPracticeId(practiceid);
                        e.setUid(mApp.uid);
                        e.setUrl(topicurl);
                        topicDownloadDao.addTopicWater(e);
                    }
                }
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {

            }
        });
        webview.getSettings().setLightTouchEnabled(false);

        synCookies(this, topicurl);
        webview.loadUrl(topicurl);

    }

    /**
     * 初始化jifen页面
     */
    @SuppressLint({"JavascriptInterface", "NewApi"})
    public void initWebViewJIFEN() {
        WebView webview = (WebView) findViewById(R.id.coursereview_webView_1);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
        webview.getSettings().setDatabasePath(cacheDirPath);
        webview.getSettings().setAppCachePath(cacheDirPath);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webview.getSettings().setAllowContentAccess(true);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {

            }
        });
        webview.getSettings().setLightTouchEnabled(false);
        webview.getSettings().setBlockNetworkImage(false);

        synCookies(this, "http://www.learning.example/mobileStudent/scoreDesc");
        webview.loadUrl("http://www.learning.example/mobileStudent/scoreDesc");
    }

    private void resetPlayer() {
        // An empty address does nothing. Otherwise the view is stopped and reset before the new
        // source is set, and prepareAsync leads to onPrepared; a failure to set the source shows
        // the reload dialog.
        if (!StringUtils.isEmpty(uriString)) {
            DebugUtils.error(uriString);
            uri = Uri.parse(uriString);
            videoView.stop();
            videoView.reset();
            if (offset != -1) {
                try {
                    videoView.setDataSource(getApplicationContext(), uri);
                    videoView.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    showLoadingError();
                }
            } else {
                try {
                    videoView.setDataSource(getApplicationContext(), uri);
                    videoView.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    showLoadingError();
                }
            }
            // The flags are cleared and polling stopped so nothing reads the old source until
            // onPrepared restarts the loop.
            isPrepared = false;
            isBuffering = false;
            updateProgress(false);
        }
    }

    private void showLoadingError() {
        pbLoading.setVisibility(View.GONE);
        // The flag keeps a second error from stacking another dialog; choosing reload restarts and
        // gives automatic retries a fresh count.
        if (!isErrorDialogShow) {
            new QGAlertDialog(this).setTitle(R.string.title_hint)
                    .setMessage(isHighDef ? R.string.msg_video_loading_error_high : R.string.msg_video_loading_error)
                    .setOkButton(R.string.msg_video_reload, new QGAlertDialog.OnClickListener() {

                        @Override
                        public void OnClick() {
                            isErrorDialogShow = false;
                            restart();
                            retryTimes = 0;
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isErrorDialogShow = false;
                        }

                    }).show();
            isErrorDialogShow = true;
        }
    }

    private void resetPlayer(boolean autoplay) {
        resetPlayer();
        // PLAYING is set after the reload is requested; onPrepared reads it later and starts
        // playback.
        if (autoplay) {
            playerState = PLAYER_STATE_PLAYING;
        }
    }

    private void play() {
        if (videoView != null) {
            videoView.setVideoScalingMode(1);
            videoView.start();
            ibPlay.setImageResource(R.drawable.bt_player_pause);
        }

        // Set even without a view, so onPrepared will still start playback.
        playerState = PLAYER_STATE_PLAYING;
    }

    private void restart() {
        resetPlayer(true);
    }

    /**
     * Takes a target in milliseconds. It updates the overlay, bar and time text at once, then
     * seeks directly for local files. Online, it seeks only when no stall, drag or seek-bar drag
     * is active and otherwise parks the target in dstSeekingPos. Because isBuffering stays set
     * until onSeekComplete, seeks that arrive meanwhile keep only the latest target.
     */
    private void seek(int position) {
        DebugUtils.debug("gexing_video_seeking_to:" + position);
        // The overlay is opened only when hidden, the target is new and the seek bar is not being
        // dragged; an open volume overlay is closed so the two do not overlap.
        if (llStatusProgress != null && llStatusProgress.getVisibility() != View.VISIBLE
                && position != dstSeekingPos && !isSeeking) {
            if (rlStatusVolume.getVisibility() == View.VISIBLE) {
                rlStatusVolume.setVisibility(View.GONE);
            }
            llStatusProgress.setVisibility(View.VISIBLE);
        }
        if (position > startSeekingPos) {
            ivStatusProgress.setImageResource(R.drawable.icon_player_forward);
        } else {
            ivStatusProgress.setImageResource(R.drawable.icon_player_backward);
        }
        String currentTime = getReadableTime(position);
        pbStatusProgress.setProgress(position);
        sbProgress.setProgress(position);
        tvStatusProgress.setText(currentTime + " / " + totalTime);
        tvTime.setText(currentTime + " | " + totalTime);
        statusProgressCounter.start();
        if (isOffline) {
            videoView.seekTo(position);
            dstSeekingPos = -1;
        } else {
            DebugUtils.debug("isBuffering:" + isBuffering + "/isOperating:" + isOperating + "/isSeeking:" + isSeeking);
            if (videoView != null && !isBuffering && !isOperating && !isSeeking) {
                DebugUtils.debug("gexing_video_seek_to:" + position);
                videoView.seekTo(position);
                isBuffering = true;
                dstSeekingPos = -1;
            } else {
                DebugUtils.debug("gexing_video_pre_seek_to:" + position);
                dstSeekingPos = position;
            }
        }

    }

    /**
     * Chosen by Java overload resolution when a float is passed, as onScroll does with distance /
     * screen width. Scroll distance is positive when the finger moves left, so it is subtracted:
     * distanceX 96 on a 1920 px screen is 0.05, which moves a 600,000 ms video back 30,000 ms.
     * Starting from the overlay value lets successive scroll steps build up, and the result is
     * clamped to [0, duration].
     */
    private void seek(float percent) {
        int position = (int) (pbStatusProgress.getProgress() - totalTimeMilli * percent);
        if (position < 0) {
            position = 0;
        } else if (position > totalTimeMilli) {
            position = totalTimeMilli;
        }
        seek(position);
    }

    private void pause() {
        if (videoView != null) {
            videoView.pause();
        }
        playerState = PLAYER_STATE_PAUSE;
    }

    /**
     * Chooses by the player's actual state rather than playerState, so the button matches what is
     * really happening.
     */
    private void togglePlay() {

        if (videoView.isPlaying()) {
            pause();
            ibPlay.setImageResource(R.drawable.bt_player_play);
        } else {
            play();
            ibPlay.setImageResource(R.drawable.bt_player_pause);

        }
    }

    /**
     * Jumps back 20 s, clamped at 0; forward jumps 10 s, clamped at the duration.
     */
    private void backward() {
        if (videoView.canSeekBackward()) {
            int position = (int) (videoView.getCurrentPosition() - 20000);
            if (position < 0) {
                position = 0;
            }
            seek(position);
        }
    }

    private void forward() {
        if (videoView.canSeekForward()) {
            int position = (int) (videoView.getCurrentPosition() + 10000);
            if (position > totalTimeMilli) {
                position = totalTimeMilli;
            }
            seek(position);
        }
    }

    /**
     * Sets an absolute stream volume from a seek bar; the int overload is chosen for integer
     * arguments.
     */
    private void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        if (sbVolumeCtl != null) {
            sbVolumeCtl.setProgress(volume);
        }
    }

    /**
     * The volume keys move one step within [0, maxVolume] and show the overlay through
     * updateVolume.
     */
    private void volumeUp() {
        volumeInFloat += 1;
        if (volumeInFloat > maxVolume) {
            volumeInFloat = maxVolume;
        }
        updateVolume();
    }

    private void volumeDown() {
        volumeInFloat -= 1;
        if (volumeInFloat < 0) {
            volumeInFloat = 0;
        }
        updateVolume();
    }

    /**
     * If the system volume drifted more than one step from the accumulator (changed outside this
     * screen), the accumulator resyncs first. The fraction is then scaled to the range: with max
     * 15, a 54 px upward scroll on a 1080 px screen adds 0.05 × 15 = 0.75 step.
     */
    private void setVolume(float percent) {
        if (Math.abs(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - volumeInFloat) > 1) {
            volumeInFloat = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        volumeInFloat += maxVolume * percent;
        if (volumeInFloat < 0) {
            volumeInFloat = 0;
        } else if (volumeInFloat > maxVolume) {
            volumeInFloat = maxVolume;
        }
        updateVolume();
    }

    private void updateVolume() {

        // The int cast truncates, so a 0.75 step only takes effect once the accumulator crosses
        // the next whole number.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volumeInFloat, 0);
        pbStatusVolume.setProgress((int) volumeInFloat);
        if (sbVolumeCtl != null) {
            sbVolumeCtl.setProgress((int) volumeInFloat);
        }
        if (volumeInFloat == 0) {
            ivStatusVolume.setImageResource(R.drawable.icon_player_volume_silent);
        } else {
            ivStatusVolume.setImageResource(R.drawable.icon_player_volume);
        }
        // Opening the volume overlay hides the seek overlay so only one shows at a time.
        if (rlStatusVolume != null && rlStatusVolume.getVisibility() != View.VISIBLE) {
            if (llStatusProgress.getVisibility() == View.VISIBLE) {
                llStatusProgress.setVisibility(View.GONE);
            }
            rlStatusVolume.setVisibility(View.VISIBLE);
        }
        statusVolumeCounter.start();
    }

    private void updateProgress(boolean isUpdate) {
        // true starts the polling loop with one message; false removes queued messages, which ends
        // the loop.
        if (isUpdate) {
            progressHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
        } else {
            progressHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        }
    }

    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_UPDATE_PROGRESS:
                    if (videoView != null) {
                        updateProgress();
                        // Each poll re-posts itself with no delay, so polling continues as fast as
                        // the main looper handles messages while a view exists.
                        progressHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
                    }

                    break;
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        // Back closes an open popup before leaving; volume keys are handled here so the overlay
        // shows, and returning true consumes them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isVolumeContrlorShown) {
                volumeContrlorPop.dismiss();
            } else if (isChangeVideoContrlorShown) {
                changeVideoPop.dismiss();
            } else {
                exitPlayer();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeUp();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeDown();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Returns result 0 with no data when no flag applies, otherwise 2 with an intent carrying each
     * flag that does: half watched, a submitted score, a queued download or a needed refresh.
     */
    private void exitPlayer() {

        Intent intent = null;
        // Check half watched
        if (watchingProgress != null && watchingProgress.size() > totalTimeMilli / 2000) {
            intent = new Intent();
            intent.putExtra("ishalf", true);
        }
        if (courseScore > 0) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("coursescore", courseScore);
        }

        if (hasDownload) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("hasdownload", true);
        }
        if (needRefresh) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("needRefresh", true);
        }

        if (intent == null) {
            setResult(0);
        } else {
            setResult(2, intent);
        }
        finish();
    }

    /**
     * Formats milliseconds as mm:ss with minutes not wrapped at an hour, e.g. 3,725,000 ms gives
     * "62:05".
     */
    private String getReadableTime(int msec) {
        int seconds = (msec / 1000) % 60;
        int minutes = ((msec / 1000) / 60);
        return (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    /**
     * Closes the other popup first, loads the current system volume into the bar, and with an
     * anchor places the popup centred horizontally on it.
     */
    private void showVolumeCtrlWindow(View anchor) {
        if (isChangeVideoContrlorShown) {
            changeVideoPop.dismiss();
            isChangeVideoContrlorShown = false;
        }
        sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (anchor == null) {
            View parent = getWindow().getDecorView();
            volumeContrlorPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                    + anchor.getHeight());

            volumeContrlorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            volumeContrlorView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int rootHeight = volumeContrlorView.getMeasuredHeight();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

            int xPos = anchorRect.centerX() - volumeContrlorView.getMeasuredWidth() / 2;
            int yPos = 0;
            boolean onTop = anchorRect.top > screenHeight + rootHeight;
            if (onTop) {
                yPos = anchorRect.top - rootHeight;
            } else {
                // For an anchor with positive height the popup sits directly above it, its
                // measured height above the anchor's top edge.
                if (anchorRect.bottom > anchorRect.top) {
                    yPos = anchorRect.top - volumeContrlorView.getMeasuredHeight();
                } else {

                    yPos = anchorRect.top - anchorRect.bottom + 50;
                }
            }
            volumeContrlorPop.showAtLocation(anchor, 0, xPos, yPos);
            volumeContrlorPop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
            isVolumeContrlorShown = true;
        }
    }

    /**
     * Same placement logic as the volume popup, shifted 17 px left, and it closes the volume popup
     * first.
     */
    private void showChangeVideoSource(View anchor) {
        if (isVolumeContrlorShown) {
            volumeContrlorPop.dismiss();
            isVolumeContrlorShown = false;
        }
        if (anchor == null) {
            View parent = getWindow().getDecorView();
            changeVideoPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                    + anchor.getHeight());

            changeVideoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            changeVideoView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int rootHeight = changeVideoView.getMeasuredHeight();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

            int xPos = anchorRect.centerX() - changeVideoView.getMeasuredWidth() / 2 - 17;
            int yPos = 0;
            boolean onTop = anchorRect.top > screenHeight + rootHeight;
            if (onTop) {
                yPos = anchorRect.top - rootHeight;
            } else {
                if (anchorRect.bottom > anchorRect.top) {
                    yPos = anchorRect.top - changeVideoView.getMeasuredHeight();
                } else {

                    yPos = anchorRect.top - anchorRect.bottom + 50;
                }
            }
            changeVideoPop.showAtLocation(anchor, 0, xPos, yPos);
            changeVideoPop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
            isChangeVideoContrlorShown = true;
        }
    }

    private void checkToDownload() {
        if (courseInfoModel != null) {
            // Copies the server status into courseStatus, which downloadVideo checks. "2" queues
            // at once, "1" and "4" pause and ask first, "3", "0" and "5" pause with a notice and
            // resume on OK; other values or a missing model do nothing.
            courseStatus = courseInfoModel.getStatus();
            if ("2".equals(courseInfoModel.getStatus())) {
                downloadVideo();
            } else if ("1".equals(courseInfoModel.getStatus()) || "4".equals(courseInfoModel.getStatus())) {
                pause();
                new QGAlertDialog(this).setTitle(R.string.download_title).setMessage(R.string.msg_free_to_download)
                        .setOkButton(R.string.button_continue_download, new QGAlertDialog.OnClickListener() {

                            @Override
                            public void OnClick() {
                                downloadVideo();
                                play();
                            }
                        }).show();
            } else if ("3".equals(courseInfoModel.getStatus())) {
                pause();
                new QGAlertDialog(this).setTitle(R.string.download_title).setMessage(R.string.msg_limite_cant_down)
                        .setOkButton(R.string.button_iknow, new QGAlertDialog.OnClickListener() {

                            @Override
                            public void OnClick() {
                                play();
                            }
                        }).show();
            } else if ("0".equals(courseInfoModel.getStatus())) {
                pause();
                new QGAlertDialog(this).setTitle(R.string.download_title).setMessage(R.string.msg_unbought_cant_down)
                        .setOkButton(R.string.button_iknow, new QGAlertDialog.OnClickListener() {

                            @Override
                            public void OnClick() {
                                play();
                            }
                        }).show();
            } else if ("5".equals(courseInfoModel.getStatus())) {
                pause();
                new QGAlertDialog(this).setTitle(R.string.download_title).setMessage(R.string.msg_out_date_do_download)
                        .setOkButton(R.string.button_iknow, new QGAlertDialog.OnClickListener() {

                            @Override
                            public void OnClick() {
                                play();
                            }
                        }).show();
            }
        }
    }

    private void downloadVideo() {
        // Only status "2" or "1" queues a download; "3" and every other value, including "4" from
        // the confirm dialog, show a message instead.
        if ("2".equals(courseStatus) || "1".equals(courseStatus)) {
            String uid = mApp.uid;
            // Files go into a per-user folder on external storage, which is created if missing.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "QGDownLoad" + File.separator + uid);
            if (!file.exists()) {
                file.mkdirs();
            }
            int datelen = Md5Utils.MD5(expiryDate).getBytes().length;
            DownLoadBean video = new DownLoadBean(uid, videoId, goodsId, courseId, subjectId, gradeName, subjectName,
                    title, uriString, courseDiffculty, videoLen, expiryDate, datelen, courseStatus,
                    file.getAbsolutePath(), 0L, -1L, 2, "mp4");
            DownLoadClientImpl.getInstance().down(video);
            ToastUtil.toastShort(this, "已加入缓存列表", 0);
            // Reported to the caller through the "hasdownload" result flag.
            hasDownload = true;
        } else if ("3".equals(courseStatus)) {
            Toast.makeText(this, getResources().getString(R.string.msg_limite_cant_down), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_unbought_cant_down), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the download record for this course and user, using the course id from the server
     * model when available. With false any record counts; with true only one whose start and end
     * positions match.
     */
    private boolean hasDownload(boolean isComplete) {
        boolean result = false;
        if (courseInfoModel != null) {
            courseId = courseInfoModel.getCid();
        }
        DownLoadBean video = DownLoadClientImpl.getInstance().queryVideoByCid(courseId, mApp.uid);
        if (video != null) {
            video.save();
            if (isComplete) {
                if (video.getStartPos() == video.getEndPos()) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Runs controller show and hide on the main thread, e.g. the delayed hide posted in initUI.
     */
    private class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SHOW_UI:
                    showUI();
                    break;
                case MESSAGE_HIDE_UI:
                    hideUI();
                    break;
            }
        }

    }

    private WatchingLogListener watchingLogListener = new WatchingLogListener() {

        @Override
        public void onLoging(int position) {
            // Builds the comma-separated log, avoiding a leading comma, and records the second as
            // watched.
            if (watchingLog.length() == 0) {
                watchingLog.append(position);
            } else {
                watchingLog.append(",").append(position);
            }
            watchingProgress.put(position, position);

            // The first time more than half the seconds are covered, the log is uploaded
            // mid-playback; hasHalfSend is set right after the request, so the upload happens once
            // per screen whatever its outcome. A success clears the log and refetches course
            // details.
            if (!hasHalfSend && watchingProgress.size() > (totalTimeMilli / 2000)) {
                QGHttpRequest.getInstance().VideoScheduleHttpRequest(VideoPlayerActivity.this, subjectId, courseId, "",
                        goodsId, watchingLog.toString(), new QGHttpHandler(VideoPlayerActivity.this) {

                            @Override
                            public void onGetDataSuccess(Object data) {
                                SpUtils.deleteLocalValue(VideoPlayerActivity.this, "videowatchinglog", courseId);
                                watchingLog.setLength(0);
                                updateCourseInfoModule();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString,
                                                  Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);

                            }

                        });
                hasHalfSend = true;
            }
        }

    };

    /**
     * Receives each newly reached whole second from updateProgress.
     */
    public interface WatchingLogListener {
        void onLoging(int position);
    }

    /**
     * Maps touch gestures onto the player; all except single taps are ignored until the source is
     * prepared.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onDown(MotionEvent e) {
            if (!isPrepared) {
                return super.onDown(e);
            } else {
                // Marks a touch in progress so polling leaves the bars alone and online seeks are
                // held as pending targets; the position is saved for the release check.
                isOperating = true;
                startSeekingPos = (int) videoView.getCurrentPosition();
                return super.onDown(e);
            }

        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            boolean result = false;
            if (!isPrepared) {
                return result;
            }
            // The dominant axis of the first scroll step locks the gesture to volume or seeking
            // until the release in onTouchEvent clears the flags; vertical scrolls adjust volume
            // and horizontal ones seek.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (!isScrollingX) {
                    isScrollingY = true;
                    setVolume(distanceY / screenY);
                    result = true;
                }
            } else {
                if (!isScrollingY) {
                    isScrollingX = true;
                    seek(distanceX / screenX);
                    if (!isControllerShown) {
                        showUI();
                    }
                    result = true;
                }
            }
            return result;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap closes an open popup first and only toggles the controller when none is open.
            if (isVolumeContrlorShown) {
                volumeContrlorPop.dismiss();
            } else if (isChangeVideoContrlorShown) {
                changeVideoPop.dismiss();
            } else if (isControllerShown) {
                hideUI();
            } else {
                showUI();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean result = false;
            if (!isPrepared) {
                return result;
            } else {
                togglePlay();
                result = true;
            }
            return result;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v_x, float v_y) {
            boolean result = false;
            // A mainly horizontal fling jumps forward 10 s when moving right (positive velocity)
            // or back 20 s when moving left.
            if (Math.abs(v_x) > Math.abs(v_y)) {
                if (v_x > 0) {
                    forward();
                } else {
                    backward();
                }
                result = true;
            }
            return result;
        }
    }

    /**
     * Shows a rating popup over the whole content area. Commit needs a selection (-1 means none)
     * and passes the index to the listener. Any dismissal, including after commit or cancel, exits
     * the screen, which is how onCompletion's deferred exit happens.
     */
    public void showRatingWindow(final LessonActivity.OnRatedListener listener) {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        View contentView = getLayoutInflater().inflate(R.layout.layout_rate, null);
        if (contentView != null) {
            final PopupWindow mPopupWindow = new PopupWindow(contentView, findViewById(android.R.id.content).getWidth(),
                    findViewById(android.R.id.content).getHeight());
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.update();
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            final RatingView ratingView = (RatingView) contentView.findViewById(R.id.pop_rv);
            Button commit = (Button) contentView.findViewById(R.id.pop_bt_commit);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ratingView.getCurrentSelected() != -1) {

                        if (listener != null) {
                            listener.onRated(ratingView.getCurrentSelected());
                        }
                        mPopupWindow.dismiss();
                    } else {
                        Toast.makeText(StudentApplication.getInstance(), "至少选择一个", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            ImageButton cancel = (ImageButton) contentView.findViewById(R.id.rating_ib_cancel);
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });
            }

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    exitPlayer();

                }
            });

            mPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

        }
    }

    /**
     * Restarts the 5 s auto-hide so a button press keeps the controller on screen.
     */
    private void resetHideTimer() {
        if (hideCounter != null) {
            hideCounter.cancel();
            hideCounter.start();
        }
    }

    /**
     * Needs network and a logged-in user. The video must be half watched locally or marked half by
     * the server, and the server's score must be "0". Returns true only when the rating window
     * opens, so onCompletion leaves exiting to it.
     */
    private boolean checkToRate() {
        boolean result = false;
        if (NetworkUtils.hasNetWork(this) && StudentApplication.getInstance().islogin()) {
            if ((watchingProgress.size() > totalTimeMilli / 2000)
                    || (courseInfoModel != null && "1".equals(courseInfoModel.getIs_half()))) {

                if (courseInfoModel != null && "0".equals(courseInfoModel.getMy_score())) {
                    showRatingWindow(new LessonActivity.OnRatedListener() {

                        @Override
                        public void onRated(int index) {
                            // The rating index is 0-based and the score 1-based: index 0 sends
                            // score 1, which is also reported on exit as "coursescore".
                            courseScore = index + 1;
                            QGHttpRequest.getInstance().CourseMarkHttpRequest(StudentApplication.getInstance(),
                                    videoId, Integer.toString(index + 1), courseId, subjectId,
                                    new QGHttpHandler<ScoreModel>(null, false) {

                                        @Override
                                        public void onGetDataSuccess(ScoreModel data) {

                                        }
                                    });

                        }
                    });
                    result = true;
                }
            }
        }
        return result;

    }

    /**
     * Fetches course details into courseInfoModel and, on the first success only, loads the share
     * image for the share button.
     */
    private void updateCourseInfoModule() {
        QGHttpRequest.getInstance().CourseInfoHttpRequest(this, courseId, mApp.uid, goodsId,
                new QGHttpHandler<CourseInfoModel>(null, false) {

                    @Override
                    public void onGetDataSuccess(CourseInfoModel data) {
                        courseInfoModel = data;
                        if (shareBitmap == null) {
                            ImageLoader.getInstance().loadImage(data.getSmall_share_img(), new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    shareBitmap = loadedImage;
                                }
                            });
                        }
                    }
                });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any change to portrait is sent straight back to landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    BroadcastReceiver screenReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Turning the screen off pauses playback; turning it on leaves it paused.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                pause();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            }
        }

    };
    /**
     * Samples the device's total received bytes; the difference from the last sample, divided by
     * 1024 and SPEED_COUNT_RATE, gives KB/s. E.g. 4,608,000 bytes gives 4500 KB / 5 = 900 KB/s. It
     * cancels itself when byte counts are unsupported or the buffer is complete.
     */
    TimerTask speedCounter = new TimerTask() {

        @Override
        public void run() {
            if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED && !isBufferComplete) {
                speed = (int) ((TrafficStats.getTotalRxBytes() - transitedData) / 1024 / SPEED_COUNT_RATE);
                transitedData = TrafficStats.getTotalRxBytes();
                if (playerState == PLAYER_STATE_PLAYING && isPrepared) {
                    if (speed < SPEED_MIN) {
                        speedStatus--;
                    } else {
                        speedStatus++;
                    }
                    if (speedStatus < 0 && !hasNotifyLowSpeed) {
                        // The prompt is built on the UI thread because this task runs on a timer
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pause();
                                new QGAlertDialog(VideoPlayerActivity.this).setTitle(R.string.title_network_speed)
                                        .setMessage(R.string.msg_speed_not_support_high)
                                        .setOkButton(R.string.button_yes, new QGAlertDialog.OnClickListener() {

                                            @Override
                                            public void OnClick() {
                                                changeVideoSource(false);
                                            }
                                        }).setCancelButton(R.string.button_no, new QGAlertDialog.OnClickListener() {

                                            @Override
                                            public void OnClick() {
                                                play();
                                            }
                                        })

                                        .show();
                                hasNotifyLowSpeed = true;
                            }
                        });

                    }
                    DebugUtils.debug("current_speed:" + speed + "KB");
                }
            } else {
                cancel();
                return;
            }
        }
    };


    /**
     * Keeps the timestamps of the last MAX_BUFFER_TIMES stalls, dropping the oldest when full. It
     * prompts when they span under 10 s; stalls at 0, 4 and 9 s span 9 s and trigger it.
     */
    private void countBufferTimes() {
        if (bufferTimes == null) {
            bufferTimes = new ArrayDeque<Long>();
        }
        if (bufferTimes.size() < MAX_BUFFER_TIMES) {
            bufferTimes.add(System.currentTimeMillis());
        } else {
            bufferTimes.pollFirst();
            bufferTimes.add(System.currentTimeMillis());
        }
        if (bufferTimes.size() == MAX_BUFFER_TIMES) {
            if ((bufferTimes.getLast() - bufferTimes.getFirst()) / 1000 < MAX_BUFFER_TIMES_RANGE) {
                DebugUtils.debug("alert_low_speed_for_times");
                alertLowSpeed();
            }
        }
    }

    /**
     * Prompts when the stall in progress has lasted more than MAX_BUFFER_DURATION whole seconds;
     * integer division means 2,999 ms gives 2 and does not count, while 3,000 ms gives 3 and does.
     */
    private void checkBufferDuration() {
        if (bufferTimes != null && bufferTimes.getLast() != null && isBuffering) {
            long lastBufferTime = bufferTimes.getLast();
            if ((System.currentTimeMillis() - lastBufferTime) / 1000 > MAX_BUFFER_DURATION) {
                DebugUtils.debug("alert_low_speed_for_duration");
                alertLowSpeed();
            }
        }
    }

    private void alertLowSpeed() {
        // Shown at most once per screen; yes switches to the standard source through
        // changeVideoSource, no resumes playback.
        if (!hasNotifyLowSpeed) {
            pause();
            new QGAlertDialog(this).setTitle(R.string.title_network_speed)
                    .setMessage(R.string.msg_speed_not_support_high)
                    .setOkButton(R.string.button_yes, new QGAlertDialog.OnClickListener() {

                        @Override
                        public void OnClick() {
                            changeVideoSource(false);
                        }
                    }).setCancelButton(R.string.button_no, new QGAlertDialog.OnClickListener() {

                        @Override
                        public void OnClick() {
                            play();
                        }
                    })

                    .show();
            hasNotifyLowSpeed = true;
        }
    }

    /**
     * For a logged-in user each app cookie is written for the URL as name=value with a fixed
     * Domain attribute; otherwise all web cookies are removed, so both web views run with the app
     * session or none.
     */
    public static void synCookies(Context context, String url) {
        if (StudentApplication.getInstance().islogin()) {

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            List<Cookie> cookies = StudentApplication.getInstance().getCookie();
            for (int i = 0; i < cookies.size(); i++) {
                cookieManager.setCookie(url, cookies.get(i).getName() + "=" + cookies.get(i).getValue()
                        + "; Domain=.learning.example; ");
            }
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Created in onCreate for the current user; stores and reads the per-course exercise topic
     * records.
     */
    private TopicDownloadDAO topicDownloadDao;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exercise screen's returned mode replaces the current one, and needRefresh is passed
        // back to the caller on exit.
        if (requestCode == CourseInfoFragment3.PRACTICE_MODE && data != null) {
            practice_mode = data.getStringExtra("practice_mode");
            needRefresh = true;
        }
    }

}
