/*
 * Shows the signed-in user's offline course downloads in a grid and keeps each on-screen cell in
 * step with the DownLoadClientImpl singleton. The fragment registers itself as that client's
 * observer while resumed or visible, and unregisters on pause or when hidden. Each callback is
 * routed to the view holder of the matching visible cell, which is redrawn according to the bean's
 * numeric status. Taps pause, resume or retry a download, or open a finished file in the video
 * player after an expiry check. A long press confirms and then cancels a download through a
 * handler. When no user is logged in at creation, no view is built.
 */
package com.lanvora.shouji.student.fragment.land;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.VideoPlayerActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.http.download.adapter.DownLoadItemViewHolder;
import com.lanvora.shouji.student.http.download.adapter.DownLoadLandAdapter;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.http.download.observer.DownLoadObserver;
import com.lanvora.shouji.student.utils.ToastUtil;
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
 * One instance serves as download observer, as click listener for the login button and the
 * per-item views, and as item click and long-click listener for the grid; the same instance is
 * also handed to the adapter.
 */
public class DownLoadFragment extends BaseFragment implements
		DownLoadObserver<DownLoadBean>, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Inflated once and reused when the view is recreated; stays null when no user was logged in
	 * at creation.
	 */
	private View mainView;
	/**
	 * Panel shown in place of the grid when the user's download count is zero or less.
	 */
	private LinearLayout ll_download_login;
	private Button btn_download_login;
	private TextView tv_download_state;

	private GridView mGridView;

	private DownLoadLandAdapter mAdapter;

	/**
	 * Only touched by status 6 in notifyData, which removes the bean; initView replaces it with a
	 * new empty list.
	 */
	private List<DownLoadBean> mList;
	
	/**
	 * Written by the grid's scroll listener; while false, status-1 progress callbacks are skipped
	 * so cells are not redrawn mid-scroll.
	 */
	private boolean isIdle = true;
	
	/**
	 * Set in onCreate and read by onCreateView to decide whether any view is built.
	 */
	private boolean noLogin = false;

	/**
	 * Carries delete confirmations: the long-click dialog posts the adapter position as the
	 * message's what value.
	 */
	private final MyHandler mHandler = new MyHandler(DownLoadFragment.this);
	
	/**
	 * Reaches the fragment through a weak reference and does nothing once it has been collected.
	 */
	private class MyHandler extends Handler  
	{  
	    WeakReference<DownLoadFragment> mActivity;  
	  
	    public MyHandler(DownLoadFragment activity) {  
	       mActivity = new WeakReference<DownLoadFragment>(activity);  
	    }  
	  
	    @Override  
	    public void handleMessage(Message msg) {  
	      DownLoadFragment theActivity = mActivity.get();  
	      if(theActivity!=null){
	    	  // msg.what is the adapter position; index 1 of the array returned by getBean holds
	    	  // the bean to cancel.
	    	  int position = msg.what;
				DownLoadBean downLoadBean = (DownLoadBean) theActivity.mAdapter.getBean(position)[1];
				DownLoadClientImpl.getInstance().cancel(downLoadBean);
				theActivity.mAdapter.notifyDataSetChanged();
				// Re-checks the count so that deleting the last download swaps the grid for the
				// empty panel.
				isHasDownLoad();
	      }
	    }  
	}  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StudentApplication mApp  = StudentApplication.getInstance();
		// Without a login the host activity is asked to log in; the cast requires the host to be a
		// LandMainActivity.
		if(!mApp.islogin()){
			((LandMainActivity)getActivity()).needLogin(10);
			noLogin = true;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With noLogin set the fragment returns no view, so initView never runs and every view
		// field stays null.
		if(!noLogin){
			if (mainView == null) {
				mainView = inflater.inflate(R.layout.fragment_download, null);
				initView();
			} else {
				// A view that still has a parent cannot be added to another one (Android throws
				// IllegalStateException), so the reused view is detached first.
				ViewGroup root = (ViewGroup) mainView.getParent();
				if (root != null) {
					root.removeView(mainView);
				}
			}
			// Runs on every view creation so that a reused view also gets its adapter refreshed.
			doInitListView();
			return mainView;
		}else{
			return null;
		}
			
	}

	private void initView() {
		// Both title buttons are hidden, leaving only the title text.
		mainView.findViewById(R.id.title_ib_left).setVisibility(View.GONE);
		((TextView)mainView.findViewById(R.id.title_tv_text)).setText(R.string.download_title);
		mainView.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		
		ll_download_login = (LinearLayout) getViewById(mainView, R.id.ll_download_login);
		btn_download_login = (Button) getViewById(mainView, R.id.btn_download_login);
		btn_download_login.setOnClickListener(this);

		tv_download_state = (TextView) getViewById(mainView, R.id.tv_download_state);
		mGridView = (GridView) getViewById(mainView, R.id.gridView);
		mList = new ArrayList<DownLoadBean>();
	
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state counts as idle; touch scrolling and flinging both set the
				// flag to false.
				isIdle = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Empty state is refreshed first, then callbacks are received until onPause unregisters.
		isHasDownLoad();
		DownLoadClientImpl.getInstance().registerObserver(this);
	}

	public  void doInitListView() {
		// The adapter is created once from the download client; later calls only refresh it.
		if(mAdapter==null){
			mAdapter = new DownLoadLandAdapter(getActivity(), DownLoadClientImpl.getInstance(), this);
			mGridView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the empty panel or the grid based on the download count for the logged-in uid; does
	 * nothing when logged out.
	 */
	private void isHasDownLoad() {
		StudentApplication mApp = StudentApplication.getInstance();
		if(mApp.islogin()){
			DownLoadClientImpl downLoadClientImpl = DownLoadClientImpl.getInstance();
			int downloadCount = downLoadClientImpl.getCount(mApp.uid);
			if (downloadCount <= 0) {
				ll_download_login.setVisibility(View.VISIBLE);
				tv_download_state.setText("暂无离线课程");
				mGridView.setVisibility(View.GONE);
			} else {
				ll_download_login.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void notifyData(DownLoadBean video) {
		// Decides whether a full adapter refresh follows the in-place edits; statuses 3, 5, 6 and
		// 9 request one, and a status-1 callback never does.
		boolean needNotify = false;
			// Null when the bean's cell is off screen; then no case runs and no refresh happens.
			DownLoadItemViewHolder holder = getDownloadHolder(video);
			if (holder != null) {
				int percent;
				switch (video.getStatus()) {
				case 1:
					// progress is only redrawn while the grid is not scrolling
					if(isIdle){
						needNotify = false;
						holder.course_ll_msg.setVisibility(View.GONE);
						// Example: curPos 512 and endPos 2048 give 0.25 × 100 = 25. With endPos 0
						// the float division yields Infinity or NaN, and the guards below force 0.
						percent = (int) (((float) video.getCurPos() / video.getEndPos()) * 100);
						if (video.getEndPos() <= 0) {
							percent = 0;
						}
						if (percent <= 0) {
							percent = 0;
						}
						holder.course_tv_process.setText("已下载    " + percent+ "%");
						holder.rl_download.setVisibility(View.VISIBLE);
						holder.progressBar.setProgress(percent);
						holder.progressBar.setCricleProgressColor(getActivity().getResources()
								.getColor(R.color.pb_progress_bg));
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.iv_download_stop.setVisibility(View.GONE);
						holder.course_tv_process.setVisibility(View.VISIBLE);
						holder.course_tv_status
								.setBackgroundResource(R.drawable.download_item_down);
						holder.course_tv_status.setVisibility(View.GONE);
						holder.divider_line.setVisibility(View.VISIBLE);
					}
					break;
				// Status 2 replaces the percentage text with a fixed message but still sets the
				// ring to the computed percent.
				case 2:
					holder.course_ll_msg.setVisibility(View.GONE);
					holder.course_tv_process.setVisibility(View.VISIBLE);
					holder.course_tv_process.setText("正在连接网络");
					percent = (int) (((float) video.getCurPos() / video.getEndPos()) * 100);
					if (video.getEndPos() <= 0) {
						percent = 0;
					}
					if (percent <= 0) {
						percent = 0;
					}
					holder.rl_download.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(percent);
					holder.progressBar.setCricleProgressColor(getActivity()
							.getResources().getColor(R.color.pb_progress_bg));
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.iv_download_stop.setVisibility(View.GONE);
					holder.course_tv_status
							.setBackgroundResource(R.drawable.download_item_down);
					holder.course_tv_status.setVisibility(View.GONE);
					holder.divider_line.setVisibility(View.VISIBLE);
					break;
				// Status 3 draws the same cell as status 1, but even while scrolling, and then
				// refreshes the whole adapter.
				case 3:
					needNotify = true;
					holder.course_ll_msg.setVisibility(View.GONE);
					percent = (int) (((float) video.getCurPos() / video.getEndPos()) * 100);
					if (video.getEndPos() <= 0) {
						percent = 0;
					}
					if (percent <= 0) {
						percent = 0;
					}
					holder.course_tv_process.setText("已下载    " + percent + "%");
					holder.rl_download.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(percent);
					holder.progressBar.setCricleProgressColor(getActivity()
							.getResources().getColor(R.color.pb_progress_bg));
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.iv_download_stop.setVisibility(View.GONE);
					holder.course_tv_process.setVisibility(View.VISIBLE);
					holder.course_tv_status
							.setBackgroundResource(R.drawable.download_item_down);
					holder.course_tv_status.setVisibility(View.GONE);
					holder.divider_line.setVisibility(View.VISIBLE);
					break;
				// Status 5 hides the ring and shows the error badge in its place.
				case 5:
					needNotify = true;
					holder.course_ll_msg.setVisibility(View.GONE);
					holder.course_tv_process.setVisibility(View.VISIBLE);
					holder.course_tv_process.setText("缓存失败");
					holder.rl_download.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.iv_download_stop.setVisibility(View.GONE);
					holder.course_tv_status
							.setBackgroundResource(R.drawable.download_item_error);
					holder.course_tv_status.setVisibility(View.VISIBLE);
					holder.divider_line.setVisibility(View.VISIBLE);
					video.setStatus(5);
					break;
				// Status 4 computes the percent from startPos rather than curPos and uses the stop
				// colour and the stop icon.
				case 4:
					holder.course_ll_msg.setVisibility(View.GONE);
					percent = (int) (((float) video.getStartPos() / video
							.getEndPos()) * 100);
					if (video.getEndPos() <= 0) {
						percent = 0;
					}
					if (percent <= 0) {
						percent = 0;
					}
					holder.course_tv_process.setText("已下载    " + percent + "%");
					holder.rl_download.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(percent);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setCricleProgressColor(getActivity()
							.getResources().getColor(
									R.color.pb_progress_stop_bg));
					holder.iv_download_stop.setVisibility(View.VISIBLE);
					holder.course_tv_process.setVisibility(View.VISIBLE);
					holder.course_tv_status
							.setBackgroundResource(R.drawable.download_item_pause);
					holder.course_tv_status.setVisibility(View.GONE);
					holder.divider_line.setVisibility(View.VISIBLE);
					break;
				// Status 6 drops the bean from mList and only relies on the adapter refresh to
				// update the grid.
				case 6:
					mList.remove(video);
					needNotify = true;
					break;
				// Status 8 shows the course info panel; a null or empty difficulty or duration
				// becomes "0" so Float.valueOf does not throw.
				case 8:
					holder.course_ll_msg.setVisibility(View.VISIBLE);
					String difficulty = video.getDifficulty();
					if (difficulty == null || "".equals(difficulty)) {
						difficulty = "0";
					}
					holder.course_rb.setRating(Float.valueOf(difficulty));

					String duration = video.getVideo_duration();
					if (duration == null || "".equals(duration)) {
						duration = "0";
					}
					holder.course_tv_time.setText("时长 ： " + duration);
					holder.course_tv_process.setVisibility(View.GONE);
					holder.course_tv_status.setVisibility(View.GONE);
					holder.divider_line.setVisibility(View.GONE);
					holder.rl_download.setVisibility(View.GONE);
					holder.iv_download_stop.setVisibility(View.GONE);
					break;
				// Status 9 fills the same rating and duration as status 8, but leaves the info
				// panel's visibility unchanged, also hides the ring and refreshes the adapter.
				case 9:
					needNotify = true;
					String difficulty1 = video.getDifficulty();
					if (difficulty1 == null || "".equals(difficulty1)) {
						difficulty1 = "0";
					}
					holder.course_rb.setRating(Float.valueOf(difficulty1));
					
					String duration1 = video.getVideo_duration();
					if (duration1 == null || "".equals(duration1)) {
						duration1 = "0";
					}
					holder.course_tv_time.setText("时长 ： " + duration1);
					holder.course_tv_process.setVisibility(View.GONE);
					holder.course_tv_status.setVisibility(View.GONE);
					holder.divider_line.setVisibility(View.GONE);
					holder.rl_download.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.iv_download_stop.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}

		if(needNotify)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Searches only the grid's current child views, comparing each tagged holder's bean by equals,
	 * so recycled off-screen items are never found.
	 */
	private DownLoadItemViewHolder getDownloadHolder(
			DownLoadBean bean) {
		try {
			for (int i = 0; i < mGridView.getChildCount(); i++) {
				Object obj = mGridView.getChildAt(i).getTag();
				if (obj instanceof DownLoadItemViewHolder) {
					if (((DownLoadItemViewHolder) obj).bean.equals(bean)) {
						return (DownLoadItemViewHolder) obj;
					}
				}
			}
		} catch (Throwable t) {
			// Any failure during the scan is printed and treated as no match.
			t.printStackTrace();
		}
		return null;
	}
	

	@Override
	public void onClick(View v) {
		// The login button opens TransparentMainActivity with the extra "0" set to "1".
		if (v == btn_download_login) {
			Intent intent = new Intent(getActivity(),
					TransparentMainActivity.class);
			intent.putExtra("0", "1");
			startActivityForNew(intent);
		} else {
			// Any other click comes from a view whose tag is expected to be a DownLoadBean.
			DownLoadBean video = (DownLoadBean) v.getTag();
			if (video != null && !"".equals(video)) {
				DownLoadItemViewHolder holder = getDownloadHolder(video);
				int percent;
				switch (video.getStatus()) {
				// Statuses 1 to 3 are treated as active and are paused.
				case 1:
				case 2:
				case 3:
					DownLoadClientImpl.getInstance().pause(video);
					break;
				// Statuses 4 and 8 restart the download, and the cell is drawn with the stop
				// colour and stop icon until the next observer callback redraws it.
				case 4:
				case 8:
					DownLoadClientImpl.getInstance().down(video);
					percent = (int) (((float) video.getCurPos() / video
							.getEndPos()) * 100);
					holder.course_tv_process.setText(video.getGradename()+video.getSubjectname());
					holder.progressBar.setProgress(percent);
					holder.rl_download.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setCricleProgressColor(getActivity()
							.getResources().getColor(R.color.pb_progress_stop_bg));
					holder.iv_download_stop.setVisibility(View.VISIBLE);
					holder.course_tv_process.setVisibility(View.VISIBLE);
					holder.course_tv_status.setBackgroundResource(R.drawable.download_item_pause);
					holder.course_tv_status.setVisibility(View.GONE);
					break;
				// A tap on a failed item only redraws the failure look; the retry itself happens
				// in onItemClick.
				case 5:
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
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions outside the adapter's range are ignored.
		if(mAdapter.getCount() > 0){
			if(position>=0 && position < mAdapter.getCount()){
				final DownLoadBean downLoadBean = (DownLoadBean) mAdapter.getBean(position)[1];
				// A status-8 item is never played: it shows either the expiry dialog or a toast.
				if(downLoadBean.getStatus()==8){
					String expiryDate = downLoadBean.getExpiryDate();
					// If parsing fails, times stays 0, so the current time is later and the
					// expired branch runs.
					long times = 0;
					try {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						Date date=df.parse(expiryDate);
						times = date.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long systemTime = System.currentTimeMillis();
					if((systemTime - times)>0){
						int resId = 0;
						String isFree = downLoadBean.getIsFree();
						// isFree 1 or 2 selects the dialog message; any other value leaves resId
						// at 0.
						if(Integer.parseInt(isFree) == 1){
							resId = R.string.download_play_tip;
						}else if(Integer.parseInt(isFree) == 2){
							resId = R.string.goumai_time_tip;
						}
						new QGAlertDialog(getActivity())
						.setTitle(R.string.msg_tip)
						.setMessage(resId)
						.setOkButton(R.string.download_ok_tip, null).show();
						
					}else{
						ToastUtil.toastShort(getActivity(), "离线播放文件已不存在", Toast.LENGTH_SHORT);
					}
				}else if (downLoadBean.getStatus() == 5) {// 缓存错误
					// 从新下载
					if (NetworkUtils.isWifi(getActivity())) {
						// On Wi-Fi a failed item is set to status 2 and restarted at once.
						downLoadBean.setStatus(2);
						DownLoadClientImpl.getInstance().down(downLoadBean);
					} else if (NetworkUtils.isMobile(getActivity())) {
						// On mobile data the restart waits for the user to confirm in a dialog.
						new QGAlertDialog(getActivity())
								.setTitle(R.string.msg_tip)
								.setMessage(R.string.msg_network_confirm)
								.setOkButton(R.string.ok_tip,
										new QGAlertDialog.OnClickListener() {

											@Override
											public void OnClick() {
												downLoadBean
														.setStatus(2);
												DownLoadClientImpl.getInstance()
														.down(downLoadBean);
											}
										}).show();
					} else {
						ToastUtil.toastShort(getActivity(), getActivity()
								.getResources().getString(R.string.msg_no_network),
								Toast.LENGTH_SHORT);
					}
				}
				// This is a separate check, not an else: a failed item reset to status 2 above
				// does not reach it.
				if (downLoadBean.getStatus() == 9) {
					// 播放
					File file = new File(downLoadBean.getRealPath());
					String expiryDate = downLoadBean.getExpiryDate();
					long times = 0;
					try {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						Date date=df.parse(expiryDate);
						times = date.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long systemTime = System.currentTimeMillis();
					if((systemTime - times)>0){
						int resId = 0;
						String isFree = downLoadBean.getIsFree();
						if(Integer.parseInt(isFree) == 1){
							resId = R.string.download_play_tip;
						}else if(Integer.parseInt(isFree) == 2){
							resId = R.string.goumai_time_tip;
						}
						new QGAlertDialog(getActivity())
						.setTitle(R.string.msg_tip)
						.setMessage(resId)
						.setOkButton(R.string.download_ok_tip, null).show();
						
						// Once expired, the local file is deleted after the dialog is shown, so a
						// later tap finds no file.
						if(file.exists()){
							file.delete();
						}
					}else if(file.exists()){
						// The player gets the local path, getDateLen as the offset, and the goods,
						// subject, course and video ids.
						Intent intent = new Intent();
						intent.setClass(getActivity(), VideoPlayerActivity.class);
						intent.putExtra("videouri", downLoadBean.getRealPath());
						int datelen = downLoadBean.getDateLen();
						intent.putExtra("videooffset",datelen);
						intent.putExtra("goodsid", downLoadBean.getGoodsId());
						intent.putExtra("subjectid", downLoadBean.getSubjectId());
						intent.putExtra("courseid", downLoadBean.getCourseId());
						intent.putExtra("coursename", downLoadBean.getName());
						intent.putExtra("videoid", downLoadBean.getVideoId());
						startActivityForNew(intent);
					}else{
						ToastUtil.toastShort(getActivity(), "播放文件不存在", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if(mAdapter.getCount()>0){
			if(position>=0 && position < mAdapter.getCount()){
				new QGAlertDialog(getActivity())
				.setTitle(R.string.msg_tip)
				.setMessage(R.string.delete_tip)
				.setOkButton(R.string.ok_tip,
						new QGAlertDialog.OnClickListener() {

							@Override
							public void OnClick() {
								 // Only the position is posted; the handler looks up the bean and
								 // cancels it after the dialog callback returns.
								 mHandler.sendEmptyMessage(position);
							}
						})
				.setCancelButton(R.string.cancle_tip, null).show();
			}
		}
		// Returning true consumes the long press, so the item click does not fire as well.
		return true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			doInitListView();
			DownLoadClientImpl.getInstance().registerObserver(this);
		}else{
			DownLoadClientImpl.getInstance().unregisterObserver(this);
			if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume so callbacks stop while the fragment is paused.
		DownLoadClientImpl.getInstance().unregisterObserver(this);
		if(mAdapter!=null)
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Creates the fragment with no arguments; login state is read from the application in
	 * onCreate.
	 */
	public static DownLoadFragment newInstance() {
		return new DownLoadFragment();
	}
}
