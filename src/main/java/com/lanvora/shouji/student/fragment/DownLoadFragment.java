/*
 * Shows the offline-download list: when the user is logged in at creation it inflates a list
 * backed by DownLoadAdapter2 over the DownLoadClientImpl singleton, plus a bar and a text showing
 * used and free external storage. While resumed or visible the fragment registers itself as a
 * DownLoadObserver, and each notifyData callback finds the on-screen row of the changed
 * DownLoadBean and redraws it by status code. Clicks on a row's control pause or start a download,
 * item clicks play, retry or warn about expired files, and long clicks confirm a delete that runs
 * through MyHandler into DownLoadClientImpl.cancel. If the user is not logged in at creation it
 * asks MainActivity to log in and returns no view.
 */
package com.lanvora.shouji.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.VideoPlayerActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.http.download.adapter.DownLoadAdapter2;
import com.lanvora.shouji.student.http.download.adapter.DownLoadItemViewHolder;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.http.download.observer.DownLoadObserver;
import com.lanvora.shouji.student.utils.ToastUtil;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.QGAlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import shouji.gexing.framework.utils.NetworkUtils;

/**
 * 我的-->离线下载页面
*/
public class DownLoadFragment extends BaseFragment implements
		DownLoadObserver<DownLoadBean>,View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	/**
	 * List of download rows; its adapter is created once in doInitListView, and its visible
	 * children carry DownLoadItemViewHolder tags that getDownloadHolder searches.
	 */
	private ListView mListView;
	/**
	 * Inflated once and kept across onCreateView calls so the views and adapter survive when the
	 * fragment's view is rebuilt.
	 */
	private View mainView;
	private LinearLayout ll_download_login;
	private Button btn_download_login;
	/**
	 * Local list that only the status 6 branch of notifyData removes from; the adapter reads its
	 * rows from DownLoadClientImpl instead.
	 */
	private List<DownLoadBean> mList;
	private TextView tv_download_state;
	private DownLoadAdapter2 mAdapter;
	private TextView tv_free_block;	//SD卡空间
	private TextView tv_block_size;	//SD卡空间
	/**
	 * Kept by the scroll listener in initView; while false, status 1 progress callbacks skip
	 * redrawing rows.
	 */
	private boolean isIdle = true;			//是否空闲
	/**
	 * Runs confirmed deletes from onItemLongClick, receiving the list position as the message's
	 * what value.
	 */
	private final MyHandler mHandler = new MyHandler(this);	//刷新界面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not logged in: MainActivity is asked to log in with code 10, and noLogin makes
		// onCreateView return null.
		if (!StudentApplication.getInstance().islogin()) {
			((MainActivity) getActivity())
					.needLogin(10);
			noLogin = true;
		}
	}

	/**
	 * Set only in onCreate; it is read in onCreateView, which runs after onCreate, so it is always
	 * set before it is checked.
	 */
	private boolean noLogin = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if(!noLogin){
			// The first call inflates and wires the views; later calls reuse mainView, which must
			// first be removed from its old parent, because Android refuses to add a view that
			// already has one.
			if (mainView == null) {
				mainView = inflater.inflate(R.layout.fragment_download, null);
				initView();
			} else {
				ViewGroup root = (ViewGroup) mainView.getParent();
				if (root != null) {
					root.removeView(mainView);
				}
			}
			// Runs on every creation so the adapter exists before onResume calls isHasDownLoad and
			// registers the observer.
			doInitListView();
			view =  mainView;
		}
		return view;
	}

	private void initView() {
		// Any exception in this block, such as a zero total size in the division below, is
		// swallowed and leaves the later views unset.
		try{
			ll_download_login = getViewById(mainView, R.id.ll_download_login);
			btn_download_login = getViewById(mainView, R.id.btn_download_login);
			btn_download_login.setOnClickListener(this);
			//登录提示
			tv_download_state = getViewById(mainView, R.id.tv_download_state);
			tv_free_block = getViewById(mainView, R.id.tv_free_block);
			tv_block_size = getViewById(mainView, R.id.tv_block_size);
			//下载列表
			mListView = getViewById(mainView, R.id.listView);
			mList = new ArrayList<DownLoadBean>();
			mListView.setOnItemClickListener(this);
			mListView.setOnItemLongClickListener(this);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Only the idle state counts as idle, so both dragging and flinging turn live
					// progress updates off.
					isIdle = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			});
			
			long alSize = getAllSize(); 
			long maSize = getAvailaleSize(); 
			int sdWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			// Width of the used-space bar in pixels, scaled from used over total. Example: total
			// 32 GB, free 8 GB and a screen 1080 px wide give 24/32 × 1080 = 810 px; the multiply
			// happens before the divide in long arithmetic, so the fraction is not lost to integer
			// division.
			int fillBl = (int)((alSize - maSize) * sdWidth /alSize);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fillBl, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			tv_free_block.setLayoutParams(lp);
			tv_block_size.setText("占用空间" + sizeDisp(alSize - maSize) +",可用空间" + sizeDisp(maSize));
		}catch(Exception e){
		}
	}

	public void onResume() {
		super.onResume();
		
		// Checked before registering so the list or the empty prompt is correct before any
		// callback arrives.
		isHasDownLoad();
		// Paired with unregisterObserver in onPause, so callbacks only arrive while the fragment
		// is resumed.
		DownLoadClientImpl.getInstance().registerObserver(DownLoadFragment.this);
	}
	
	public void doInitListView() {
		// The adapter is given the client and this fragment as its click listener, so row controls
		// route to onClick below.
		if (mAdapter == null) {					
			mAdapter = new DownLoadAdapter2(getActivity(), DownLoadClientImpl.getInstance(), this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 判断是否有下载任务
	 */
	private void isHasDownLoad(){
		StudentApplication mApp = StudentApplication.getInstance();
		// Nothing changes when logged out; the login prompt from the layout stays as inflated.
		if(mApp.islogin()){
			DownLoadClientImpl mCilent = DownLoadClientImpl.getInstance();
			int count = mCilent.getCount(mApp.uid);
			// No downloads for this uid: the prompt area is reused to show the empty-list text,
			// with the login button hidden but still taking up its space.
			if(count<=0){
				ll_download_login.setVisibility(View.VISIBLE);
				btn_download_login.setVisibility(View.INVISIBLE); //设置按钮不可见
				tv_download_state.setText("暂无离线课程");
				mListView.setVisibility(View.GONE);
			}else{
				ll_download_login.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void notifyData(DownLoadBean video) {
		// Null when the bean's row is scrolled off screen, in which case nothing is redrawn and no
		// refresh is made.
		DownLoadItemViewHolder holder = getDownloadHolder(video);				
		boolean isNew = false;
		if (holder != null) {
			switch (video.getStatus()) {
			case 1: // 下载进度中
				// Progress ticks are frequent, so they are only drawn when the list is not
				// scrolling; they never trigger a full refresh.
				if (isIdle) { // 空闲情况下 才更新界面
					isNew = false;
					// Percent downloaded from current over end position. Example: 512 of 2048
					// bytes gives 0.25 × 100 = 25; an end position of zero or less forces 0, and a
					// negative result is clamped to 0.
					int i = (int) ((float) video.getCurPos()
							/ video.getEndPos() * 100);
					if (video.getEndPos() <= 0) {
						i = (int) (((float) 0 / 1) * 100);
					}
					if (i <= 0) {
						i = 0;
					}
					holder.course_tv_process.setText("已下载    " + i + "%");// 下载部分
					holder.rl_download.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(i);
					holder.progressBar.setCricleProgressColor(getActivity().getResources()
							.getColor(R.color.pb_progress_bg));
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.iv_download_stop.setVisibility(View.GONE);
					holder.course_tv_process.setVisibility(View.VISIBLE);
					holder.course_tv_status.setBackgroundResource(R.drawable.download_item_down);
					holder.course_tv_status.setVisibility(View.GONE);
					holder.divider_line.setVisibility(View.VISIBLE);
				}
				break;
			case 2: // 连接
				holder.course_ll_msg.setVisibility(View.GONE); //隐藏
				holder.course_tv_process.setVisibility(View.VISIBLE);
				holder.course_tv_process.setText("正在连接网络");
				int i = (int) ((float) video.getCurPos()
						/ video.getEndPos() * 100);
				if (video.getEndPos() <= 0) {
					i = (int) (((float) 0 / 1) * 100);
				}
				if (i <= 0) {
					i = 0;
				}
				holder.rl_download.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(i);
				holder.progressBar.setCricleProgressColor(getActivity().getResources()
						.getColor(R.color.pb_progress_bg));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.iv_download_stop.setVisibility(View.GONE);
				holder.course_tv_status.setBackgroundResource(R.drawable.download_item_down);
				holder.course_tv_status.setVisibility(View.GONE);
				holder.divider_line.setVisibility(View.VISIBLE);
				break;
			case 3: // 下载画面更新图标
				isNew = true;
				holder.course_ll_msg.setVisibility(View.GONE); //隐藏
				int m = (int) ((float) video.getCurPos() / video.getEndPos() * 100);
				if (video.getEndPos() <= 0) {
					m = (int) (((float) 0 / 1) * 100);
				}
				if (m <= 0) {
					m = 0;
				}
				holder.course_tv_process.setText("已下载    " + m + "%");
				holder.rl_download.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(m);
				holder.progressBar.setCricleProgressColor(getActivity().getResources()
						.getColor(R.color.pb_progress_bg));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.iv_download_stop.setVisibility(View.GONE);
				holder.course_tv_process.setVisibility(View.VISIBLE);
				holder.course_tv_status.setBackgroundResource(R.drawable.download_item_down);
				holder.course_tv_status.setVisibility(View.GONE);
				holder.divider_line.setVisibility(View.VISIBLE);
				break;
			case 4: // 暂停画面更新图标
				holder.course_ll_msg.setVisibility(View.GONE); //隐藏
				// A paused row takes its percent from the start position rather than the current
				// one, with the same zero and negative guards, and is drawn with the stop colour
				// and the stop icon.
				int progress = (int) ((float) video.getStartPos() / video.getEndPos() * 100);
				if (video.getEndPos() <= 0) {
					progress = (int) (((float) 0 / 1) * 100);
				}
				if (progress <= 0) {
					progress = 0;
				}
				holder.course_tv_process.setText("已下载    " + progress + "%");
				holder.rl_download.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(progress);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setCricleProgressColor(getActivity().getResources()
						.getColor(R.color.pb_progress_stop_bg));
				holder.iv_download_stop.setVisibility(View.VISIBLE);
				holder.course_tv_process.setVisibility(View.VISIBLE);
				holder.course_tv_status.setBackgroundResource(R.drawable.download_item_pause);
				holder.course_tv_status.setVisibility(View.GONE);
				holder.divider_line.setVisibility(View.VISIBLE);
				break;
			case 5: // 失败画面更新图标
				isNew = true;
				holder.course_ll_msg.setVisibility(View.GONE); //隐藏
				holder.course_tv_process.setVisibility(View.VISIBLE);
				holder.course_tv_process.setText("缓存失败");
				holder.rl_download.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.iv_download_stop.setVisibility(View.GONE);
				holder.course_tv_status.setBackgroundResource(R.drawable.download_item_error);
				holder.course_tv_status.setVisibility(View.VISIBLE);
				holder.divider_line.setVisibility(View.VISIBLE);
				video.setStatus(5);
				break;
			case 6: // 删除画面更新图标
				// Drops the bean from the local list and refreshes the adapter so the removed row
				// disappears.
				mList.remove(video);
				isNew = true;
				break;
			// Not yet downloaded: shows the course info (difficulty as a rating, and duration) and
			// hides all progress views. An empty or null difficulty or duration becomes "0", so
			// Float.valueOf does not receive an empty string.
			case 8: // 下载未开始
				holder.course_ll_msg.setVisibility(View.VISIBLE);
				String course_difficulty = video.getDifficulty();
				if (course_difficulty == null || "".equals(course_difficulty)) {
					course_difficulty = "0";
				}
				holder.course_rb
						.setRating(Float.valueOf(course_difficulty));
				String course_duration = video.getVideo_duration();
				if (course_duration == null || "".equals(course_duration)) {
					course_duration = "0";
				}
				holder.course_tv_time.setText("时长 ： " + course_duration);
				holder.course_tv_process.setVisibility(View.GONE);
				holder.course_tv_status.setVisibility(View.GONE);
				holder.divider_line.setVisibility(View.GONE);
				holder.rl_download.setVisibility(View.GONE);
				holder.iv_download_stop.setVisibility(View.GONE);
				break;
			// Finished download: same info layout as status 8 but also hides the progress bar, and
			// forces a full refresh.
			case 9:
				isNew = true;

				String course_difficulty2 = video.getDifficulty();
				if (course_difficulty2 == null || "".equals(course_difficulty2)) {
					course_difficulty2 = "0";
				}
				holder.course_rb
						.setRating(Float.valueOf(course_difficulty2));
				String course_duration2 = video.getVideo_duration();
				if (course_duration2 == null || "".equals(course_duration2)) {
					course_duration2 = "0";
				}
				holder.course_tv_time.setText("时长 ： " + course_duration2);
				holder.course_tv_process.setVisibility(View.GONE);
				holder.course_tv_status.setVisibility(View.GONE);
				holder.divider_line.setVisibility(View.GONE);
				holder.rl_download.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.iv_download_stop.setVisibility(View.GONE);
				break;
			}
		}
		if (isNew) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Scans only the list's current child views and returns the one whose tag holds a holder with
	 * an equal bean, or null; any error during the scan is logged and also gives null.
	 */
	private DownLoadItemViewHolder getDownloadHolder(DownLoadBean bean) {
		try{
			for (int i = 0; i < mListView.getChildCount(); i++) {
				Object tag = mListView.getChildAt(i).getTag();
				if (tag instanceof DownLoadItemViewHolder) {
					DownLoadItemViewHolder holder = (DownLoadItemViewHolder) tag;
					if (holder.bean.equals(bean)) {
						return holder;
					}
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// The login button starts the login screen with request code 10, handled in
		// onActivityResult.
		if(v == btn_download_login){
			Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
			startActivityForResult(intent, 10);
			animationForNew();
		}else{
			// Any other clicked view is a row control whose tag is the row's DownLoadBean.
			DownLoadBean video = (DownLoadBean) v.getTag();
			if(video == null || "".equals(video))
				return;
			DownLoadItemViewHolder holder = getDownloadHolder(video);
			switch (video.getStatus()) {
			// Downloading, waiting and status 3 all pause on click.
			case 1:// 正在下载
			case 2: // 等待下载
			case 3:
				DownLoadClientImpl.getInstance().pause(video);
				break;
			// Paused or not started: the download is requested, and the row is at once redrawn
			// with its percent, the stop colour and the pause icon.
			case 4: // 点击下载
			case 8: // 点击下载
				// 网络下载请求
				DownLoadClientImpl.getInstance().down(video);
				holder.course_ll_msg.setVisibility(View.GONE);
				int i = (int) ((float) video.getCurPos() / video.getEndPos() * 100);
				holder.course_tv_process.setText("已下载    " + i + "%");
				holder.progressBar.setProgress(i);
				holder.rl_download.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setCricleProgressColor(getActivity().getResources()
						.getColor(R.color.pb_progress_stop_bg));
				holder.iv_download_stop.setVisibility(View.VISIBLE);
				holder.course_tv_process.setVisibility(View.VISIBLE);
				holder.course_tv_status.setBackgroundResource(R.drawable.download_item_pause);
				holder.course_tv_status.setVisibility(View.GONE);
				break;
			case 5: // 缓存失败
				holder.course_ll_msg.setVisibility(View.GONE);
				holder.course_tv_process.setVisibility(View.VISIBLE);
				holder.course_tv_process.setText("缓存失败");
				holder.course_tv_status.setVisibility(View.VISIBLE);
				holder.course_tv_status.setBackgroundResource(R.drawable.download_item_error);
				holder.rl_download.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.iv_download_stop.setVisibility(View.GONE);
				break;
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Bounds check on the position; getBean returns an array whose element 1 is the
		// DownLoadBean.
		if (mAdapter.getCount() > 0 && position >=0 && position < mAdapter.getCount()) {
			final DownLoadBean downLoadBean = (DownLoadBean) mAdapter.getBean(position)[1];
			
			// Not downloaded yet: an expiry date that cannot be parsed leaves dataCont at 0, so
			// any current time counts as past expiry.
			if (downLoadBean.getStatus() == 8) { // 未下载
				String endDate = downLoadBean.getExpiryDate();
				long dataCont = 0;
				try {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					Date date = df.parse(endDate);
					dataCont = date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long data = System.currentTimeMillis();
				// Expired: the message depends on getIsFree, 1 giving download_play_tip and 2
				// giving goumai_time_tip; any other value leaves resId at 0.
				if (data - dataCont > 0) { // 过期
					// 获取视频是否免费--看是否过期
					String string = downLoadBean.getIsFree();
					int resId = 0;
					if (Integer.parseInt(string) == 1) {
						resId = R.string.download_play_tip;
					} else if (Integer.parseInt(string) == 2) {
						resId = R.string.goumai_time_tip;
					}
					new QGAlertDialog(getActivity())
							.setTitle(R.string.msg_tip)
							.setMessage(resId)
							.setOkButton(R.string.download_ok_tip, null)
							.show();
				} else { // 未过期
					ToastUtil.toastShort(getActivity(), "离线播放文件已不存在", Toast.LENGTH_SHORT);
				}
			} else {
				// Failed download: on Wi‑Fi the retry starts at once, on mobile data only after
				// the user confirms, and with no network a toast is shown; the status is set to 2
				// before down in both retry paths.
				if (downLoadBean.getStatus() == 5) { // 缓存失败
					if (NetworkUtils.isWifi(getActivity())) { // wifi状态
						downLoadBean.setStatus(2); // 设置状态--等待下载
						DownLoadClientImpl.getInstance().down(downLoadBean);
					}else if (NetworkUtils.isMobile(getActivity())) {// 移动网络
						new QGAlertDialog(getActivity())
								.setTitle(R.string.msg_tip)
								.setMessage(R.string.msg_network_confirm)
								.setOkButton(R.string.ok_tip,
										new QGAlertDialog.OnClickListener() {
											@Override
											public void OnClick() {
												downLoadBean.setStatus(2); // 设置状态--等待下载
												DownLoadClientImpl.getInstance().down(downLoadBean);
											}
										}).show();
					}else{	//无网络
						ToastUtil.toastShort(getActivity(), getActivity().getResources().getString(R.string.msg_no_network), Toast.LENGTH_SHORT);
					}
				}
				// Checked after the retry branch, so a bean just moved from 5 to 2 does not reach
				// it.
				if (downLoadBean.getStatus() == 9) { // 已下载的
					File file = new File(downLoadBean.getRealPath());	//本地离线文件全路径
					// 判断是否到播放时间
					// 判断是否是免费播放
					String endDate = downLoadBean.getExpiryDate();
					long dataCont = 0;
					// An empty or null expiry date sets the limit 10 seconds in the future, so
					// such files always count as not expired and can be played.
					if (endDate == null || endDate.equals("")) {
						dataCont = System.currentTimeMillis() + 10000l;
					} else {
						try {
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
							Date date = df.parse(endDate);
							dataCont = date.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					long data = System.currentTimeMillis();
					// Expired: after the dialog the local file is deleted, so a later click shows
					// the missing-file toast.
					if (data - dataCont > 0) { // 过期

						// 获取视频是否免费--看是否过期
						String string = downLoadBean.getIsFree();
						int resId = 0;
						if (Integer.parseInt(string) == 1) {// 免费 过期
							resId = R.string.download_play_tip;
						} else if (Integer.parseInt(string) == 2) {//付费，未购买 过期
							resId = R.string.goumai_time_tip;
						}
						new QGAlertDialog(getActivity())
								.setTitle(R.string.msg_tip)
								.setMessage(resId)
								.setOkButton(R.string.download_ok_tip, null)
								.show();
						if (file.exists()) {
							file.delete(); // 删除文件
						}
					} else { // 未过期
						// Not expired and the file is present: the player gets the file path, the
						// stored play offset from getDateLen and the course and video ids.
						if (file.exists()) {
							// 播放
							Intent intent = new Intent();
							intent.setClass(getActivity(), VideoPlayerActivity.class);
							intent.putExtra("videouri", downLoadBean.getRealPath());// 文件
							int datelen = downLoadBean.getDateLen();
							intent.putExtra("videooffset", datelen); // 记录时间
							intent.putExtra("goodsid", downLoadBean.getGoodsId());
							intent.putExtra("subjectid",downLoadBean.getSubjectId());
							intent.putExtra("courseid", downLoadBean.getCourseId());
							intent.putExtra("coursename", downLoadBean.getName());
							intent.putExtra("videoid", downLoadBean.getVideoId());
							startActivityForNew(intent);

						} else {
							ToastUtil.toastShort(getActivity(), "播放文件不存在",Toast.LENGTH_SHORT);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Returning true consumes the long click so onItemClick is not also fired.
		if(mAdapter.getCount() > 0 && position >= 0 && position < mAdapter.getCount()){
			new QGAlertDialog(getActivity())
					.setTitle(R.string.msg_tip)
					.setMessage(R.string.delete_tip)
					.setOkButton(R.string.ok_tip, new QGAlertDialog.OnClickListener() {
						@Override
						public void OnClick() {
							// Only the position is passed; the handler reads the bean from the
							// adapter when the message runs.
							mHandler.sendEmptyMessage(position);
						}
					})
					.setCancelButton(R.string.cancle_tip, null).show();
		}
		
		return true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility changes register or unregister the observer the same way onResume and onPause
		// do, so the list only gets live updates while shown.
		if (isVisibleToUser) {
			doInitListView();
			DownLoadClientImpl.getInstance().registerObserver(DownLoadFragment.this);
		} else {
			DownLoadClientImpl.getInstance().unregisterObserver(DownLoadFragment.this);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Holds the fragment through a WeakReference so a queued message does not keep a destroyed
	 * fragment in memory; a cleared reference makes the message do nothing.
	 */
	private class MyHandler extends Handler {
		
		WeakReference<DownLoadFragment> mActivity;

		public MyHandler(DownLoadFragment activity) {
			this.mActivity = new WeakReference<DownLoadFragment>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			DownLoadFragment theActivity = mActivity.get();
			if (theActivity != null) {
				int position = msg.what;
				// msg.what is the list position from onItemLongClick; the bean is cancelled, the
				// adapter refreshed, and the empty-list check rerun so the empty prompt appears
				// once the last item is gone.
				final DownLoadBean downLoadBean = (DownLoadBean)     theActivity.mAdapter.getBean(position)[1];
				DownLoadClientImpl.getInstance().cancel(downLoadBean);
				theActivity.mAdapter.notifyDataSetChanged();
				isHasDownLoad();
			}
		}
	}
	
	public void onPause() {
		super.onPause();
		// Stops callbacks while paused; the final refresh redraws rows from the adapter's own
		// data.
		DownLoadClientImpl.getInstance().unregisterObserver(this);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取SDCard可用空间
	 * 
	 * @return 可用空间大小,单位Byte
	 */
	@SuppressWarnings("deprecation")
	private long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free blocks times block size, computed in long. Example: 2,000,000 blocks of 4096 bytes
		// give 8,192,000,000 bytes, above the int range.
		return availableBlocks * blockSize;
	}

	/**
	 * 获取SDCard总空间
	 * 
	 * @return 总空间大小,单位Byte
	 */
	@SuppressWarnings("deprecation")
	private long getAllSize() {
		/* 取得sdcard文件路径 */
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		/* 获取block的SIZE */
		long blockSize = stat.getBlockSize();
		/* 获取BLOCK数量 */
		long totalBlocks = stat.getBlockCount();
		/* 计算总空间 */
		return totalBlocks * blockSize;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param b 字节数
	 * @return 带单位的大小文字
	 */
	private String sizeDisp(long b) {
		// Formats bytes with two decimal digits cut off, not rounded: units only step up when the
		// count exceeds 1000, and the remainder becomes hundredths of 1024.
		String sb = "";
		// Example: 500 gives "500B".
		if (b < 1024) {
			sb = Long.toString(b) + "B";
		} else {
			long k = b/ 1024;
			long l = b % 1024;
			long m = 0;
			long g = 0;
			// Example: 5,505,024 bytes gives k = 5376, so m = 5 and k = 256, printed as "5.25M"
			// because 256 × 100 / 1024 = 25. A k of 1001 to 1023 gives m = 0, so the value stays
			// in K.
			if (k > 1000) {
				m = k / 1024;
				k = k % 1024;
			}
			// Example: 2560 MB gives g = 2 and m = 512, printed as "2.50G".
			if (m > 1000) {
				g = m / 1024;
				m = m % 1024;
			}

			if (g > 0) {
				m = (m * 100 / 1024);
				sb = g + "";
				// A hundredths value below 10 is padded, so a remainder of 20 KB gives 20 × 100 /
				// 1024 = 1 and prints ".01", not ".1".
				if(m >= 10){
					sb += "." + m + "G";
				}else{
					sb += ".0" + m + "G";
				}
			} else if (m > 0) {
				k = (k * 100 / 1024);
				sb = m + "";
				if(k >= 10){
					sb += "." + k + "M";
				}else{
					sb += ".0" + k + "M";
				}
			} else {
				// Example: 1536 bytes gives k = 1 and l = 512, so 512 × 100 / 1024 = 50 and the
				// text is "1.50K".
				l = (l * 100 / 1024);
				sb = k + "";
				if(l >= 10){
					sb += "." + l + "K";
				}else{
					sb += ".0" + l + "K";
				}
			}
		}
		return sb;
	}

	public static DownLoadFragment newInstance() {
		DownLoadFragment fragment = new DownLoadFragment();
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 10 is the one the login button uses in onClick.
		case 10:
			Utils.JudgeIfSendRequest(getActivity(), mApp);
			break;
		}
	}
}
