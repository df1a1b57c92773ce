/*
 * Shows one course's details and lets the learner play, rate, download or practise it.
 * onCreateView fetches a CourseInfoModel over HTTP, or reuses the one already held, then fills the
 * views and loads the cover and share images. Every click goes through onClick, which does nothing
 * until that model exists, then checks login and the course status string before playing, opening
 * exercises or downloading. A download enqueues a DownLoadBean and also loads the practice page in
 * a WebView, which records a TopicModel in TopicDownloadDAO once the page is fully loaded.
 * onActivityResult uses the request code to resume an action after login, and result code 2 to
 * take updates back.
 */
package com.lanvora.shouji.student.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.ChallengeExercisesActivity;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.VideoPlayerActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.CourseInfoModel;
import com.lanvora.shouji.student.bean.ScoreModel;
import com.lanvora.shouji.student.bean.TopicModel;
import com.lanvora.shouji.student.bean.VideoModel;
import com.lanvora.shouji.student.db.TopicDownloadDAO;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.utils.LanvoraShare;
import com.lanvora.shouji.student.utils.ToastUtil;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.QGAlertDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

import shouji.gexing.framework.utils.Md5Utils;
import shouji.gexing.framework.utils.NetworkUtils;
import shouji.gexing.framework.utils.SpUtils;

/**
 * 课程详情页
 */
