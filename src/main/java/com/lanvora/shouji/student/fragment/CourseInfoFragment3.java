/*
 * Drives a lesson detail screen inside a host activity. It reads course and goods ids from its
 * arguments, fetches the course model over HTTP and fills a list header with the cover image,
 * teacher, duration, rating and a grid of visitors. The list below switches between a paged
 * question-and-answer adapter and a course description adapter, toggled by two check boxes or by a
 * horizontal fling. Clicks lead to playing, practice, rating, buying, sharing, downloading or
 * asking a question, each gated on login and on the status string in courseInfoModel. Child
 * activities report back through onActivityResult, which refetches the course and then replays the
 * interrupted action through refreshData.
 */
package com.lanvora.shouji.student.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.ChallengeExercisesActivity;
import com.lanvora.shouji.student.activitys.CourseVisitActivity;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.UserInfoCenterActivity;
import com.lanvora.shouji.student.activitys.VideoPlayerActivity;
import com.lanvora.shouji.student.activitys.WebViewActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.adapter.CourseDescAdapter;
import com.lanvora.shouji.student.adapter.CourseNumAdapter;
import com.lanvora.shouji.student.adapter.QuestionAnswerAdapter;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.CourseAnswerModel;
import com.lanvora.shouji.student.bean.CourseInfoModel;
import com.lanvora.shouji.student.bean.CoursePicModel;
import com.lanvora.shouji.student.bean.CourseVisitModel;
import com.lanvora.shouji.student.bean.ScoreModel;
import com.lanvora.shouji.student.bean.TopicModel;
import com.lanvora.shouji.student.bean.VideoModel;
import com.lanvora.shouji.student.db.TopicDownloadDAO;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpHandlerOld;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.utils.LanvoraShare;
import com.lanvora.shouji.student.utils.ToastUtil;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.FootView;
import com.lanvora.shouji.student.view.MyGridView;
import com.lanvora.shouji.student.view.QGAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.Md5Utils;
import shouji.gexing.framework.utils.NetworkUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.StringUtils;

/**
 * 课程信息页中显示视频、提问和课程介绍的Fragment
 */
