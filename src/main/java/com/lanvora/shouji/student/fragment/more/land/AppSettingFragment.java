/*
 * Landscape settings screen with three controls: clearing the image cache, checking for an app
 * update through the Umeng update agent, and choosing between standard and high-definition video.
 * The wifi-only toggle and the video choice are written to local preferences through SpUtils, and
 * both are read back each time the view is created. An update check keeps isCheckingUpdate set
 * from the tap until its listener reports a status. Cache clearing runs in DeleteTask, which shows
 * a progress dialog while it deletes files off the UI thread.
 */
package com.lanvora.shouji.student.fragment.more.land;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.view.QGAlertDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import shouji.gexing.framework.utils.SpUtils;

public class AppSettingFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Set when a check starts and cleared only inside the update listener, so taps while a result
	 * is pending do nothing.
	 */
	private boolean isCheckingUpdate = false; // 是否正在检查升级
	private TextView wifi_tv; // 是否只在wifi下升级
	private TextView version_tv; // 版本号显示
	private TextView video_source_tv; // 视频源设置显示
	/**
	 * Put back into version_tv after every update result; it stays null if the package lookup
	 * below fails.
	 */
	private String oldVersionText; // 之前的版本号文字
	/**
	 * Mirrors the wifi toggle and is passed to setUpdateOnlyWifi at the start of each check, so a
	 * change takes effect on the next check.
	 */
	private boolean is_only_wifi = true; // 是否只在Wifi下升级
	private boolean isHighDef; // 高清视频
	Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_setting_land, container,
				false);

		view.findViewById(R.id.title_ib_left).setVisibility(View.GONE);
		view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv_text);
		title_tv.setText("个人设置");
		title_tv.setTextColor(getResources().getColor(
				R.color.land_home_title_color));
		view.findViewById(R.id.title_id).setBackgroundResource(
				R.drawable.land_title_bg_right);

		view.findViewById(R.id.more_set_clear_rl).setOnClickListener(this);
		view.findViewById(R.id.more_set_updata_version_rl).setOnClickListener(
				this);
		view.findViewById(R.id.more_video_source_rl).setOnClickListener(this);
		wifi_tv = (TextView) view.findViewById(R.id.wifi_tv);
		version_tv = (TextView) view.findViewById(R.id.set_version_tv);
		video_source_tv = (TextView) view.findViewById(R.id.video_source_tv);
		// Read from the "pref_app" store under "ishigh", the same store and key that the video
		// source dialog writes, defaulting to standard definition.
		isHighDef = SpUtils.getFromLocal(getActivity(), "pref_app", "ishigh",
				false);
		if (isHighDef) {
			video_source_tv.setText("高清");
		} else {
			video_source_tv.setText("标清");
		}
		try {
			String versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			oldVersionText = "[当前版本：V" + versionName + "]";
			version_tv.setText(oldVersionText);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The wifi setting uses a null store name, unlike "pref_app" above, and defaults to true;
		// the save in the toggle below uses the same name and key, so the two must stay in step.
		is_only_wifi = SpUtils.getFromLocal(getActivity(), null, "wifi_check",
				true);
		wifi_tv.setSelected(is_only_wifi);
		wifi_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state of wifi_tv holds the setting: it is flipped, saved, then
				// copied into is_only_wifi.
				if (!wifi_tv.isSelected()) {
					wifi_tv.setSelected(true);
				} else {
					wifi_tv.setSelected(false);
				}
				SpUtils.saveToLocal(getActivity(), null, "wifi_check",
						wifi_tv.isSelected());
				is_only_wifi = wifi_tv.isSelected();
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清除缓存
		case R.id.more_set_clear_rl:
			new QGAlertDialog(getActivity())
					.setTitle("清除缓存")
					.setMessage("您确定清除缓存吗?(该操作不会清除已下载的视频)")
					.setOkButton("确定",
							new com.lanvora.shouji.student.view.QGAlertDialog.OnClickListener() {

								@Override
								public void OnClick() {
									// The memory cache is cleared here on the UI thread; files on
									// disk are removed by DeleteTask, which takes the activity as
									// its only parameter.
									ImageLoader.getInstance().clearMemoryCache();
									new DeleteTask().execute(getActivity());
								}
							}).setCancelButton("取消", null).show();
			break;

		// 检查更新
		case R.id.more_set_updata_version_rl:
			// 如果正在检查更新，则不会重复检查
			if (!isCheckingUpdate) {
				isCheckingUpdate = true;
				version_tv.setText("正在检测新版本...");
				// 设置非自动更新
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateOnlyWifi(is_only_wifi);

				// 添加监听器
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							// 弹出提示框
							UmengUpdateAgent.showUpdateDialog(getActivity(),
									updateInfo);
							version_tv.setText(oldVersionText);
							break;
						case 1: // has no update
							Toast.makeText(getActivity(), "已经是最新版本",
									Toast.LENGTH_SHORT).show();
							version_tv.setText(oldVersionText);
							break;
						case 2: // none wifi
							Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新",
									Toast.LENGTH_SHORT).show();
							version_tv.setText(oldVersionText);
							break;
						case 3: // time out
							Toast.makeText(getActivity(), "超时",
									Toast.LENGTH_SHORT).show();
							version_tv.setText(oldVersionText);
							break;
						// Any other status only puts the version text back, with no message.
						default:
							version_tv.setText(oldVersionText);
							break;
						}
						isCheckingUpdate = false;
					}
				});

				// 启动更新
				UmengUpdateAgent.update(getActivity());

			}

			break;

		// 选择视频源
		case R.id.more_video_source_rl:
			showChoseVideoSourceDialog();
			break;
		}
	}

	// 显示视频源选择对话框
	private void showChoseVideoSourceDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		builer.setTitle(R.string.title_chose_video_source).setItems(
				R.array.video_sources, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Positions follow R.array.video_sources: 0 saves false and 1 saves true
						// under "ishigh"; any other index changes nothing.
						if (which == 0) {
							video_source_tv.setText(R.string.bt_normal_def);
							SpUtils.saveToLocal(getActivity(), "pref_app",
									"ishigh", false);
						} else if (which == 1) {
							video_source_tv.setText(R.string.bt_high_def);
							SpUtils.saveToLocal(getActivity(), "pref_app",
									"ishigh", true);
						}
					}
				});

		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * Deletes the entries of the image loader's cache directory in the background and reports a
	 * percentage to a progress dialog; totalCount and curCount are written on the worker thread
	 * and read in onProgressUpdate.
	 */
	class DeleteTask extends AsyncTask<Context, Integer, Void> {
		ProgressBar pb;
		TextView tv;
		Dialog dialog;

		int totalCount;
		int curCount;

		@Override
		protected Void doInBackground(Context... params) {
			File cacheDir = StorageUtils.getCacheDirectory(params[0]);
			// Every entry except the ".nomedia" file skipped below is counted. For example, 10
			// other entries give totalCount 10.
			String[] entries = cacheDir.list();
			totalCount = 0;
			if (entries != null)
				for (String child : entries)
					if (!child.equals(".nomedia"))
						totalCount++;
			curCount = 0;
			// A missing directory or a null listing skips the loop, so no progress is published
			// and totalCount is never used as a divisor.
			if (cacheDir.exists() && entries != null) {
				for (String child : entries) {
					if (child.equals(".nomedia")) {
						continue;
					}
					File file = new File(cacheDir.getAbsolutePath() + "/"
							+ child);
					if (file.exists()) {
						// Only successful deletes advance curCount. With totalCount 10, the third
						// success publishes (int)(3 / 10f * 100) = 30; the float cast keeps the
						// division from truncating to 0.
						if (file.delete()) {
							curCount++;
							publishProgress((int) ((float) curCount
									/ totalCount * 100));
						}
					}
				}
				return null;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so pb and tv exist by the time
			// onProgressUpdate uses them.
			dialog = new Dialog(getActivity());
			dialog.setTitle("正在清除缓存...");
			dialog.getWindow().setContentView(R.layout.main_delete_cache);
			pb = (ProgressBar) dialog
					.findViewById(R.id.main_delete_cache_pb);
			tv = (TextView) dialog.findViewById(R.id.main_delete_cache_text);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Shown after the loop no matter how many entries were actually deleted.
			Toast.makeText(getActivity(), "缓存清除成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pb.setProgress(values[0]);
			// The text shows raw counts, for example 3/10, while the bar takes the percentage.
			tv.setText(curCount + "/" + totalCount);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
