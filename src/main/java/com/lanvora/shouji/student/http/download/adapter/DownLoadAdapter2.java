/*
 * Fills a list with one row per download for the current user, taking its rows from a
 * DownLoadClient rather than from the inherited list. Active downloads come first, followed by
 * history entries in reverse stored order. getView asks getBean which section a position falls in,
 * then binds the row through parseViewForDown or parseViewForHistory according to the bean's
 * download type. Both share one layout and view holder, and both end in switchState, which sets
 * visibility, text and progress from the bean's status code. Clicks on the download area go to the
 * listener given at construction, with the bean as the clicked view's tag.
 */
package com.lanvora.shouji.student.http.download.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.http.download.DownLoadClient;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.roundprogressbar.RoundProgressBar;

import java.io.File;

public class DownLoadAdapter2 extends ArrayListAdapter<DownLoadBean> {
	
	private DownLoadClient<DownLoadBean> client;
	private View.OnClickListener listener;
	/**
	 * User id read once from the application when the adapter is built; every count and lookup on
	 * the client uses it, so a later change of user is not seen by this adapter.
	 */
	private String uid;

	public DownLoadAdapter2(Context context, DownLoadClient<DownLoadBean> client,View.OnClickListener listener) {
		
		super(context);
		
		this.client   = client;
		this.listener = listener;
		this.uid = StudentApplication.getInstance().uid;
	}

	@Override
	public int getCount() {
		
		// Row count comes from the client for this uid, not from the inherited list, so it has to
		// agree with the download and history counts that getBean splits positions by.
		return client.getCount(uid);
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself rather than a bean; code that needs the bean goes through
		// getBean.
		return position;
	}