public class CourseInfoFragment3 extends BaseFragment implements
		View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener,
		AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
	/**
	 * Its header holds the course details and tabs, and its adapter is swapped between questions
	 * and description by onCheckedChanged.
	 */
	private ListView lv_course_student;
	/**
	 * Used as the request code when launching the practice activity, and read again by
	 * onActivityResult as a result code whose intent carries the chosen practice mode.
	 */
	public static int PRACTICE_MODE = 0x99;
	private String subjectName,gradeName,title;
	private String practice_mode;
	private String practiceid;
	private String practice_num;
	private QuestionAnswerAdapter questionAnswerAdapter;
	private CourseDescAdapter courseDescAdapter;
	public static int IS_REFRESH = 0x100;
	private FootView footView;
	private String courseId;
	private String goodsId;
	private RelativeLayout rl_course_page;
	private CheckBox mRadioButton1,mRadioButton2;
	private RatingBar rbRate;
	private RelativeLayout rl_course_bottom;
	private ImageView btn_course_img;
	private EditText edit_message;
	/**
	 * Image reference returned by the picture upload; it is sent with the next question and set
	 * back to null once that question posts.
	 */
	private String answerImage;
	private WebView webview;
	private WebView webview_1;
	/**
	 * Topic position handed to the practice activity; it starts at 1 and is replaced by the stored
	 * value only when offline and a saved record exists.
	 */
	int curTopicNum = 1;
	private RelativeLayout rl_course_grid_data,rl_course_num;
	private Bitmap shareBitmap;
	private MyGridView gv_course_grid;
	private TextView tv_visit_num;
	/**
	 * Number of question items asked for per page, sent to the server as a string.
	 */
	private int pageSize = 10;
	private CourseInfoModel courseInfoModel;
	/**
	 * Grows page by page as each response is appended to its end; the question adapter is always
	 * given this same list.
	 */
	private ArrayList<CourseAnswerModel> answerModelList = new ArrayList<CourseAnswerModel>();
    /**
     * Directory that camera captures are written into before upload.
     */
    private File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private File mCurrentPhotoFile;//照相机拍照得到的图片
    private TextView tvTitle,tvVideoName,tvTeacher,tvVideoTime,tvRateCounts;
    /**
     * Becomes true the first time the description tab is shown; onCheckedChanged then drops the
     * divider when the question list is still empty.
     */
    private boolean isCourseChecked = false;
    private ImageButton btn_download;
    private ImageButton btn_buy;
    private String bookId;
    private String crootId;
    private TopicDownloadDAO topicDownloadDao;
    private ImageButton btn_share;
    /**
     * Set by result extras with result code 2. Nothing in this class sets it back to false, so
     * after the first such result every later result code 2 also refetches the course.
     */
    private boolean needRefresh;
    /**
     * Assigned only in initWebView; initWebViewJIFEN reads it, so the second web view shares the
     * first one's cache directory once initWebView has run.
     */
    private String cacheDirPath;
    /**
     * Set in onDestroy; the first course fetch checks it so a late response does not write into
     * views of a destroyed fragment.
     */
    private boolean hasDestroy;
    /**
     * Built in onCreateView with this fragment as its listener and fed by onTouch; only onFling
     * acts on gestures.
     */
    private GestureDetector mGestureDetector;
    private ImageView ivVideo; 
    private TextView tvExcerActivity;
    private InputMethodManager imm;
	
	/**
	 * Puts the five values into the argument bundle under the keys that initData reads back; the
	 * title is stored under "coursename".
	 */
	public static CourseInfoFragment3 newInstance(String cid,String goodsid,String subjectname,String gradename,String title) {
		CourseInfoFragment3 fragment = new CourseInfoFragment3();
		Bundle args = new Bundle();
		args.putString("courseid", cid);
		args.putString("goodsid", goodsid);
		args.putString("subjectname", subjectname);
		args.putString("gradename", gradename);
		args.putString("coursename", title);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so courseId and goodsId are set before the first request is
		// built.
		initData();
	}

	/**
	 * Reads the bundle without a null check, so the fragment must be built through newInstance.
	 */
	private void initData() {
		courseId = getArguments().getString("courseid");
		goodsId = getArguments().getString("goodsid");
		// The download record store is scoped to the user id held by the application at creation
		// time.
		topicDownloadDao = new TopicDownloadDAO(getActivity(), mApp.uid);
		subjectName = getArguments().getString("subjectname");
		if (StringUtils.isEmpty(subjectName)) {//非普通科目的，给一个默认值，免得为null
			subjectName = "";
		}
		// Grade and title are also normalised to "", so the later equals checks and intent extras
		// never see null for these three fields.
		gradeName = getArguments().getString("gradename");
		if (StringUtils.isEmpty(gradeName)) {
			gradeName = "";
		}
		title = getArguments().getString("coursename");
		if (StringUtils.isEmpty(title)) {
			title = "";
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment serves as its own gesture listener; every callback except onFling returns
		// false, so the list keeps its normal touch handling.
		mGestureDetector = new GestureDetector(this);
		View view = null;
		if(getActivity() != null){
			// The title bar and its buttons belong to the host activity's layout, not to this
			// fragment's view, so they are looked up through getActivity().
			tvTitle = ((TextView)getActivity().findViewById(R.id.title_tv_text));
			tvTitle.setText("");
			tvTitle.setClickable(false);
			getActivity().findViewById(R.id.title_iv_title_right).setVisibility(View.GONE);
			btn_share = (ImageButton) getActivity().findViewById(R.id.btn_share);
			btn_download = (ImageButton) getActivity().findViewById(R.id.btn_download);
			btn_buy = (ImageButton) getActivity().findViewById(R.id.btn_buy);
			if (btn_download != null) {
				btn_download.setOnClickListener(this);
			}
			if (btn_buy != null) {
				btn_buy.setOnClickListener(this);
			}
			// In landscape, share and download are hidden. The else branch expects both buttons to
			// exist in the host layout.
			if (isLandscape && btn_download != null) {
				btn_share.setVisibility(View.GONE);
				btn_download.setVisibility(View.GONE);
			} else {
				btn_share.setVisibility(View.VISIBLE);
				btn_share.setOnClickListener(this);
				btn_download.setVisibility(View.VISIBLE);
			}
		}
		// Used to hide the soft keyboard before the image picker opens and before a question is
		// sent.
		imm = (InputMethodManager) getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
		view = inflater.inflate(R.layout.fragment_course_info_3, container, false);
		lv_course_student = (ListView) getViewById(view, R.id.lv_course_student);
		rl_course_bottom = (RelativeLayout) getViewById(view, R.id.rl_course_bottom);
		btn_course_img = (ImageView) getViewById(view, R.id.btn_course_img);
		btn_course_img.setOnClickListener(this);
		edit_message = (EditText) getViewById(view, R.id.edit_message);
		Button btn_answer_send = (Button) getViewById(view, R.id.btn_answer_send);
		btn_answer_send.setOnClickListener(this);
		// Inflated without a parent because it becomes the list header; it holds the cover, the
		// rating row, the tabs and the visitor grid.
		final View headView = View.inflate(getActivity(), R.layout.fragment_course_info_headview, null);
        webview = (WebView)getViewById(view,R.id.coursereview_webView);
        webview_1 = (WebView)getViewById(view,R.id.coursereview_webView_1);
        tvExcerActivity = (TextView) getViewById(headView, R.id.tvExcerActivity);
        tvExcerActivity.setOnClickListener(this);
        // The header goes in before any adapter is set. No adapter is attached until mRadioButton1
        // is checked further down, which older ListView versions require.
        lv_course_student.addHeaderView(headView);
		footView = new FootView(getActivity());
		rl_course_page = (RelativeLayout) getViewById(headView, R.id.rl_course_page);
		mRadioButton1 = (CheckBox)getViewById(headView, R.id.btn1);
		mRadioButton2= (CheckBox)getViewById(headView, R.id.btn2);
		rl_course_grid_data = (RelativeLayout)getViewById(headView, R.id.rl_course_grid_data);
		rl_course_grid_data.setOnClickListener(this);
		rl_course_num = (RelativeLayout) getViewById(headView, R.id.rl_course_num);//展示用户个数的div
		rl_course_num.setOnClickListener(this);
		tv_visit_num = (TextView) getViewById(headView, R.id.tv_visit_num);//用户数量
		gv_course_grid = (MyGridView) getViewById(headView, R.id.gv_course_grid);//展示用户列表的GridView
		gv_course_grid.setOnItemClickListener(this);//用户列表gridView的itemclick事件
		course_visit_view = (View) getViewById(headView, R.id.course_visit_view);
		lv_course_student.setOnScrollListener(this);
		lv_course_student.setOnTouchListener(this);
		// The icon listener opens the profile of the user on the tapped row.
		questionAnswerAdapter = new QuestionAnswerAdapter(getActivity(),rl_course_page);
		questionAnswerAdapter.setIconClickListener(iconClickListener );
		courseDescAdapter = new CourseDescAdapter(getActivity());
		mRadioButton1.setOnCheckedChangeListener(this);
		mRadioButton2.setOnCheckedChangeListener(this);
		// The check listeners are registered first, so this call runs onCheckedChanged, which
		// attaches the question adapter and shows the input bar.
		mRadioButton1.setChecked(true);
		// The header width is only known after a layout pass, so the cover view is found, sized
		// and given a placeholder here rather than at inflation.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// Keeps the cover at a 770 by 388 aspect ratio; for example a measured
						// width of 1080 gives 388 × 1080 / 770 ≈ 544.2, stored as 544 pixels.
						float width = headView.findViewById(R.id.course_info_fl_top).getMeasuredWidth();
						float height = 388f * width / 770f;
						ivVideo = (ImageView) getViewById(headView,
								R.id.course_info_iv_video); 
						ivVideo.setOnClickListener(CourseInfoFragment3.this);
						// Chooses a placeholder by subject name (math, chemistry, physics);
						// composition, reading and every other subject share one image until the
						// real cover loads.
						if("数学".equals(subjectName))
							ivVideo.setImageResource(R.drawable.default_video_pic_math);
						else if("化学".equals(subjectName))
							ivVideo.setImageResource(R.drawable.default_video_pic_chymist);
						else if("物理".equals(subjectName))
							ivVideo.setImageResource(R.drawable.default_video_pic_physics); 
						else if("作文".equals(subjectName) || "阅读".equals(subjectName))
							ivVideo.setImageResource(R.drawable.default_video_pic_compotision); 
						else 
							ivVideo.setImageResource(R.drawable.default_video_pic_compotision);
						ivVideo.getLayoutParams().height = (int) height;
						ivVideo.getLayoutParams().width = (int) width;
					}
				});
		tvVideoName = (TextView)getViewById(headView, R.id.course_info_tv_video_name);//视频名字
		tvTeacher = (TextView)getViewById(headView, R.id.course_info_tv_teacher);//老师名字
		tvVideoTime = (TextView)getViewById(headView, R.id.course_info_tv_video_time);//视频时间
		tvRateCounts = (TextView)getViewById(headView, R.id.course_info_tv_rate_count);//视频评分个数
		rbRate = (RatingBar)getViewById(headView, R.id.course_info_rb_rate);//评分条
		LinearLayout ll_course_rate = (LinearLayout)getViewById(headView, R.id.ll_course_rate);
		ll_course_rate.setOnClickListener(this);
		if (isLandscape) {
			view.findViewById(R.id.course_info_ll_rignt).setOnClickListener(this);
			view.findViewById(R.id.course_info_ll_rignt).setSoundEffectsEnabled(false);
		}
		// On first creation no model is held, so it is fetched. If the view is rebuilt while this
		// instance keeps its model, the else branch redraws from it without a request.
		if(courseInfoModel == null){
			QGHttpRequest.getInstance().CourseInfoHttpRequest(getActivity(), courseId, mApp.uid, goodsId,new QGHttpHandler<CourseInfoModel>(
					getActivity(),container) {
				@Override
				public void onGetDataSuccess(CourseInfoModel data) {
					// Skips all view updates when the response arrives after onDestroy.
					if (!hasDestroy ) {
						courseInfoModel = data;
						// Practice values are copied into fields because goToDifferentActivities
						// may overwrite them from the local download record.
						practiceid = courseInfoModel.getPracticeid();
						practice_mode = courseInfoModel.getPractice_mode();
						practice_num = courseInfoModel.getPractice_num();
						crootId = courseInfoModel.getCroot_id();
						bookId = courseInfoModel.getBook_id();
						// Both helpers read courseInfoModel, so they must run after the assignment
						// above.
						showBuyStatus();
						initCourseVisitData();
						ArrayList<CourseInfoModel> courseInfoModelList = new ArrayList<CourseInfoModel>();
						courseInfoModelList.add(data);
						courseDescAdapter.setList(courseInfoModelList);
						// The cover view is created in the layout listener, so the null check
						// covers a load that completes before the first layout pass.
						ImageLoader.getInstance().loadImage(data.getImg(), new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										if (loadedImage != null	&& ivVideo != null) {
											ivVideo.setImageBitmap(loadedImage);
										}
									}
								});
						// The share button uses this bitmap; until the load completes, shareBitmap
						// stays null and share is called with null.
						ImageLoader.getInstance().loadImage(data.getSmall_share_img(), new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										shareBitmap = loadedImage;
									}
								});
						tvTitle.setText("");
						tvVideoName.setText(data.getName());
						tvTeacher.setText("视频讲师："+data.getTeacher_realname());
						tvVideoTime.setText("时长："+data.getReadable_duration());
						// The average score comes as a string and is parsed to a float for the
						// rating bar.
						rbRate.setRating(Float.valueOf(data.getAvg_score()));
						// Shows the raw count here, whereas the cached branch below wraps the
						// count in full-width parentheses with a suffix.
						tvRateCounts.setText(data.getNum());
						// Passing false makes any download record count, finished or not.
						if (hasDownload(false)) {
							ToastUtil.toastShort(getActivity(), "已缓存", Toast.LENGTH_SHORT);
						}
					}
				}
			});
		}else{
			showBuyStatus();
			ImageLoader.getInstance().loadImage(courseInfoModel.getImg(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null	&& ivVideo != null) {
						ivVideo.setImageBitmap(loadedImage);
					}
				}
			});
			tvVideoName.setText(courseInfoModel.getName());
			tvVideoTime.setText("时长："+courseInfoModel.getReadable_duration());
			rbRate.setRating(Float.valueOf(courseInfoModel.getAvg_score()));
			tvRateCounts.setText("（"+courseInfoModel.getNum()+"人评价）");
			if (hasDownload(false)) {
				ToastUtil.toastShort(getActivity(), "已缓存", Toast.LENGTH_SHORT);
			}
		}
		// The first page starts from question id "0" and shows a progress dialog inside the
		// container.
		getQuestionAnswerData("0",true,container);
		return view;
	}
	
	/**
	 * Only the status values "0" and "5", which elsewhere lead to the not-bought prompt, show the
	 * buy button; landscape or a missing model hides it.
	 */
	protected void showBuyStatus() {
		if(btn_buy != null){
			if(isLandscape || courseInfoModel== null){
				btn_buy.setVisibility(View.GONE);
			}else{
				if ("0".equals(courseInfoModel.getStatus()) || "5".equals(courseInfoModel.getStatus())) {
					btn_buy.setVisibility(View.VISIBLE);
				} else {
					btn_buy.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Made visible when the course has at least one visitor; this class never hides it again.
	 */
	private View course_visit_view;
	/**
	 * Fills the visitor row from the course model. For example usernum "25" is above 20, so the
	 * more-visitors entry is shown and the grid uses 9 columns; "12" hides that entry and uses 10
	 * columns.
	 */
	private void initCourseVisitData() {
		if(courseInfoModel != null){
			String usernum = courseInfoModel.getUsernum();
			tv_visit_num.setText("+"+usernum);
			ArrayList<CourseVisitModel> cousVisitModels = courseInfoModel.getUserlist();
			if(cousVisitModels != null && cousVisitModels.size() > 0){
				course_visit_view.setVisibility(View.VISIBLE);
			}
			int grid_numColumn;
			if(Integer.parseInt(usernum) > 20){
				rl_course_num.setVisibility(View.VISIBLE);
				grid_numColumn = 9;
			}else{
				rl_course_num.setVisibility(View.GONE);
				grid_numColumn = 10;
			}
			gv_course_grid.setNumColumns(grid_numColumn);
			CourseNumAdapter courseVisitAdapter = new CourseNumAdapter(getActivity(),usernum);
			courseVisitAdapter.setList(cousVisitModels);
			gv_course_grid.setAdapter(courseVisitAdapter);
		}
	}
	
	/**
	 * Requests one page of questions and answers that follow last_questionId. Results are appended
	 * to answerModelList, and the loading footer is removed when the request finishes.
	 */
	private void getQuestionAnswerData(String last_questionId,boolean isdialog, ViewGroup contains) {
		QGHttpRequest.getInstance().GetAnswerListRequest(getActivity(),
				courseId, last_questionId, pageSize + "",
				new QGHttpHandler<ArrayList<CourseAnswerModel>>(getActivity(),isdialog, contains) {
					@Override
					public void onGetDataSuccess(ArrayList<CourseAnswerModel> data) {
						if (null == data || "".equals(data)) {
							// An empty first page removes the divider and still hands the empty
							// list to the adapter so the empty state is drawn.
							if(answerModelList == null || answerModelList.size() == 0){
								lv_course_student.setDivider(null);//去掉分割线
								questionAnswerAdapter.setList(answerModelList);
							}
						} else {
							if(data.size() != 0){
								// Pages are appended in the order received, with no check for
								// repeated items.
								answerModelList.addAll(answerModelList.size(), data);
								questionAnswerAdapter.setList(answerModelList);
							}
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Removes the footer that onScrollStateChanged adds before asking for the
						// next page.
						lv_course_student.removeFooterView(footView);
					}
				});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is raised before the host is notified, so callbacks arriving afterwards see it.
		hasDestroy = true;
		if (viewDestroyViewListener != null) {
			viewDestroyViewListener.onFragmentDestroy();
		}
	}
	
	private FragmentStateListener viewDestroyViewListener;

	/**
	 * Implemented by a host activity that needs to know when this fragment is destroyed.
	 */
	public interface FragmentStateListener {
		public void onFragmentDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Only a host that implements the listener is stored; any other host leaves the field
			// null and is not notified.
			if (activity instanceof FragmentStateListener) {
				viewDestroyViewListener = (FragmentStateListener) activity;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Every click is ignored until the course model has loaded.
		if(courseInfoModel!= null){
			switch (v.getId()) {
			case R.id.course_info_iv_video:
			case R.id.course_info_ib_video:
				// Login is required; the login request code 2 makes onActivityResult refetch and
				// then replay goToPlay.
				if (StudentApplication.getInstance().islogin()) {
					goToPlay();
				} else {
					goToLogin(2);
				}
				break;
			case R.id.tvExcerActivity:
				// A practice count of "0" means there are no exercises, so a notice is shown
				// instead of opening practice.
				if ("0".equals(practice_num)) {
					QGAlertDialog dialog=new QGAlertDialog(getActivity());
					dialog.setTitle(R.string.app_name)
							.setMessage("该课程没有配套习题").setOkButton(R.string.button_iknow,
									new QGAlertDialog.OnClickListener() {
										public void OnClick() {
											dialog.dismissDialog();
										}
									}).show();
					return;
				}
				goToDifferentActivities();
				break; 
			case R.id.rl_course_num://点击查看更多
				Intent intent = new Intent(getActivity(), CourseVisitActivity.class);
				// The visitor total is parsed from the usernum string and passed as an int.
				intent.putExtra("totalnum", Integer.parseInt(courseInfoModel.getUsernum()));//查看人数总和
				intent.putExtra("cid", courseId);
				startActivityForNew(intent);
				break;
			// Offers the camera or the gallery; the camera result comes back with request code 3
			// and the gallery result with code 4.
			case R.id.btn_course_img:
				imm.hideSoftInputFromWindow(edit_message .getWindowToken(), 0); //强制隐藏键盘 
				AlertDialog.Builder builder;
		        // The device default light theme is requested on API levels above 10; older levels
		        // use the plain builder.
		        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
		            builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		        }else{
		            builder = new AlertDialog.Builder(getActivity());
		        }
		        builder.setTitle(R.string.msg_tip)
		        .setItems(R.array.chose_image,new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		            Intent intent;
		                switch (which) {  
		                case 0://拍照  
		                	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
								// mkdir creates only the last folder, so the parent DCIM folder
								// must already exist.
								PHOTO_DIR.mkdir();// 创建照片的存储目录  
								// The name comes from the current time, for example
								// IMG_yyyyMMdd_HHmmss.jpg; two shots within one second get the
								// same name.
								mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名  
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
								intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
								// onActivityResult handles an OK result with request code 3 by
								// uploading mCurrentPhotoFile.
								startActivityForResult(intent,3);  
		                	}else {
		                		ToastUtil.toastShort(getActivity(), "没有SD卡", Toast.LENGTH_SHORT);
							}
		                    break;  
		                case 1://从相册选择 
		                	intent = new Intent(  
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, 4);
		                	break;
		                case 3:
		                    dialog.dismiss();
		                    break;
		                }  
		            }  
		        });  
		        builder.create().show(); 
				break;
			case R.id.btn_answer_send:
				imm.hideSoftInputFromWindow(edit_message.getWindowToken(), 0); //强制隐藏键盘 
				if (!StudentApplication.getInstance().islogin()) {
					// Request code 9 makes onActivityResult try to post the question again after
					// login.
					goToLogin(9);
					return;
				}
				courseInfoQuestion();
				break;
			case R.id.ll_course_rate://评价按钮
				if (!StudentApplication.getInstance().islogin()) {
					// Request code 1 makes onActivityResult refetch and then reopen the rating
					// window.
					goToLogin(1);
					return;
				}
				rateCourse();
				break;
			case R.id.btn_buy:
				// Passing false uses request code 100, which refetches the course after purchase
				// without starting a download.
				buyCourse(false);
				break;
			case R.id.btn_share:
				LanvoraShare.shareApp(getActivity(), courseInfoModel,shareBitmap);
				break;
			case R.id.btn_download:
				downloadClick();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Works out practice mode, id and topic number before opening practice. Offline, a saved
	 * record supplies all three. Online, a saved mode of "1" is kept, otherwise the server mode is
	 * used; a first visit with a server mode writes a record, and the practice count is stored in
	 * every online case. Login and purchase status are then checked before
	 * ChallengeExercisesActivity is launched with PRACTICE_MODE.
	 */
	private void goToDifferentActivities() {
		TopicModel video = topicDownloadDao.findTopicWater(goodsId, courseId, practiceid,mApp.uid);
		if (!NetworkUtils.hasNetWork(getActivity())) {
			if (video != null) {
				practice_mode = video.getPracticemode();
				practiceid = video.getPracticeId();
				curTopicNum = video.getCurTopicNum();
			}
		}  else {
			if(video != null){
				String mode = video.getPracticemode();//如果练习题模式已经开启，那么重进的时候就不在重置
				// This reduces to checking for "1": a saved "1" is kept, while a saved "0" or an
				// empty value falls back to the server mode.
				if(!(mode == null || "".equals(mode))&&"1".equals(mode)){
					practice_mode = mode;
				}else{
					practice_mode = courseInfoModel.getPractice_mode();
				}
			}else {
				practice_mode = courseInfoModel.getPractice_mode();
				if(!(practice_mode == null || "".equals(practice_mode))){
					// Writes a new record only when none exists and the server gave a mode, using
					// the current curTopicNum, which is 1 unless changed earlier.
					topicDownloadDao.update(goodsId, courseId, practiceid, practice_mode, mApp.uid, curTopicNum);
				}
			}
			topicDownloadDao.updatePracticenum(goodsId, courseId, practiceid, practice_num, mApp.uid);
			// practiceid is refreshed from the server only after the record writes, so those
			// writes use the value held before this call.
			practiceid = courseInfoModel.getPracticeid();
		}
		if (StudentApplication.getInstance().islogin()) {
			if (!("".equals(courseInfoModel.getStatus()) || null == courseInfoModel)) {
				try {
					// Status "0" or "5" asks the user to buy and returns before practice is
					// launched.
					if ("0".equals(courseInfoModel.getStatus())||"5".equals(courseInfoModel.getStatus())) {
						new QGAlertDialog(getActivity(), 2)
								.setTitle("做题").setMessage(getString(R.string.not_bought_hint))
								.setOkButton(getString(R.string.str_btn_buy),new QGAlertDialog.OnClickListener() {
									public void OnClick() {
										buyCourse(false);
									}
								}).show();
						return;
					}
				} catch (Exception e) {
				}
				Intent it = new Intent(getActivity(),ChallengeExercisesActivity.class);
				it.putExtra("practice_mode", practice_mode);
				it.putExtra("practiceid", practiceid);
				it.putExtra("courseid", courseId);
				it.putExtra("goodsid", goodsId);
				it.putExtra("curTopicNum", curTopicNum);
				startActivityForResult(it, PRACTICE_MODE);
				animationForNew();
			}
		} else {
			// Request code 11 makes onActivityResult refetch the course with action -1, which
			// replays nothing.
			goToLogin(11);
		}
	}
	
	/**
	 * Opens the purchase page when logged in. Request code 101 makes the result refetch and
	 * continue to the download check, while 100 only refetches. Logged-out users go to login with
	 * code 10, which replays nothing.
	 */
	private void buyCourse(boolean isDownload) {
		if (StudentApplication.getInstance().islogin()) {
			int request_Code;
			if (isDownload) {
				request_Code = 101;// 购买完之后 进入详情页面，需要刷新，并开始下载
			} else {
				request_Code = 100;// 购买完之后 进入详情页面，需要刷新
			}
			String url = Utils.getBuyEditionUrl(goodsId,crootId,bookId);
			startActivityForResult(new Intent(getActivity(),WebViewActivity.class).putExtra("url", url),request_Code);
		} else {
			Intent intents = new Intent(getActivity(),LoginFirstActivity.class);
			startActivityForResult(intents, 10);
			animationForNew();
		}
	}
	
	/**
	 * An existing download record only produces a toast. A logged-out user is sent to login, with
	 * no result in landscape and with code 10 in portrait, and neither path resumes the download.
	 * Otherwise the network and purchase checks run once the model is loaded.
	 */
	private void downloadClick() {
		if (hasDownload(false)) {
			ToastUtil.toastShort(getActivity(), "已缓存", Toast.LENGTH_SHORT);
		} else {
			if (!StudentApplication.getInstance().islogin()) {
				if(isLandscape){
					Intent intent = new Intent(getActivity(),TransparentMainActivity.class);
					intent.putExtra("0", "1");
					startActivityForNew(intent);
				}else{
					startActivityForResult(new Intent(getActivity(),LoginFirstActivity.class), 10);
					animationForNew();
				}
				return;
			}
			if (!(courseInfoModel == null || "".equals(courseInfoModel))) {
				checkToNetWorkState();
			}
		}
	}
	
	/**
	 * Needs text or an uploaded image. The question is tagged with the last watched position
	 * stored for this course, and a missing value of -1 is sent as "0".
	 */
	private void courseInfoQuestion() {
		String answerContent = edit_message.getText().toString().trim();
		
		// 内容和图片均为空时提示输入
		if ((answerContent == null || "".equals(answerContent))
				&& answerImage == null) {
			ToastUtil.toastShort(getActivity(), "请输入内容...", Toast.LENGTH_SHORT);
			return;
		}
		int lastWatchedPosition = SpUtils.getFromLocal(getActivity(), "lastwatch", courseId,-1);
		if(lastWatchedPosition==-1){
			lastWatchedPosition=0;
		}
		QGHttpRequest.getInstance().CreateQuestion(getActivity(), courseId,
				goodsId, lastWatchedPosition+"",
				answerContent, answerImage, null,
				new QGHttpHandler<Object>(getActivity(),null) {
					// A successful post clears the text and the image and restores the camera
					// icon; the new question is not added to the list here.
					@Override
					public void onGetDataSuccess(Object data) {
						edit_message.setText("");
						answerImage = null;
						btn_course_img.setImageResource(android.R.drawable.ic_menu_camera);
						ToastUtil.toastShort(getActivity(), "很高兴收到你的提问，老师稍后会为你解答。", Toast.LENGTH_SHORT);
					}
				});
	}
	
	/**
	 * A paid course (is_free present and not "1") with status "0" or "5" offers purchase with
	 * request code 101, so download continues after buying. For example is_free "0" with status
	 * "5" shows this dialog, while is_free "1" with status "0" passes through and later gets the
	 * unbought notice in checkToDownload. Otherwise Wi-Fi downloads directly, mobile data asks
	 * first, and no network shows a toast.
	 */
	private void checkToNetWorkState() {
		if (!StringUtils.isEmpty(courseInfoModel.getIs_free())
				&& !courseInfoModel.getIs_free().equals("1")
				&& !StringUtils.isEmpty(courseInfoModel.getStatus())
				&& (courseInfoModel.getStatus().equals("0")|| courseInfoModel.getStatus().equals("5"))) {// 课程对当前用户无效
			new QGAlertDialog(getActivity())
					.setTitle(R.string.download_title)
					.setMessage(R.string.msg_unbought_cant_down)
					.setOkButton(R.string.str_btn_buy,new QGAlertDialog.OnClickListener() {
								public void OnClick() {
									String url = Utils.getBuyEditionUrl(goodsId,crootId,bookId);
									startActivityForResult(new Intent(getActivity(),WebViewActivity.class).putExtra("url", url),101);
								}
							}).show();
		} else {
			if (NetworkUtils.isWifi(getActivity())) {
				checkToDownload();
			} else if (NetworkUtils.isMobile(getActivity())) {
				new QGAlertDialog(getActivity()).setTitle(R.string.msg_tip)
						.setMessage(R.string.msg_network_confirm)
						.setCancelButton(R.string.button_cancel, null)
						.setOkButton(R.string.ok_tip,
								new QGAlertDialog.OnClickListener() {
									public void OnClick() {
										checkToDownload();
									}
								}).show();
			} else {
				ToastUtil.toastShort(getActivity(), getActivity().getResources().getString(R.string.msg_no_network), Toast.LENGTH_SHORT);
			}
		}
	}
	
	QGAlertDialog.OnClickListener QGdialogListener = new QGAlertDialog.OnClickListener() {
		public void OnClick() {
			buyCourse(false);
		}
	};

	/**
	 * Maps the course status to an action: "2" downloads at once, "1" or "4" asks before
	 * downloading, and "3", "0" and "5" each show a notice only. Any other non-empty value does
	 * nothing.
	 */
	private void checkToDownload() {
		if (courseInfoModel != null && !"".equals(courseInfoModel.getStatus()) && courseInfoModel.getStatus() != null) {
			if ("2".equals(courseInfoModel.getStatus())) {
				downloadVideo();
			} else if ("1".equals(courseInfoModel.getStatus())|| "4".equals(courseInfoModel.getStatus())) {
				new QGAlertDialog(getActivity())
						.setTitle(R.string.download_title)
						.setMessage(R.string.msg_free_to_download)
						.setOkButton(R.string.button_continue_download,new QGAlertDialog.OnClickListener() {
									public void OnClick() {
										downloadVideo();
									}
								}).show();
			} else if ("3".equals(courseInfoModel.getStatus())) {
				new QGAlertDialog(getActivity())
						.setTitle(R.string.download_title)
						.setMessage(R.string.msg_limite_cant_down)
						.setOkButton(R.string.button_iknow, null).show();
			} else if ("0".equals(courseInfoModel.getStatus())) {
				new QGAlertDialog(getActivity())
						.setTitle(R.string.download_title)
						.setMessage(R.string.msg_unbought_cant_down)
						.setOkButton(R.string.button_iknow, null).show();
			} else if ("5".equals(courseInfoModel.getStatus())) {
				new QGAlertDialog(getActivity())
						.setTitle(R.string.download_title)
						.setMessage(R.string.msg_out_date_do_download)
						.setOkButton(R.string.button_iknow, null).show();
			}
		}
	}
	
	/**
	 * Loads the practice page into webview, whose cache settings keep it in the app cache, then
	 * queues the video download.
	 */
	private void downloadVideo() {
		initWebView();
		downloadJustVideo();
	}
	
	/**
	 * Queues the course video for the current user in a folder named after the user id under
	 * external storage.
	 */
	private void downloadJustVideo() {
		String uid = mApp.uid;
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"QGDownLoad"+File.separator+ uid);
		if (!file.exists()) {
			file.mkdirs();
		}
		String videoId = courseInfoModel.getVideo_id();
		String videoname = courseInfoModel.getName();
		String videoLen = courseInfoModel.getReadable_duration();
		String difficulty = courseInfoModel.getDifficulty();
		String expiryDate = courseInfoModel.getExpiry_date();
		String subject_id = courseInfoModel.getSubject_id();
		String cid = courseInfoModel.getCid();
		String isFree = courseInfoModel.getStatus();
		// The length of the MD5 string of the expiry date is stored with the download; goToPlay
		// later passes the value read back from the record as "videooffset".
		int datelen = Md5Utils.MD5(expiryDate).getBytes().length;
		ArrayList<VideoModel> videoList = courseInfoModel.getVideo_playlist();
		// A missing playlist ends the method before anything is queued.
		if (videoList == null || "".equals(videoList)) {
			return;
		}
		String s = null;
		// The "ishigh" preference picks the last playlist entry, otherwise the first; for a
		// playlist of three entries that is index 2 or index 0.
		boolean high_quality = SpUtils.getFromLocal(getActivity(), "pref_app", "ishigh", false);
		if (high_quality) {
			s = videoList.get(videoList.size() - 1).getMain_url();// 视频最高质量的地址
		} else {
			s = videoList.get(0).getMain_url();
		}

		DownLoadBean video = new DownLoadBean(uid, videoId,goodsId, cid, subject_id, gradeName,subjectName, videoname, s, difficulty, videoLen,
				expiryDate, datelen, isFree, file.getAbsolutePath(), 0L, -1L,
				2, "mp4");
		DownLoadClientImpl.getInstance().down(video);
	}

	/**
	 * Landscape routes login through TransparentMainActivity with the extra "0" set to "1". The
	 * request code decides what onActivityResult replays after an OK result.
	 */
	private void goToLogin(int requestcode) {
		Intent intent = new Intent();
		if(isLandscape){
			intent.setClass(getActivity(), TransparentMainActivity.class);
			intent.putExtra("0","1");
		}else{
			intent.setClass(getActivity(), LoginFirstActivity.class);
		}
		startActivityForResult(intent,requestcode);
		animationForNew();
	}

	/**
	 * Rating is refused while is_half is "0"; a result carrying "ishalf" sets it to "1". The
	 * current score defaults to 0 when it cannot be parsed. The cast requires the host to be a
	 * LessonActivity.
	 */
	private void rateCourse() {
		if ("0".equals(courseInfoModel.getIs_half())) {
			new QGAlertDialog(getActivity()).setTitle("课程评价")
					.setMessage(R.string.msg_not_enough_to_rate)
					.setOkButton(R.string.button_iknow, null).show();
			return;
		}
		int score = 0;
		try {
			score = Integer.valueOf(courseInfoModel.getMy_score());
		} catch (Exception e) {
			e.printStackTrace();
		}
		((LessonActivity) getActivity()).showRatingWindow(score,
				new LessonActivity.OnRatedListener() {
					@Override
					public void onRated(int index) {
						// The window reports a zero-based index, so the third choice (index 2) is
						// sent as score "3".
						QGHttpRequest.getInstance().CourseMarkHttpRequest(
								getActivity(), courseInfoModel.getVideo_id(),
								Integer.toString(index + 1),
								courseInfoModel.getCid(),
								courseInfoModel.getSubject_id(),
								new QGHttpHandler<ScoreModel>(getActivity()) {
									@Override
									public void onGetDataSuccess(
											ScoreModel data) {
										if (data != null	&& courseInfoModel != null) {
											courseInfoModel.setMy_score(data.getMy_score());
											tvRateCounts.setText(courseInfoModel.getNum());
										}
										// The response may arrive after the fragment has detached,
										// so the toast needs an attached activity.
										if (getActivity() != null) {
											Toast.makeText(
													getActivity(),
													getResources()
															.getString(
																	R.string.msg_rate_success),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				});
	}

	/**
	 * Status "0" or "5" leads to a purchase prompt instead of playback. Otherwise the server is
	 * told playback started, the response being ignored, and the player is opened with either the
	 * local file of a finished download or the streaming playlists, plus the course extras.
	 */
	private void goToPlay() {
		if (!("".equals(courseInfoModel.getStatus()) || null == courseInfoModel)) {
			try {
				if ("0".equals(courseInfoModel.getStatus())|| "5".equals(courseInfoModel.getStatus())) {
					new QGAlertDialog(getActivity(), 2)
							.setTitle("观看课程").setMessage(getString(R.string.not_bought_hint))
							.setOkButton(getString(R.string.str_btn_buy),new QGAlertDialog.OnClickListener() {
										public void OnClick() {
											buyCourse(false);
										}
									}).show();
					return;
				}
			} catch (Exception e) {
			}
			QGHttpRequest.getInstance().VideoStartHttpRequest(getActivity(), courseId,new QGHttpHandler<Object>(null, false) {
						@Override
						public void onGetDataSuccess(Object data) {
						}
					});
			Intent intent = new Intent();
			intent.putExtra("practice_mode", courseInfoModel.getPractice_mode());
			intent.putExtra("practiceid", courseInfoModel.getPracticeid());
			intent.setClass(getActivity(), VideoPlayerActivity.class);
			if (hasDownload(true)) {
				// hasDownload(true) succeeded just above, so a record exists for this course and
				// user.
				DownLoadBean video = DownLoadClientImpl.getInstance().queryVideoByCid(courseId,mApp.uid);
				intent.putExtra("videouri", video.getRealPath());
				intent.putExtra("videooffset", video.getDateLen());
			} else {
				ArrayList<String> list = new ArrayList<String>();
				if (courseInfoModel == null) {
					return;
				}
				// Each list holds the main address followed by three backup addresses; standard
				// quality comes from the first playlist entry.
				if (courseInfoModel.getVideo_playlist() != null && courseInfoModel.getVideo_playlist().size() > 0) {
					list.add(courseInfoModel.getVideo_playlist().get(0).getMain_url());//standardDefinition 标清 列表 
					list.add(courseInfoModel.getVideo_playlist().get(0).getBackup_url_1());
					list.add(courseInfoModel.getVideo_playlist().get(0).getBackup_url_2());
					list.add(courseInfoModel.getVideo_playlist().get(0).getBackup_url_3());
					intent.putStringArrayListExtra("videourilist", list);
					ArrayList<String> list_high = new ArrayList<String>();
					// High quality comes from the last entry; with a single-entry playlist both
					// lists hold the same addresses.
					VideoModel high = courseInfoModel.getVideo_playlist().get(courseInfoModel.getVideo_playlist().size() - 1);
					list_high.add(high.getMain_url());//height_definition 高清列表 
					list_high.add(high.getBackup_url_1());
					list_high.add(high.getBackup_url_2());
					list_high.add(high.getBackup_url_3());
					intent.putStringArrayListExtra("videourilisthigh", list_high);
				}
			}

			intent.putExtra("goodsid", goodsId);
			intent.putExtra("subjectid", courseInfoModel.getSubject_id());
			intent.putExtra("courseid", courseInfoModel.getCid());
			intent.putExtra("gradename",  gradeName);
			intent.putExtra("subjectname",subjectName);
			intent.putExtra("coursename",courseInfoModel.getName());
			intent.putExtra("coursestatus", courseInfoModel.getStatus());
			intent.putExtra("videoid", courseInfoModel.getVideo_id());
			intent.putExtra("videolen", courseInfoModel.getReadable_duration());
			intent.putExtra("difficulty", courseInfoModel.getDifficulty());
			intent.putExtra("expirydate", courseInfoModel.getExpiry_date());
			intent.putExtra("practice_num",practice_num);
			// A result code 2 from the player is handled by the extras branch of onActivityResult.
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * Shares the user's invite key and text, and does nothing until a user model is available.
	 */
	private void inviteFriend() {
		if(mApp != null && mApp.userModel != null){
			LanvoraShare.visitfriends(getActivity(), mApp.userModel.getInviteKey(),mApp.userModel.getInviteFriendsContent());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugUtils.error("====requestCode===="+requestCode);
		// -1 is the platform's RESULT_OK. Request codes 1, 2, 11 and 10 refresh login-dependent
		// state through Utils; 100, 101, 1, 2 and 11 also refetch the course and replay an action.
		if (resultCode == -1) {
			if (requestCode == 101) {// 购买完之后 进入详情页面，需要刷新，并开始下载
				refreshCourseInfo(1);

			} else if (requestCode == 100) {// 购买完之后 进入详情页面，需要刷新,不下载
				refreshCourseInfo(0);
			}else if (requestCode == 1) {// 点击评价 
				Utils.JudgeIfSendRequest(getActivity(), mApp);
				refreshCourseInfo(2);
			}else if (requestCode == 2) {// 点击视频 
				Utils.JudgeIfSendRequest(getActivity(), mApp);
				refreshCourseInfo(3);
			}else if (requestCode == 11) {// 点击做题 
				Utils.JudgeIfSendRequest(getActivity(), mApp);
				refreshCourseInfo(-1);
			}else if (requestCode == 3) {// 拍照返回
				// Uploads the file named when the camera was launched.
				uploadImage(mCurrentPhotoFile.getPath());
			} else if (requestCode == 4) { 
				// Resolves the gallery content URI to a file path through the DATA column; a null
				// intent, URI or cursor ends in the NullPointerException catch and nothing is
				// uploaded.
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn,null, null, null);
					String filePath = null;
					try {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							if (columnIndex >= 0) {
								filePath = cursor.getString(columnIndex);
							}
						}
					} finally {
						cursor.close();
					}
					if (filePath != null){
						uploadImage(filePath);
					}
				} catch (NullPointerException e) {
				}
			}else if (requestCode == 9) { // 提问
				Utils.JudgeIfSendRequest(getActivity(), mApp);
				courseInfoQuestion();
			}else if (requestCode == 10) {// 登录成功
				Utils.JudgeIfSendRequest(getActivity(), mApp);
			}
		}else if(resultCode == 2 && data != null){
			if(data.hasExtra("hasdownload")){
				ToastUtil.toastShort(getActivity(), "已缓存", Toast.LENGTH_SHORT);
			}
			if(data.hasExtra("coursescore")){
				if(courseInfoModel != null){
					int score = data.getIntExtra("coursescore", 0);
					courseInfoModel.setMy_score(Integer.toString(score));
				}
				needRefresh = true;
			}
			if(data.hasExtra("ishalf")){
				if(courseInfoModel != null){
					courseInfoModel.setIs_half("1");
				}
				needRefresh = true;
			}
			if(data.hasExtra("needRefresh")){
				needRefresh = true;
			}
			if(needRefresh){
				refreshCourseInfo(0);
			}
		}else if(resultCode == PRACTICE_MODE && data != null){
			// The practice screen reports its mode back; a non-null mode is stored in the model
			// before the refetch.
			practice_mode = data.getStringExtra("practice_mode");
			if(courseInfoModel != null && practice_mode != null){
				courseInfoModel.setPractice_mode(practice_mode);
				refreshCourseInfo(0);
			}
		}
	}

	/**
	 * Refetches the course and then runs refreshData whether the request succeeds or fails.
	 * actionCode exists because the statusCode parameter of onFailure, the HTTP status, hides the
	 * outer one. Only practiceid and the buy button are refreshed; the header texts are left as
	 * they were.
	 */
	private void refreshCourseInfo(final int statusCode) {
		final int actionCode = statusCode;
		QGHttpRequest.getInstance().CourseInfoHttpRequest(getActivity(),courseId, mApp.uid, goodsId,new QGHttpHandler<CourseInfoModel>(getActivity()) {
			@Override
			public void onGetDataSuccess(CourseInfoModel data) {
				if (data != null) {
					courseInfoModel = data;
					practiceid = courseInfoModel.getPracticeid();
					showBuyStatus();
				}
				refreshData(statusCode);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				refreshData(actionCode);
			}
		},true);
	}
	
	/**
	 * Replays the action interrupted by login or purchase: 1 is the download check, 2 rating and 3
	 * playback; 0 and -1 do nothing.
	 */
	protected void refreshData(final int statusCode) {
		switch (statusCode) {
		case 1:
			checkToDownload();
			break;
		case 2:
			rateCourse();
			break;
		case 3:
			goToPlay();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Compresses the chosen image and uploads a fixed temp.jpeg under external storage rather than
	 * filepath itself, so it depends on compressImage having written that file. A successful
	 * upload stores the returned source and shows the file on the picker button.
	 */
	private void uploadImage(String filepath){
		if(Utils.compressImage(filepath)){
			File file = new File(Environment.getExternalStorageDirectory()+"/lanvora/temp.jpeg");
			try {
				QGHttpRequest.getInstance().CreateQuestionUploadPic(
						getActivity(),
						file,new QGHttpHandlerOld<CoursePicModel>(getActivity(),null) {
							@Override
							public void onGetDataSuccess(CoursePicModel data) {
								answerImage = data.getSource();
								btn_course_img.setImageURI(Uri.fromFile(file));
							}
						});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * With false, any download record counts; with true, only one whose start and end positions
	 * are equal counts as finished, for example 5000 and 5000. Requires courseInfoModel to be
	 * loaded.
	 */
	private boolean hasDownload(boolean isComplete) {
		boolean flag = false;
		DownLoadBean video = DownLoadClientImpl.getInstance().queryVideoByCid(courseInfoModel.getCid(),mApp.uid);
		if (video != null) {
			if (isComplete) {
				if (video.getStartPos() == video.getEndPos()) {
					flag = true;
				}
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text; the rest is local time, giving names such as
		// IMG_yyyyMMdd_HHmmss.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Flings that are mostly vertical are ignored: with velocityX -1500, a velocityY of 600
		// exceeds 500 and is ignored, while 400 goes on to switch tabs.
		if (Math.abs(velocityY) > Math.abs(velocityX)/3){
			return false;
		}
		// 向左滑动
		if (velocityX < -1000) {
			mRadioButton2.setChecked(true);
			mRadioButton1.setChecked(false);
			return true;
		}
		// 向右滑动
		if (velocityX > 1000) {
			mRadioButton1.setChecked(true);
			mRadioButton2.setChecked(false);
			return true;
		}
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result, so the list consumes the touch only when onFling switched
		// tabs.
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		// When the list rests on its last row and the question tab is active, a footer is shown
		// and the next page is requested.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 静止
			if (lv_course_student.getLastVisiblePosition() == (lv_course_student.getCount() - 1)) {
				if (mRadioButton1.isChecked()) {
					if ((null != answerModelList)&& (answerModelList.size() > 0)) {
						// The footer is added only when it is not already shown;
						// getQuestionAnswerData removes it in onFinish.
						if(!footView.isShown()){
							lv_course_student.addFooterView(footView);
						}
						// 以最后一条提问的id作为下一页的起点
						for (int i = answerModelList.size() - 1; i > -1; i--) {
							CourseAnswerModel courseAnswerModel = answerModelList.get(i);
							if (null != courseAnswerModel	&& !"".equals(courseAnswerModel)) {
								String type = courseAnswerModel.getType();
								if (null != type && "question".equals(type)) {
									getQuestionAnswerData(courseAnswerModel.getId(),false, null);
									break;
								}
							}
						}
					}
				}
			}
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Position 0 is the header, so swipe tab switching stays active only while the header or
		// the first row is at the top.
		if(firstVisibleItem > 1){
			lv_course_student.setOnTouchListener(null);
		}else {
			lv_course_student.setOnTouchListener(this);
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The two check boxes act as a radio pair; unchecking the other box runs this method again
		// with isChecked false, which does nothing.
		if(buttonView == mRadioButton1){
			if(isChecked){
				mRadioButton2.setChecked(false);
				mRadioButton1.setTextColor(getResources().getColor(R.color.white));
				mRadioButton2.setTextColor(getResources().getColor(R.color.visit_num_color));
				// The question tab shows the input bar and the visitor grid; the description tab
				// hides both and removes the loading footer.
				rl_course_bottom.setVisibility(View.VISIBLE);
				rl_course_grid_data.setVisibility(View.VISIBLE);
				// The divider is dropped only when returning from the description tab with no
				// questions loaded.
				if(isCourseChecked&&answerModelList.size()==0){
					lv_course_student.setDivider(null);
				}else {
					lv_course_student.setDivider(getResources().getDrawable(R.drawable.line_divider));
				}
				lv_course_student.setAdapter(questionAnswerAdapter);
			}
		}else if(buttonView == mRadioButton2){
			if(isChecked){
				mRadioButton1.setChecked(false);
				isCourseChecked = true;
				mRadioButton1.setTextColor(getResources().getColor(R.color.visit_num_color));
				mRadioButton2.setTextColor(getResources().getColor(R.color.white));
				rl_course_bottom.setVisibility(View.GONE);
				rl_course_grid_data.setVisibility(View.GONE);
				lv_course_student.setDivider(null);
				lv_course_student.setAdapter(courseDescAdapter);
				lv_course_student.removeFooterView(footView);
			}
		}
	}
	
	private View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row position is read from the view tag and used directly as an index into
			// answerModelList.
			int position = (Integer) v.getTag();
			if(answerModelList !=null || answerModelList.size()>0) {
				CourseAnswerModel answerModel = answerModelList.get(position);
				Intent intent = new Intent(getActivity(),UserInfoCenterActivity.class);
				intent.putExtra("uid", answerModel.getUid());
				startActivityForNew(intent);
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes the course's visitor list to open that user's profile.
		if(!(courseInfoModel==null || "".equals(courseInfoModel))){
			tvTitle.setText("");
			ArrayList<CourseVisitModel> cousVisitModels = courseInfoModel.getUserlist();
			if(cousVisitModels != null && cousVisitModels.size() > 0){
				CourseVisitModel cousVisitModel = cousVisitModels.get(position);
				Intent intent = new Intent(getActivity(),UserInfoCenterActivity.class);
				intent.putExtra("uid", cousVisitModel.getUid());
				startActivityForNew(intent);
			}
		}
	}
	
	
	/**
	 * Loads the practice page for the current practice, course and goods ids. Cache-first loading,
	 * DOM storage, a database and an app cache of 8 MB (1024 × 1024 × 8 = 8,388,608 bytes) are
	 * enabled under files/webcache.
	 */
	@SuppressLint({ "JavascriptInterface", "NewApi" })
	public void initWebView() {
		final String topicurl = "http://www.edu-app.example/mobileStudent/practice?practiceid="
					+ practiceid +"&courseid="+ courseId +"&goodsid="+ goodsId;
		webview.getSettings().setJavaScriptEnabled(true);  
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		cacheDirPath = getActivity().getFilesDir().getAbsolutePath()+ "/webcache";
		webview.getSettings().setDatabasePath(cacheDirPath);
		webview.getSettings().setAppCachePath(cacheDirPath);
		webview.getSettings().setAllowFileAccess(true);  
		webview.getSettings().setAppCacheEnabled(true);  
		webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		webview.getSettings().setAllowContentAccess(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Full progress can be reported more than once; the find check lets only the first
				// report write a practice record into the same store that goToDifferentActivities
				// reads.
				if (newProgress == 100) {// 加载完之后，数据库中不存在就记录下来
					if (!topicDownloadDao.find(goodsId, courseId,practiceid,mApp.uid)) {
						TopicModel e = new TopicModel();
						e.setPracticemode(practice_mode);
						e.setGoodsId(goodsId);
						e.setCourseId(courseId);
						e.setPracticeId(practiceid);
						e.setUid(mApp.uid);
						e.setUrl(topicurl);
						e.setPracticenum(practice_num);
						topicDownloadDao.addTopicWater(e);// 存放学习的进度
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
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		webview.getSettings().setLightTouchEnabled(false);
		webview.getSettings().setBlockNetworkImage(false);
		// Cookies are copied before loadUrl so the first request carries the login session.
		synCookies(getActivity(),topicurl);
		webview.loadUrl(topicurl); 
	}
	
	/**
	 * Sets up webview_1 with the same settings as initWebView, without the progress record, and
	 * loads the score description page.
	 */
	@SuppressLint({ "JavascriptInterface", "NewApi" })
	public void initWebViewJIFEN() {
		webview_1.getSettings().setJavaScriptEnabled(true);  
		webview_1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		        webview_1.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview_1.getSettings().setDomStorageEnabled(true);
		webview_1.getSettings().setDatabaseEnabled(true);
		webview_1.getSettings().setDatabasePath(cacheDirPath);
		webview_1.getSettings().setAppCachePath(cacheDirPath);
		webview_1.getSettings().setAllowFileAccess(true);  
		webview_1.getSettings().setAppCacheEnabled(true);  
		webview_1.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		webview_1.getSettings().setAllowContentAccess(true);
		webview_1.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});
		
		webview_1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		webview_1.getSettings().setLightTouchEnabled(false);
		webview_1.getSettings().setBlockNetworkImage(false);
		synCookies(getActivity(),"http://www.edu-app.example/mobileStudent/scoreDesc");
		webview_1.loadUrl("http://www.edu-app.example/mobileStudent/scoreDesc");
	}
	
	/**
	 * Tied to the looper of the thread that creates the fragment; message 0 loads the score page
	 * into webview_1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {  
			case 0:
				initWebViewJIFEN();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * When logged in, each stored cookie is written for the url as name=value with a fixed domain,
	 * so a cookie sid=abc becomes "sid=abc; Domain=...". When logged out, every WebView cookie is
	 * removed.
	 */
	public static void synCookies(Context context, String url) {
		if(StudentApplication.getInstance().islogin()){
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			List<Cookie> cookies = StudentApplication.getInstance().getCookie();
			for (int i = 0; i < cookies.size(); i++) {
				cookieManager.setCookie(url, cookies.get(i).getName()
						+ "=" + cookies.get(i).getValue()+ "; Domain=.edu-app.example; ");
			}
		}else{
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		}
	}
}