public class CourseInfoFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Most of these views are looked up in onCreateView, but tvTitle and the share button belong
	 * to the host activity's title bar, not to this fragment's layout.
	 */
	private TextView tvTitle, tvVideoName, tvTeacher, tvVideoTime, tvRateCounts, tvVideoDesc;
	private Button btRate,btDownload;
	private TextView tvExcerActivity;
	private RatingBar rbRate;
	private ImageView ivVideo;
	
	/**
	 * Both come only from the arguments. subjectName picks the default cover picture, and both are
	 * passed on to downloads and the player.
	 */
	private String subjectName, gradeName;
	
	/**
	 * Null until the first course-info response arrives. onClick ignores every tap while it is
	 * null, and when the view is re-created a non-null model is reused without a new request.
	 */
	private CourseInfoModel courseInfoModel;
	
	/**
	 * Set in onDestroy so that an HTTP callback arriving late does not touch views or state.
	 */
	private boolean hasDestroy;
	/**
	 * Set only when the host activity implements FragmentStateListener; otherwise it stays null
	 * and no one is told about destruction.
	 */
	private FragmentStateListener viewDestroyViewListener;
	
	/**
	 * Set when the player returns a score or the ishalf flag, and never cleared. Once it is true,
	 * any later result with code 2 also triggers updateCourseModule.
	 */
	private boolean needRefresh;
	
	/**
	 * Local store of practice records keyed by goods id, course id, practice id and uid.
	 * initWebView writes to it and findPracticeIDandMODE reads from it.
	 */
	private TopicDownloadDAO topicDownloadDao;
	/**
	 * practiceid, practice_mode and practicenum are first taken from the server model.
	 * findPracticeIDandMODE may replace the first two with saved values when there is no network.
	 */
	private String practiceid;
	private String practice_mode;
	private String courseId;
	private String goodsId;
	private String practicenum;
	private String title;
	private ImageButton btn_share;
	/**
	 * Filled asynchronously from the model's small share image and may still be null when share is
	 * tapped.
	 */
	private Bitmap shareBitmap;
	
	private DisplayImageOptions displayImageOptions;
	
	private WebView webview,webview_1;
	/**
	 * Assigned only in initWebView. initWebViewJIFEN reuses it, so its cache paths are set only if
	 * initWebView has run first.
	 */
	private String cacheDirPath;
	
	/**
	 * Decides which practice id and mode to send to the player or the exercises screen. The DAO
	 * lookup uses the practiceid held before this call. Offline, a saved record supplies mode, id
	 * and curTopicNum, and with no record the fields stay as they are. Online, a saved mode of "1"
	 * is kept and any other saved mode is replaced by the server's. Then practicenum is written to
	 * the DAO and practiceid is reset to the server value.
	 */
	private void findPracticeIDandMODE(){
		TopicModel video = topicDownloadDao.findTopicWater(goodsId, courseId,practiceid, mApp.uid);
		//无网络状态
		if(!NetworkUtils.hasNetWork(getActivity())){
			//从已保存信息获取
			if(video != null){
				practice_mode = video.getPracticemode();
				practiceid = video.getPracticeId();
				curTopicNum = video.getCurTopicNum();
			}
		}else{
			if(video != null){
				String mode = video.getPracticemode();
				if(mode != null && !"".equals(mode)) {
					if("1".equals(mode)){
						practice_mode = mode;
					}else{
						practice_mode = courseInfoModel.getPractice_mode();
					}
					
				}else{
					practice_mode = courseInfoModel.getPractice_mode();
				}
			}else{
				// With no saved record, the server mode is stored along with the current
				// curTopicNum, but only when that mode is non-empty.
				practice_mode = courseInfoModel.getPractice_mode();
				if(practice_mode != null && !"".equals(practice_mode)){
					topicDownloadDao.update(goodsId, courseId, practiceid,practice_mode, mApp.uid,curTopicNum);
				}
				
			}
			topicDownloadDao.updatePracticenum(goodsId,  courseId, practiceid,practicenum, mApp.uid);
			practiceid = courseInfoModel.getPracticeid();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys must match the ones written in newInstance; a missing key just yields null.
		courseId = getArguments().getString("courseid");
		goodsId = getArguments().getString("goodsid");
		topicDownloadDao = new TopicDownloadDAO(getActivity(), mApp.uid);
		subjectName = getArguments().getString("subjectname");
		gradeName = getArguments().getString("gradename");
		title = getArguments().getString("coursename");
		// Caches images in memory and on disc and downsamples by powers of two. The ImageLoader
		// calls below do not pass these options.
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//修改顶部名称
		tvTitle = (TextView) getActivity().findViewById(R.id.title_tv_text);
		// Shows the name passed in the arguments first; it is replaced by the server's course name
		// once the first response arrives.
		tvTitle.setText(title);
		tvTitle.setClickable(false);
		getActivity().findViewById(R.id.title_iv_title_right).setVisibility(View.GONE);
		
		// The share button can be missing from the host layout, so it is null-checked. It is
		// hidden in landscape, and in that case it gets no listener.
		btn_share = (ImageButton) getActivity().findViewById(R.id.btn_share);
		if(btn_share != null) {
			if(isLandscape) {
				btn_share.setVisibility(View.GONE);
			}else {
				btn_share.setVisibility(View.VISIBLE);
				btn_share.setOnClickListener(this);
			}
		}
		
		final View view = inflater.inflate(R.layout.fragment_course_info, container, false);
		
		//设置视频图片的高度
		ViewTreeObserver vto = view.getViewTreeObserver(); 
        // The cover image is sized from the measured width of the top frame, so it must wait until
        // layout has run. The listener removes itself first, so it runs once per view.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() { 
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                float width = view.findViewById(R.id.course_info_fl_top).getMeasuredWidth();
                // Keeps a 770:388 aspect ratio. For example, width 1080 gives 1080*388/770 =
                // 544.2, which the cast below makes 544 pixels.
                float height = width*388/770;
                // ivVideo exists only after this layout pass. That is why both image-load
                // callbacks check it for null: a fast network response can arrive before layout.
                ivVideo = new ImageView(getActivity());
        		ivVideo.setScaleType(ImageView.ScaleType.FIT_XY);
        		// This id is what routes taps on the picture to the play case in onClick.
        		ivVideo.setId(R.id.course_info_iv_video);
        		ivVideo.setOnClickListener(CourseInfoFragment.this);
        		// Chooses a default picture by subject name. Two named subjects and every other
        		// subject share the same fallback picture.
        		if ("数学".equals(subjectName)) {
        			ivVideo.setImageResource(R.drawable.default_video_pic_math);
				} else if ("化学".equals(subjectName)) {
					ivVideo.setImageResource(R.drawable.default_video_pic_chymist);
				} else if ("物理".equals(subjectName)) {
					ivVideo.setImageResource(R.drawable.default_video_pic_physics);
				} else if("作文".equals(subjectName) || "阅读".equals(subjectName)){
					ivVideo.setImageResource(R.drawable.default_video_pic_compotision);
				}else{
					ivVideo.setImageResource(R.drawable.default_video_pic_compotision);
				}
        		FrameLayout fl = (FrameLayout) view.findViewById(R.id.course_info_fl_video);
        		fl.addView(ivVideo,ViewGroup.LayoutParams.MATCH_PARENT,(int)height);
        		
            } 
        });
		
		//初始化界面控件
		{
			webview = (WebView)view.findViewById(R.id.coursereview_webView);
			webview_1 = getViewById(view, R.id.coursereview_webView_1);
			tvVideoName = getViewById(view, R.id.course_info_tv_video_name);
			tvTeacher = getViewById(view, R.id.course_info_tv_teacher);
			tvVideoTime = getViewById(view, R.id.course_info_tv_video_time);
			tvVideoDesc = getViewById(view, R.id.course_info_tv_desc);
			
			tvRateCounts = getViewById(view, R.id.course_info_tv_rate_count);
			rbRate = getViewById(view, R.id.course_info_rb_rate);
			btRate = getViewById(view, R.id.course_info_bt_rate);
			btRate.setOnClickListener(this);
			btDownload = getViewById(view, R.id.course_info_bt_download);
			tvExcerActivity = getViewById(view, R.id.tvExcerActivity);
			tvExcerActivity.setOnClickListener(this);
				// In landscape the right-hand panel takes clicks with sound turned off. onClick
				// has no case for its id, so those taps change nothing.
				if(isLandscape){
					view.findViewById(R.id.course_info_ll_rignt).setOnClickListener(this);
					view.findViewById(R.id.course_info_ll_rignt).setSoundEffectsEnabled(false);
				}
		}
		
		
		//初始化界面
		if (courseInfoModel == null) {
			// The handler is built with the container, while later requests in this class pass
			// only the activity or null.
			QGHttpRequest.getInstance().CourseInfoHttpRequest(getActivity(), courseId, mApp.uid,goodsId, 
					new QGHttpHandler<CourseInfoModel>(getActivity(),container) {
				@Override
				public void onGetDataSuccess(CourseInfoModel data) {
					// Skips everything if the fragment was destroyed while the request was in
					// flight.
					if(!hasDestroy){
						courseInfoModel = data;
						
						practiceid = data.getPracticeid();
						practice_mode = data.getPractice_mode();
						practicenum = data.getPractice_num();
						// Cover images load asynchronously, and the bitmap is shown only if one
						// arrived and ivVideo has been created.
						ImageLoader.getInstance().loadImage(data.getImg(), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null && ivVideo != null) {
									ivVideo.setImageBitmap(loadedImage);
								}
							}
						});
						
						// Stores the share bitmap even when loading gives null, so share can
						// receive null.
						ImageLoader.getInstance().loadImage(data.getSmall_share_img(), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								shareBitmap = loadedImage;
							}
						});
						tvTitle.setText(data.getName());
						tvVideoName.setText(data.getName());
						tvTeacher.setText("视频讲师："+data.getTeacher_realname());
						tvVideoTime.setText("时长："+data.getReadable_duration());
						// avg_score must parse as a float, because Float.valueOf throws
						// NumberFormatException otherwise.
						rbRate.setRating(Float.valueOf(data.getAvg_score()));
						tvRateCounts.setText("（"+data.getNum()+"人评价）");
						// Html.fromHtml followed by toString keeps only the text of the HTML
						// summary and drops all styling.
						tvVideoDesc.setText(Html.fromHtml(data.getSummary()).toString());
						
						// Any download record, finished or not, shows the downloaded background.
						// The click listener is attached only when there is none, so a downloaded
						// course's button does not react.
						if (hasDownload(false)) {
							btDownload.setBackgroundResource(R.drawable.bg_bt_dl);
						} else {
							btDownload.setBackgroundResource(R.drawable.bg_bt_download);
							btDownload.setOnClickListener(CourseInfoFragment.this);
						}
						
						
					}
				}
			});
		} else {
			// The model is already held, so the view is rebuilt from it without a network call.
			ImageLoader.getInstance().loadImage(courseInfoModel.getImg(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					//ivVideo 可能尚未创建
					if (loadedImage != null && ivVideo != null) {
						ivVideo.setImageBitmap(loadedImage);
					}
				}
			});
			
			tvVideoName.setText(courseInfoModel.getName());
			tvVideoTime.setText("时长："+courseInfoModel.getReadable_duration());
			rbRate.setRating(Float.valueOf(courseInfoModel.getAvg_score()));
			tvRateCounts.setText("（"+courseInfoModel.getNum()+"人评价）");
			tvVideoDesc.setText(Html.fromHtml(courseInfoModel.getSummary()).toString());
			
			if (hasDownload(false)) {	//是否下载
				btDownload.setBackgroundResource(R.drawable.bg_bt_dl);
			} else {
				btDownload.setBackgroundResource(R.drawable.bg_bt_download);
				btDownload.setOnClickListener(CourseInfoFragment.this);
			}
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before notifying the listener, so callbacks that fire from now on are ignored.
		hasDestroy = true;
		if(viewDestroyViewListener!=null)viewDestroyViewListener.onFragmentDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {	//Activity 可不实现监听
			// The instanceof check keeps the cast from throwing, so an activity without the
			// interface just leaves the listener null.
			if (activity instanceof FragmentStateListener) {
				viewDestroyViewListener = (FragmentStateListener) activity;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The only place the argument keys are written, and they must stay in step with onCreate.
	 */
	public static CourseInfoFragment newInstance(String cid, String goodsid, String subjectname, String gradename, String title) {
		CourseInfoFragment fragment = new CourseInfoFragment();
		Bundle args = new Bundle();
		args.putString("courseid", cid);
		args.putString("goodsid", goodsid);
		args.putString("subjectname", subjectname);
		args.putString("gradename", gradename);
		args.putString("coursename", title); 
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Defaults to topic 1. Only the offline path in findPracticeIDandMODE changes it, and it is
	 * passed to the exercises screen.
	 */
	int curTopicNum=1;
	@Override
	public void onClick(View v) {
		// Before the course info has loaded, every button, share included, does nothing.
		if (courseInfoModel == null) return ;
		switch (v.getId()) {
		// Both the picture and an image button share this case. Login comes before the practice
		// lookup; a logged-out user is sent to login with request 2, and playback resumes in
		// onActivityResult.
		case R.id.course_info_iv_video:	case R.id.course_info_ib_video:
			if (StudentApplication.getInstance().islogin()) {
				findPracticeIDandMODE();
				goToPlay();
			} else goToLogin(2);
			break;
		case R.id.tvExcerActivity:
			// A practicenum of "0" means the course has no exercises, so only a dialog is shown.
			if("0".equals(practicenum)){
				final QGAlertDialog dialog = new QGAlertDialog(getActivity());
				dialog.setTitle(R.string.app_name).setMessage("该课程没有配套习题").setOkButton(R.string.button_iknow, new QGAlertDialog.OnClickListener() {
					public void OnClick() {
						dialog.dismissDialog();
					}
				}).show();
				return;
			}
			// Here the practice lookup runs before the login check, unlike the play case. Request
			// 11 after login only refreshes state, so the user has to tap again.
			findPracticeIDandMODE();
			if (!StudentApplication.getInstance().islogin()) {
				goToLogin(11);
				return;
			}
			// Status "0" and "5" are refused with dialogs. Any other non-empty status opens the
			// exercises with the resolved practice id, mode and current topic.
			if(!"".equals(courseInfoModel.getStatus()) && courseInfoModel!=null){
				if("0".equals(courseInfoModel.getStatus())){
					new QGAlertDialog(getActivity()).setTitle("做题").setMessage(R.string.msg_unbought_cant_watch).setOkButton(R.string.button_iknow, null).show();
					return;
				}
				if("5".equals(courseInfoModel.getStatus())){
					new QGAlertDialog(getActivity()).setTitle("做题").setMessage(R.string.msg_out_date_to_watch).setOkButton(R.string.button_iknow, null).show();
					return;
				}
				
				Intent it = new Intent(getActivity(), ChallengeExercisesActivity.class);
				it.putExtra("practice_mode", practice_mode);
				it.putExtra("practiceid", practiceid);
				it.putExtra("courseid", courseId);
				it.putExtra("goodsid", goodsId);
				it.putExtra("curTopicNum", curTopicNum);
				startActivityForNew(it);
			}
			break;
		case R.id.course_info_bt_rate:
			if (StudentApplication.getInstance().islogin()) {
				rateCourse();
			} else goToLogin(1);
			break;
		// When logged out, the login screen opens without a request code, so download does not
		// resume by itself after login.
		case R.id.course_info_bt_download:
			if (!StudentApplication.getInstance().islogin()) {
					if(isLandscape){
						Intent intent = new Intent(getActivity(),
								TransparentMainActivity.class);
						intent.putExtra("0", "1");
						startActivityForNew(intent);
					}
					else startActivityForNew(new Intent(getActivity(), LoginFirstActivity.class));
			} else {
				// Goes through the network-type check before checkToDownload.
				if(courseInfoModel!=null&& !"".equals(courseInfoModel)){
					checkToNetWorkState();
				}
			}
			break;
		// Sends the model and the share bitmap, which may not have finished loading.
		case R.id.btn_share:
			LanvoraShare.shareApp(getActivity(), courseInfoModel, shareBitmap);
			break;
		default:
			break;
		}
	}
	/**
	 * On Wi-Fi the download goes ahead at once. On a mobile network the user must confirm first.
	 * With neither, only a toast is shown.
	 */
	private void checkToNetWorkState() {
		if(NetworkUtils.isWifi(getActivity())){
			checkToDownload();
		}else if(NetworkUtils.isMobile(getActivity())){
			new QGAlertDialog(getActivity()).setTitle(R.string.msg_tip).setMessage(R.string.msg_network_confirm)
			.setCancelButton(R.string.button_cancel, null)
			.setOkButton(R.string.ok_tip, new QGAlertDialog.OnClickListener() {
				public void OnClick() {
					checkToDownload();
				}
				
			}).show();
		}else{
			ToastUtil.toastShort(getActivity(), getActivity().getResources().getString(R.string.msg_no_network), Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Branches on the course status string. "2" downloads at once, "1" and "4" ask before
	 * downloading, and "3", "0" and "5" show only an explanation. Any other value, an empty one or
	 * null does nothing.
	 */
	private void checkToDownload() {
		if(courseInfoModel != null && !"".equals(courseInfoModel.getStatus()) &&courseInfoModel.getStatus()!=null){
		if("2".equals(courseInfoModel.getStatus())){
			//直接下载
			downloadVideo();
			return;
		}
		if ("1".equals(courseInfoModel.getStatus()) || "4".equals(courseInfoModel.getStatus())) {
			new QGAlertDialog(getActivity()).setTitle(R.string.download_title).setMessage(R.string.msg_free_to_download)
			.setOkButton(R.string.button_continue_download, new QGAlertDialog.OnClickListener() {
				
				@Override
				public void OnClick() {
					downloadVideo();
				}
			}).show();
			return;
		}
		if("3".equals(courseInfoModel.getStatus())){
			new QGAlertDialog(getActivity()).setTitle(R.string.download_title)
			.setMessage(R.string.msg_limite_cant_down).setOkButton(R.string.button_iknow, null).show();
			return;
		}
		if("0".equals(courseInfoModel.getStatus())){
			new QGAlertDialog(getActivity()).setTitle(R.string.download_title).setMessage(R.string.msg_unbought_cant_down).setOkButton(R.string.button_iknow, null).show();
			return;
		}
		if("5".equals(courseInfoModel.getStatus())){
			new QGAlertDialog(getActivity()).setTitle(R.string.download_title).setMessage(R.string.msg_out_date_do_download).setOkButton(R.string.button_iknow, null).show();
			return;
		}
		}
	}
	
	/**
	 * Loads the practice page first, so its WebView cache and the DAO record are made at the same
	 * time as the video download.
	 */
	private void downloadVideo() {
		initWebView();
		String uid = mApp.uid;
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Downloads go into a per-user folder, external storage/QGDownLoad/uid, which is created
		// if missing.
		File fileNew = new File(sdcard+File.separator+"QGDownLoad"+File.separator+uid);
		if(!fileNew.exists()) fileNew.mkdirs();
		
		String videoId = courseInfoModel.getVideo_id();
		String videoname = courseInfoModel.getName();
		String videoLen = courseInfoModel.getReadable_duration();
		String difficulty = courseInfoModel.getDifficulty();
		String expiryDate = courseInfoModel.getExpiry_date();
		String subject_id = courseInfoModel.getSubject_id();
		String cid = courseInfoModel.getCid();
		String isFree = courseInfoModel.getStatus();
		String practice_mode = courseInfoModel.getPractice_mode();
		String practice_id = courseInfoModel.getPracticeid();
		// datelen is the byte length of the MD5 text of the expiry date. It is stored in the bean,
		// and goToPlay later passes the stored bean's getDateLen() as the video offset.
		int datelen = Md5Utils.MD5(expiryDate).getBytes().length;
		ArrayList<VideoModel> videoList = courseInfoModel.getVideo_playlist();
		if(videoList != null && !"".equals(videoList)) {
			final String videoUrl ;
			//根据用户设置 下载相应码率的视频
			if(SpUtils.getFromLocal(getActivity(), "pref_app", "ishigh", false)){
				videoUrl = videoList.get(videoList.size()-1).getMain_url();
			}else{
				videoUrl = videoList.get(0).getMain_url();
			}
		// The bean starts at position 0 with end -1, so hasDownload(true) does not count it as
		// complete until the two positions are equal.
		DownLoadBean video = new DownLoadBean(uid, videoId,goodsId, cid, subject_id,gradeName,subjectName, videoname, 
				videoUrl, difficulty,videoLen,expiryDate,datelen,isFree,fileNew.getAbsolutePath(), 0L, -1L, 2,"mp4");
		DownLoadClientImpl.getInstance().down(video);
		
		ToastUtil.toastShort(getActivity(), "已加入离线缓存列表", Toast.LENGTH_SHORT);
		// The button changes and is disabled only when a playlist existed and the download was
		// enqueued.
		btDownload.setBackgroundResource(R.drawable.bg_bt_dl);
		btDownload.setClickable(false);
		}
	}
	

	/**
	 * In landscape a transparent activity with the extra "0"="1" replaces the normal login screen.
	 * The request code tells onActivityResult which action to resume: 1 rate, 2 play, 11 practice.
	 */
	private void goToLogin(int requestcode){
		Intent intent = new Intent();
		if(isLandscape){
			intent.setClass(getActivity(), TransparentMainActivity.class);
			intent.putExtra("0", "1");
		}else{
			intent.setClass(getActivity(), LoginFirstActivity.class);
		}
		startActivityForResult(intent , requestcode);
		animationForNew();
	}
	
	private void rateCourse() {
		// An is_half of "0" blocks rating. A result from the player carrying ishalf sets it to
		// "1".
		if ("0".equals(courseInfoModel.getIs_half())) {
			new QGAlertDialog(getActivity()).setTitle("课程评价").setMessage(R.string.msg_not_enough_to_rate)
			.setOkButton(R.string.button_iknow, null).show();
		} else {
			// A missing or non-numeric my_score leaves the preset at 0. The host activity must be
			// a LessonActivity, because the cast below throws otherwise.
			int score = 0;
			try {
				score = Integer.valueOf(courseInfoModel.getMy_score());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			((LessonActivity)getActivity()).showRatingWindow(score, new LessonActivity.OnRatedListener() {
				@Override
				public void onRated(int index) {
					 // The rating window reports a zero-based index, so index 4 is sent as score
					 // "5". On success the new score is stored in the model, and the toast is
					 // shown only if the fragment is still attached.
					 QGHttpRequest.getInstance().CourseMarkHttpRequest(getActivity(), courseInfoModel.getVideo_id(), Integer.toString(index+1),
							 courseInfoModel.getCid(), courseInfoModel.getSubject_id(), new QGHttpHandler<ScoreModel>(getActivity()) {
						
						@Override
						public void onGetDataSuccess(ScoreModel data) {
							if (data != null) {
								if (courseInfoModel != null) courseInfoModel.setMy_score(data.getMy_score());
							}
							if (getActivity() != null) {
								Toast.makeText(getActivity(), getResources().getString(R.string.msg_rate_success), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Returns silently when the status is empty, and shows a dialog for status "0" or "5".
	 * Otherwise it reports the start to the server and opens the player with request code 3.
	 */
	private void goToPlay() {
		if(!"".equals(courseInfoModel.getStatus()) && courseInfoModel!=null ){
			if("0".equals(courseInfoModel.getStatus())){
				new QGAlertDialog(getActivity()).setTitle("观看课程").setMessage(R.string.msg_unbought_cant_watch).setOkButton(R.string.button_iknow, null).show();
				return;
			}
			if("5".equals(courseInfoModel.getStatus())){
				new QGAlertDialog(getActivity()).setTitle("观看课程").setMessage(R.string.msg_out_date_to_watch).setOkButton(R.string.button_iknow, null).show();
				return;
			}
		}else{
			return;
		}
		
		// The start report's result is ignored, and the player opens without waiting for it.
		QGHttpRequest.getInstance().VideoStartHttpRequest(getActivity(), courseId, new QGHttpHandler<Object>(null,false) {
			@Override
			public void onGetDataSuccess(Object data) {
			}
		});
		Intent intent = new Intent();
		intent.setClass(getActivity(), VideoPlayerActivity.class);
		intent.putExtra("practice_mode", practice_mode);
		intent.putExtra("practiceid", practiceid);
		// Only a finished download plays from the local file. A partial download falls through to
		// the online URLs.
		if (hasDownload(true)) {//本地视频地址
			DownLoadBean video = DownLoadClientImpl.getInstance().queryVideoByCid(courseId, mApp.uid);
			intent.putExtra("videouri", video.getRealPath());
			intent.putExtra("videooffset", video.getDateLen());
		}else {
			// The four URLs of the first playlist entry, main first and then three backups. The
			// player gets these as the standard list.
			ArrayList<String> list = new ArrayList<String>();
			list.add(courseInfoModel.getVideo_playlist().get(0).getMain_url());
			list.add(courseInfoModel.getVideo_playlist().get(0).getBackup_url_1());
			list.add(courseInfoModel.getVideo_playlist().get(0).getBackup_url_2());
			list.add(courseInfoModel.getVideo_playlist().get(0).getBackup_url_3());
			intent.putStringArrayListExtra("videourilist", list);
			
			// The same four URLs from the last playlist entry. With a single entry both lists are
			// identical.
			ArrayList<String> list_high = new ArrayList<String>();
			VideoModel high = courseInfoModel.getVideo_playlist().get(courseInfoModel.getVideo_playlist().size() - 1);
			list_high.add(high.getMain_url());
			list_high.add(high.getBackup_url_1());
			list_high.add(high.getBackup_url_2());
			list_high.add(high.getBackup_url_3());
			intent.putStringArrayListExtra("videourilisthigh", list_high);
		}
		intent.putExtra("goodsid", goodsId);
		intent.putExtra("subjectid", courseInfoModel.getSubject_id());
		intent.putExtra("courseid", courseInfoModel.getCid());
		intent.putExtra("gradename", gradeName);
		intent.putExtra("subjectname", subjectName);
		intent.putExtra("coursename", courseInfoModel.getName());
		intent.putExtra("coursestatus", courseInfoModel.getStatus());
		intent.putExtra("videoid", courseInfoModel.getVideo_id());
		intent.putExtra("videolen", courseInfoModel.getReadable_duration());
		intent.putExtra("difficulty", courseInfoModel.getDifficulty());
		intent.putExtra("expirydate", courseInfoModel.getExpiry_date());
		startActivityForResult(intent, 3);
	}
	
	
	/**
	 * RESULT_OK is handled by request code to resume the action that needed login. Result code 2
	 * is handled no matter which request code it came back with.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// After login for rating, the course info is fetched again before rating, because
			// my_score and is_half depend on the user.
			if (requestCode == 1) {
				Utils.JudgeIfSendRequest(getActivity(), mApp);
				QGHttpRequest.getInstance().CourseInfoHttpRequest(getActivity(), courseId, mApp.uid,goodsId, 
						new QGHttpHandler<CourseInfoModel>(getActivity()) {
					@Override
					public void onGetDataSuccess(CourseInfoModel data) {
						if(data!=null)courseInfoModel = data;
						rateCourse();
					}
				});
			} else if (requestCode == 2) {
				// After login for playback, goToPlay runs directly; findPracticeIDandMODE is not
				// called again.
				Utils.JudgeIfSendRequest(getActivity(), mApp);
				goToPlay();
			}else if (requestCode == 11) {
				// For practice, only the post-login request runs, and the exercises screen is not
				// opened.
				Utils.JudgeIfSendRequest(getActivity(), mApp);
			}
		}else if (resultCode == 2) {
			if (data != null) {
				// The returned video is marked as downloaded, and the button is disabled.
				if (data.hasExtra("hasdownload")) {
					btDownload.setBackgroundResource(R.drawable.bg_bt_dl);
					btDownload.setClickable(false);
				}
				// Stores the returned score as my_score so the next rating dialog starts from it.
				if (data.hasExtra("coursescore")) {
					if (courseInfoModel != null) {
						int score = data.getIntExtra("coursescore", 0);
						courseInfoModel.setMy_score(Integer.toString(score));
					} 	
					needRefresh = true;
				}
				// Marks the course as watched far enough for rateCourse to allow rating.
				if (data.hasExtra("ishalf")) {
					if (courseInfoModel != null) 
						courseInfoModel.setIs_half("1");
					needRefresh = true;
				}
				
				// Asks the server again with the cache bypassed, so later course-info requests see
				// the new score or progress.
				if (needRefresh) {
					updateCourseModule(true);
				}
			}
		}
	}

	/**
	 * True only when the expiry text parses as "yyyy-MM-dd HH:mm:ss" and the current time is
	 * before it. Text that cannot be parsed counts as not in date.
	 */
	private boolean isInDate() {
		String outdate = courseInfoModel.getExpiry_date();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = df.parse(outdate);
			if (System.currentTimeMillis() < date.getTime()) {
				return true;
			} else return false;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/***
	 * 更新课程信息缓存
	 */
	private void updateCourseModule(boolean noCache) {
		//再次加载课程信息
		QGHttpRequest.getInstance().CourseInfoHttpRequest(getActivity(), courseId, mApp.uid,goodsId, 
				new QGHttpHandler<CourseInfoModel>(null,false) {
			// Part of updateCourseModule. The response is discarded, since the request is made
			// only for its side effect with the noCache flag, and the handler gets no context.
			@Override
			public void onGetDataSuccess(CourseInfoModel data) {
			}
		}, noCache);
	}
	
	/**
	 * Looks up the download record for this course and user. With isComplete false any record
	 * counts. With true, the start and end positions must be equal.
	 */
	private boolean hasDownload(boolean isComplete) {
		DownLoadBean video = DownLoadClientImpl.getInstance().queryVideoByCid(courseInfoModel.getCid(), mApp.uid);
		if (video != null) {
			if (isComplete) {
				if (video.getStartPos() == video.getEndPos()) {
					return true;
				}
			}else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Hosts implement this to learn when this fragment is destroyed; the call comes from
	 * onDestroy.
	 */
	public static interface FragmentStateListener{
		public void onFragmentDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Loads the practice page for the current practice, course and goods ids, so the ids must be
	 * resolved before it is called.
	 */
	@SuppressLint("JavascriptInterface")
	public void initWebView(){
		final String topicurl = "http://www.learning-portal.example/mobileStudent/practice?practiceid="+practiceid+"&courseid="+courseId+"&goodsid="+goodsId;
		webview.getSettings().setJavaScriptEnabled(true);//js
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Uses cached content when any exists, so the practice page can open offline after being
		// loaded once.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);// 开启 database storage
														// API 功能
		cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
				+ "/webcache";// 缓存文件最终存储的目录
		webview.getSettings().setDatabasePath(cacheDirPath);// 设置 database 缓存目录
		webview.getSettings().setAppCachePath(cacheDirPath);// 设置 Application
															// Caches 缓存目录

		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCacheEnabled(true);
		// 1024*1024*8 = 8,388,608 bytes.
		webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 缓存上限 8MB
		webview.getSettings().setAllowContentAccess(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // On full load, a TopicModel with this URL, mode and practicenum is stored unless
                // one already exists for these keys. findPracticeIDandMODE reads that record
                // later.
                if(newProgress == 100){
                	  if(!topicDownloadDao.find(goodsId,  courseId, practiceid, mApp.uid)){
                		  TopicModel e = new TopicModel();
                		  e.setPracticemode(practice_mode);
                		  e.setGoodsId(goodsId);
                		  e.setCourseId(courseId);
                		  e.setPracticeId(practiceid);
                		  e.setUid(mApp.uid);
                		  e.setUrl(topicurl);
                		  e.setPracticenum(practicenum);
                		  topicDownloadDao.addTopicWater(e);
                	  }
                }
			};
		});
		
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {//页面加载完成函数
			}
		});

		webview.getSettings().setLightTouchEnabled(false);
		 webview.getSettings().setBlockNetworkImage(false);//显示网页图片
		// Cookies are synced before loadUrl so the first request already carries the login
		// session.
		synCookies(getActivity(), topicurl);
		webview.loadUrl(topicurl);
		
	}
	
	@SuppressLint("JavascriptInterface")
	public void initWebViewJIFEN(){
		String topicurl = "http://www.learning-portal.example/mobileStudent/scoreDesc";
		webview_1.getSettings().setJavaScriptEnabled(true);//js
		webview_1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview_1.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webview_1.getSettings().setDomStorageEnabled(true);
		// Reuses the cache directory set by initWebView for database and app-cache storage.
		webview_1.getSettings().setDatabaseEnabled(true);// 开启 database storage
														// API 功能
		webview_1.getSettings().setDatabasePath(cacheDirPath);// 设置 database 缓存目录
		webview_1.getSettings().setAppCachePath(cacheDirPath);// 设置 Application
															// Caches 缓存目录

		webview_1.getSettings().setAllowFileAccess(true);
		webview_1.getSettings().setAppCacheEnabled(true);
		webview_1.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 缓存上限 8MB
		webview_1.getSettings().setAllowContentAccess(true);
		webview_1.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
			};
		});
		
		webview_1.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {//页面加载完成函数
			}
		});

		webview_1.getSettings().setLightTouchEnabled(false);
		 webview_1.getSettings().setBlockNetworkImage(false);//显示网页图片
		// Same cookie sync as the practice page, then loads the score description page in the
		// second WebView.
		synCookies(getActivity(), topicurl);
		webview_1.loadUrl(topicurl);
		
	}
	
	
	/**
	 * Copies the app's login cookies into the WebView cookie store for the given URL, or clears
	 * every WebView cookie when the user is logged out.
	 */
	public static void synCookies(Context context, String url){
		if(StudentApplication.getInstance().islogin()){
			CookieManager cookieManager = CookieManager.getInstance();  
			
			cookieManager.setAcceptCookie(true);
			List<Cookie> cookies = StudentApplication.getInstance().getCookie();
			for (int i = 0; i < cookies.size(); i++) {
				// Each cookie is rewritten as name=value with a fixed domain, so it is sent to
				// subdomains as well. Other attributes of the original cookie are not copied.
				cookieManager.setCookie(url,cookies.get(i).getName()+"="+cookies.get(i).getValue()+"; "+ "Domain=.learning-portal.example; ");
			}
		}else{
			CookieManager cookieManager = CookieManager.getInstance();  
			cookieManager.removeAllCookie();
		}
	}

	
	/**
	 * Handler() binds to the looper of the thread that builds the fragment, so messages run there.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 loads the score description page into the second WebView.
			case 0:
				initWebViewJIFEN();
				break;

			default:
				break;
			}
		}
		
	};
	
}