	/**
	 * Maps a list position to {index within its section, bean}. Positions below the download count
	 * index active downloads directly, and later ones index history from its last entry backwards.
	 * With 2 downloads and 3 history entries, position 1 gives download 1, position 2 gives
	 * curPosition 0 and history index 2, and position 4 gives curPosition 2 and history index 0.
	 */
	public Object[] getBean(int position){
		
		int downCount    = client.getDownloadCount(uid);
		int historyCount = client.getHistoryCount(uid);
		
		DownLoadBean bean = null;
		Object[] objs = new Object[2];
		
		if (position < downCount) {
			
			bean = client.getDownloadBeanByIndex(position,uid);//获得下载中的数据
			objs[0] = position;
		} else {
			
			int curPosition = position - downCount;
			bean = client.getHistoryBeanByIndex(historyCount - 1 - curPosition,uid); //获得历史记录的数据
			objs[0] = curPosition;
		}
		
		objs[1] = bean;
		
		return objs;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
			
			Object[] objs = getBean(position);
			
			// Parsing is wrapped in try, so a failure anywhere while binding the row ends in a placeholder row.
			Integer realPos = (Integer) objs[0];
			DownLoadBean video = (DownLoadBean) objs[1];
			
			if (video != null) {
				
				int type = video.getDownType();
				
				// Type 0 is bound as an active download and type 1 as history. Any other type, or
				// a null bean, returns a placeholder row.
				switch (type) {
				case 0:
					return parseViewForDown(convertView, video,realPos);
				case 1:
					return parseViewForHistory(convertView, video,realPos);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The placeholder has no tag, so if it comes back as convertView the parse methods inflate
		// a fresh row instead of casting its tag.
		return new View(mContext);
	}
	
	/**
	 * Binds an active download. It reuses convertView only when its tag is a
	 * DownLoadItemViewHolder; otherwise it inflates download_item and caches the child views in a
	 * new holder, so later binds skip the lookups.
	 */
	private View parseViewForDown(View convertView, DownLoadBean video,Integer realPos) {
		
		DownLoadItemViewHolder holder = null;

		if (convertView == null || !(convertView.getTag() instanceof DownLoadItemViewHolder)) {
			
			convertView = View.inflate(mContext, R.layout.download_item, null);

			holder = new DownLoadItemViewHolder();
			holder.course_tv_name = (TextView) getViewById(convertView,R.id.course_tv_name);
			holder.course_ll_msg = (LinearLayout) getViewById(convertView,R.id.course_ll_msg);
			holder.course_rb = (RatingBar) getViewById(convertView,R.id.course_rb);
			holder.course_tv_time = (TextView) getViewById(convertView,R.id.course_tv_time);
			holder.course_tv_process = (TextView) getViewById(convertView,R.id.course_tv_process);
			holder.course_tv_status = (TextView) getViewById(convertView,R.id.course_tv_status);
			holder.divider_line = (View) getViewById(convertView,R.id.divider_line);

			holder.rl_download = (RelativeLayout) getViewById(convertView,R.id.rl_download);
			holder.progressBar = (RoundProgressBar) getViewById(convertView,R.id.progressBar);
			holder.iv_download_stop = (ImageView) getViewById(convertView,R.id.iv_download_stop);

			convertView.setTag(holder);

		} else {
			
			holder = (DownLoadItemViewHolder) convertView.getTag();
		}

		holder.bean = video;

		holder.course_tv_name.setText(video.getName());

		// Progress is the start over the end position, truncated: start 250 and end 1000 give 25.
		// A zero end makes the float division give Infinity or NaN rather than throw, and the
		// checks below force that result and any negative to 0.
		int percent = (int) (((float) video.getStartPos() / video.getEndPos()) * 100);

		if (video.getEndPos() <= 0) {
			
			percent = 0;
		}

		if (percent <= 0) {
			percent = 0;
		}

		holder.course_tv_process.setText("已下载   " + percent + "%");

		holder.progressBar.setProgress(percent);
		// The status badge is hidden here, and only the switchState cases that show it turn it
		// back on.
		holder.course_tv_status.setVisibility(View.GONE);

		// 解析状态
		switchState(holder, video);

		// The bean goes in the clicked view's tag so the shared listener can tell which download
		// was clicked.
		holder.rl_download.setOnClickListener(listener);
		holder.rl_download.setTag(video);

		return convertView;
	}

	/**
	 * Binds a history entry with the same layout and holder caching as parseViewForDown, and also
	 * checks whether the downloaded file is still on disk.
	 */
	private View parseViewForHistory(View convertView, DownLoadBean video,Integer realPos) {
		
		DownLoadItemViewHolder holder = null;

		if (convertView == null || !(convertView.getTag() instanceof DownLoadItemViewHolder)) {
			
			convertView = View.inflate(mContext, R.layout.download_item, null);

			holder = new DownLoadItemViewHolder();
			holder.course_tv_name = (TextView) getViewById(convertView,R.id.course_tv_name);
			holder.course_ll_msg = (LinearLayout) getViewById(convertView,R.id.course_ll_msg);
			holder.course_rb = (RatingBar) getViewById(convertView,R.id.course_rb);
			holder.course_tv_time = (TextView) getViewById(convertView,R.id.course_tv_time);
			holder.course_tv_process = (TextView) getViewById(convertView,R.id.course_tv_process);
			holder.course_tv_status = (TextView) getViewById(convertView,R.id.course_tv_status);

			holder.divider_line = (View) getViewById(convertView,R.id.divider_line);

			holder.rl_download = (RelativeLayout) getViewById(convertView,R.id.rl_download);
			holder.progressBar = (RoundProgressBar) getViewById(convertView,R.id.progressBar);
			holder.iv_download_stop = (ImageView) getViewById(convertView,R.id.iv_download_stop);

			convertView.setTag(holder);

		} else {
			
			holder = (DownLoadItemViewHolder) convertView.getTag();
		}

		holder.bean = video;
		holder.course_tv_name.setText(video.getName());
		
		// A null path makes the File constructor throw NullPointerException, which getView catches
		// and turns into a placeholder row.
		String realPath = video.getRealPath();
		
		//检查文件是否存在
		File realFile = new File(realPath);
		boolean fileMissing = !realFile.exists();
		
		if (fileMissing) {
			//文件不存在情况
			holder.course_tv_status.setVisibility(View.VISIBLE);
			holder.course_tv_status.setBackgroundResource(R.drawable.download_item_error);
			
			// Sets status 8 on the in-memory bean so that switchState below takes the branch for 8
			// and 9, which shows difficulty and duration instead of download progress.
			video.setStatus(8);
			
			holder.rl_download.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.iv_download_stop.setVisibility(View.GONE);
		}
		
		int percent = (int) (((float) video.getStartPos() / video.getEndPos()) * 100);

		if (video.getEndPos() <= 0) {
			
			percent = 0;
		}

		if (percent <= 0) {
			percent = 0;
		}

		holder.course_tv_process.setText("已下载   " + percent + "%");

		holder.progressBar.setProgress(percent);
		holder.course_tv_status.setVisibility(View.GONE);

		// 解析状态
		switchState(holder, video);

		// Case 8 in switchState hides the status badge, so the error badge set above is shown
		// again only after switchState runs; doing this earlier would leave a missing file without
		// its error mark.
		if (fileMissing) {
			holder.course_tv_status.setVisibility(View.VISIBLE);
		}

		holder.rl_download.setOnClickListener(listener);
		holder.rl_download.setTag(video);

		return convertView;
	}

	/**
	 * Statuses 1 to 4 show the round progress bar, 5 shows a failure text and the error badge, and
	 * 8 and 9 show difficulty and duration. Any other code changes nothing, so a reused row keeps
	 * whatever the previous bind left.
	 */
	private void switchState(DownLoadItemViewHolder holder, DownLoadBean video) {
		
		switch (video.getStatus()) {
		case 4:
			
			holder.course_ll_msg.setVisibility(View.GONE);
			// Status 4 takes progress from the start position and is drawn in the stop colour with
			// the stop icon visible; statuses 1, 2 and 3 use the current position and the normal
			// colour.
			int percent4 = (int) (((float) video.getStartPos() / video.getEndPos()) * 100);
			if (percent4 < 0 || video.getEndPos() <= 0) {
				percent4 = 0;
			}
			holder.course_tv_process.setText("已下载    " + percent4 + "%");
			holder.rl_download.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(percent4);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setCricleProgressColor(mContext.getResources().getColor(R.color.pb_progress_stop_bg));
			holder.iv_download_stop.setVisibility(View.VISIBLE);
			holder.course_tv_process.setVisibility(View.VISIBLE);
			holder.course_tv_status.setBackgroundResource(R.drawable.download_item_pause);
			holder.course_tv_status.setVisibility(View.GONE);
			holder.divider_line.setVisibility(View.VISIBLE);

			break;

		case 5:
			
			holder.course_ll_msg.setVisibility(View.GONE);
			holder.course_tv_process.setVisibility(View.VISIBLE);
			holder.course_tv_process.setText("缓存失败");
			holder.rl_download.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.iv_download_stop.setVisibility(View.GONE);
			holder.course_tv_status.setBackgroundResource(R.drawable.download_item_error);
			holder.course_tv_status.setVisibility(View.VISIBLE);
			holder.divider_line.setVisibility(View.VISIBLE);

			break;

		case 1:
			holder.course_ll_msg.setVisibility(View.GONE);
			int percent1 = (int) (((float) video.getCurPos() / video.getEndPos()) * 100);
			if (percent1 < 0 || video.getEndPos() <= 0) {
				percent1 = 0;
			}
			holder.course_tv_process.setText("已下载    " + percent1 + "%");
			holder.rl_download.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(percent1);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setCricleProgressColor(mContext.getResources().getColor(R.color.pb_progress_bg));
			holder.iv_download_stop.setVisibility(View.GONE);
			holder.course_tv_process.setVisibility(View.VISIBLE);
			holder.course_tv_status.setBackgroundResource(R.drawable.download_item_down);
			holder.course_tv_status.setVisibility(View.GONE);
			holder.divider_line.setVisibility(View.VISIBLE);

			break;

		case 8:
		case 9:
			
			holder.course_ll_msg.setVisibility(View.VISIBLE);
			String difficulty = video.getDifficulty();
			if (difficulty == null || "".equals(difficulty)) {
				difficulty = "0";
			}
			// Null or empty difficulty is rated 0, but a non-numeric one makes Float.valueOf throw
			// NumberFormatException, and getView then shows a placeholder row.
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

		case 2:
			
			holder.course_ll_msg.setVisibility(View.GONE);
			holder.course_tv_process.setVisibility(View.VISIBLE);
			holder.course_tv_process.setText("正在连接网络");
			int percent5 = (int) (((float) video.getCurPos() / video.getEndPos()) * 100);
			// Like statuses 1, 3 and 4, this branch guards against a non-positive end position.
			if (video.getEndPos() <= 0) {
				percent5 = 0;
			}
			if (percent5 <= 0) {
				percent5 = 0;
			}
			holder.rl_download.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(percent5);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setCricleProgressColor(mContext.getResources().getColor(R.color.pb_progress_bg));
			holder.iv_download_stop.setVisibility(View.GONE);
			holder.course_tv_status.setBackgroundResource(R.drawable.download_item_down);
			holder.course_tv_status.setVisibility(View.GONE);
			holder.divider_line.setVisibility(View.VISIBLE);
			break;

		case 3:
			holder.course_ll_msg.setVisibility(View.GONE);
			int percent3 = (int) (((float) video.getCurPos() / video.getEndPos()) * 100);
			if (percent3 < 0 || video.getEndPos() <= 0) {
				percent3 = 0;
			}
			holder.course_tv_process.setText("已下载    " + percent3 + "%");
			holder.rl_download.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(percent3);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setCricleProgressColor(mContext.getResources().getColor(R.color.pb_progress_bg));
			holder.iv_download_stop.setVisibility(View.GONE);
			holder.course_tv_process.setVisibility(View.VISIBLE);
			holder.course_tv_status.setBackgroundResource(R.drawable.download_item_down);
			holder.course_tv_status.setVisibility(View.GONE);
			holder.divider_line.setVisibility(View.VISIBLE);
			break;
		}
	}
}
