/*
 * Settings screen that opens the profile and QR screens, or the login screen first when signed
 * out. It also clears the request and image caches with a progress dialog, checks for app updates,
 * toggles the Wi-Fi-only update setting and picks standard or high-definition video. onCreate
 * reads both preferences into fields and labels, and SpUtils writes them back whenever the user
 * changes one. isCheckingUpdate is set before an update request and cleared in its listener, so
 * repeated taps start one check at a time. Login started here uses request code 10, which
 * onActivityResult checks before running follow-up requests.
 */
package com.lanvora.shouji.student.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.DiskBasedCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.QGAlertDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import shouji.gexing.framework.utils.SpUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Version label built in onCreate and restored after every update check returns.
	 */
	private String oldVersionText;
	private TextView version_tv;
	private TextView video_source_tv;
	/**
	 * Shared by the profile and QR branches when the user is logged in.
	 */
	Intent intent;
	/**
	 * True from the start of an update check until the listener reports any status.
	 */
	private boolean isCheckingUpdate = false; 
	private boolean isHighDef;
	/**
	 * Mirrors the selected state of wifi_tv and is passed to the update agent as its Wi-Fi-only
	 * setting.
	 */
	private boolean is_only_wifi = true;
	private TextView wifi_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_tv_text)).setText("应用设置");
		
		
		findViewById(R.id.more_set_info_rl).setOnClickListener(this);
		findViewById(R.id.more_set_zxing_rl).setOnClickListener(this);
		findViewById(R.id.more_set_clear_rl).setOnClickListener(this);
		findViewById(R.id.more_set_updata_version_rl).setOnClickListener(this);
		findViewById(R.id.more_video_source_rl).setOnClickListener(this);
		wifi_tv = (TextView) findViewById(R.id.wifi_tv);
		version_tv = (TextView) findViewById(R.id.set_version_tv);
		video_source_tv = (TextView) findViewById(R.id.video_source_tv);
		// The stored flag defaults to false, so the label reads standard definition until high
		// definition is chosen.
		isHighDef = (Boolean) SpUtils.getFromLocal(this, "pref_app", "ishigh", false);
		if(isHighDef){
			video_source_tv.setText("高清");
		}else{
			video_source_tv.setText("标清");
		}
		// If the package lookup fails, oldVersionText stays null and the label keeps its layout
		// text.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String versionName = info.versionName;
			oldVersionText = "[当前版本：V" + versionName + "]";
			version_tv.setText(oldVersionText);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 从sharepriference判断用户之前是否启用过
		is_only_wifi = (Boolean) SpUtils.getFromLocal(this, null,
				"wifi_check", true);//默认启用
		// The view's selected state is the toggle itself: the click handler flips it, then copies
		// it into is_only_wifi and the stored "wifi_check" key.
		wifi_tv.setSelected(is_only_wifi);
		wifi_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!wifi_tv.isSelected()) {
					wifi_tv.setSelected(true);
				} else {
					wifi_tv.setSelected(false);
				}
				is_only_wifi = wifi_tv.isSelected();
				SpUtils.saveToLocal(SettingActivity.this, null, "wifi_check",
						wifi_tv.isSelected());// 将开关状态放入sharepreference
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			backPage();
			break;
		case R.id.more_set_info_rl:
			if (StudentApplication.getInstance().islogin()) {
				intent = new Intent(this,UserInfoActivity.class);
				startActivityForNew(intent);
			}else {
				Intent intent = new Intent(this, LoginFirstActivity.class);
				startActivityForResult(intent, 10); 
				animationForNew();
			}
			break;
		case R.id.more_set_zxing_rl:
			if (StudentApplication.getInstance().islogin()) {
				intent = new Intent(this,ZxingActivity.class);
				startActivityForNew(intent);
			}else {
				Intent intent = new Intent(this, LoginFirstActivity.class);
				startActivityForResult(intent, 10); 
				animationForNew();
			}
			break;
		case R.id.more_set_clear_rl:
			// Confirming clears the Volley disk cache and the image loader's memory cache on the
			// UI thread, then DeleteTask removes files from the StorageUtils cache directory in
			// the background.
			new QGAlertDialog(this)
			.setTitle("清除缓存")
			.setMessage("您确定清除缓存吗?(该操作不会清除已下载的视频)")
			.setOkButton("确定", new QGAlertDialog.OnClickListener() {
				
				@Override
				public void OnClick() {
					((DiskBasedCache)StudentApplication.getInstance().getmRequestQueue().getCache()).clear();
					ImageLoader.getInstance().clearMemoryCache();
					new DeleteTask().execute(SettingActivity.this);
				}
			}).setCancelButton("取消",null).show();
			break;
		case R.id.more_set_updata_version_rl:
			if (!isCheckingUpdate) {
				version_tv.setText("正在检测新版本...");
				isCheckingUpdate = true;
				// Auto popup is off, so the listener below decides what to show for each returned
				// status.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateOnlyWifi(is_only_wifi);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						// Every branch restores the version label. Status 0 also shows the agent's
						// update dialog with the response; 1 to 3 show a toast.
						switch (updateStatus) {
						case 0:
							UmengUpdateAgent.showUpdateDialog(SettingActivity.this,updateInfo);
							version_tv.setText(oldVersionText);
							break;
						case 1:
							Toast.makeText(SettingActivity.this, "已经是最新版本", Toast.LENGTH_SHORT)
									.show();
							version_tv.setText(oldVersionText);// 刷新版本号文本
							break;
						case 2:
							Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新",
									Toast.LENGTH_SHORT).show();
							version_tv.setText(oldVersionText);
							break;
						case 3:
							Toast.makeText(SettingActivity.this, "超时", Toast.LENGTH_SHORT)
									.show();
							version_tv.setText(oldVersionText);
							break;
						default:
							version_tv.setText(oldVersionText);
							break;
						}
						// Cleared after any status, so the next tap can start a new check.
						isCheckingUpdate = false;
					}
				});
				UmengUpdateAgent.update(this);
			}
			break;
		case R.id.more_video_source_rl:
			showChoseVideoSourceDialog();
			break;
		default:
			break;
		}
	}
	
	private void showChoseVideoSourceDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(R.string.title_chose_video_source)
		/* 在这里在列表中按索引值动态得到值 */
		.setItems(R.array.video_sources,
		new DialogInterface.OnClickListener() {
			// which is the index in R.array.video_sources: 0 stores false and 1 stores true under
			// "ishigh"; any other index changes nothing.
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					video_source_tv.setText(R.string.bt_normal_def);
					SpUtils.saveToLocal(SettingActivity.this, "pref_app", "ishigh", false);
				}else if(which == 1){
					video_source_tv.setText(R.string.bt_high_def);
					SpUtils.saveToLocal(SettingActivity.this, "pref_app", "ishigh", true);
				}
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	/**
	 * 显示更新对话框
	 * 
	 * @param downloadUrl
	 *            下载地址
	 * @param message
	 *            应用的更新日志
	 * @param version
	 *            应用的版本号
	 */
	private void showUpdateDialog(final String downloadUrl,
			String message, String version) {
		// The builder makes an empty dialog whose window content is swapped for the update layout,
		// then filled with the version and change log; OK opens downloadUrl with ACTION_VIEW.
		final AlertDialog updateAlertDialog = new AlertDialog.Builder(this)
				.create();
		// When the activity is finishing, the dialog is not shown, but the window views below are
		// still set up.
		if (!isFinishing()) { // activity可能已经销毁,此时不显示对话框
			updateAlertDialog.show();
		}
		Window window = updateAlertDialog.getWindow();
		window.setContentView(R.layout.umeng_update_dialog);

		TextView tv_update_title = (TextView) window
				.findViewById(R.id.tv_update_title);
		tv_update_title.setText(getResources().getString(
				R.string.UMUpdateTitle)
				+ "  v" + version);// 设置版本号

		TextView update_content = (TextView) window
				.findViewById(R.id.umeng_update_content);
		update_content.setText(message);

		Button ok = (Button) window
				.findViewById(R.id.umeng_update_id_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateAlertDialog.dismiss();
				// The dialog is dismissed first, so a failed launch, such as no app handling the
				// URL, just leaves the screen as it was.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(downloadUrl)));
				} catch (Exception ex) {
				}
			}
		});

		Button cancle = (Button) window
				.findViewById(R.id.umeng_update_id_cancel);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateAlertDialog.cancel();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10 matches the request code both guarded menu items use when they launch the login
		// screen.
		if (requestCode == 10) {// 登录后的回调
			//如果登录后需要发送一个请求，比如参赛返回界面要刷新接口
			Utils.JudgeIfSendRequest(this,mApp);
		}
	}
	/**
	 * Runs on the activity's context. onPreExecute builds and shows the progress dialog,
	 * doInBackground deletes cache entries, onProgressUpdate fills in the bar and count, and
	 * onPostExecute dismisses the dialog and toasts.
	 */
	class DeleteTask extends AsyncTask<Context, Integer, Void>{
		ProgressBar pb;
		TextView tv;
		Dialog dialog;
		/**
		 * totalCount and curCount are written in the background and read by onProgressUpdate on
		 * the UI thread.
		 */
		int totalCount;
		int curCount;
		@Override
		protected Void doInBackground(Context... params) {
			
				File cachePath = StorageUtils.getCacheDirectory(params[0]);
				// Every entry except ".nomedia" is counted. For example, 10 other entries give a
				// total of 10.
				String[] entries = cachePath.list();
				totalCount = 0;
				if (entries != null)
					for (String entry : entries)
						if (!entry.equals(".nomedia"))
							totalCount++;
				curCount = 0;
				// ".nomedia" is skipped here as in the count, so it is neither deleted nor
				// counted.
				if(cachePath.exists() && entries != null){
					for (String myFile : entries) {
						if(myFile.equals(".nomedia"))
							continue;
						File file = new File(cachePath.getAbsolutePath() + "/" + myFile);
						// A delete that fails, such as a non-empty subdirectory, is not counted,
						// so the bar can stop below 100 while the success toast still appears.
						if(file.exists() && file.delete()){
							curCount ++;
							// With totalCount 10, the third successful delete publishes (int)(100f
							// * 3 / 10) = 30; a delete only happens when some non-".nomedia" entry
							// exists, so totalCount is at least 1 here.
							publishProgress((int)(100f * curCount / totalCount));
						}
					}
				}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(SettingActivity.this);
			dialog.setTitle("正在清除缓存...");
			dialog.getWindow().setContentView(R.layout.main_delete_cache);
			pb = (ProgressBar) dialog.findViewById(R.id.main_delete_cache_pb);
			tv = (TextView) dialog.findViewById(R.id.main_delete_cache_text);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Shown whatever number of files was actually deleted.
			Toast.makeText(SettingActivity.this, "缓存清除成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pb.setProgress(values[0]);
			tv.setText(curCount + "/" + totalCount);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		
	}
}
