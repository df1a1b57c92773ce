/*
 * Runs the steps of choosing a picture. capture or pick starts a system activity through Host, and
 * the owning screen passes the result to onResult. When isCrop is set, pictureChosen starts a crop
 * activity, and its REQUEST_CROP result hands cropFile to uploadCall. The owner sets uploadCall
 * and isCrop before starting, and they are read only when results arrive. captureFile and cropFile
 * keep the file paths between starting an activity and getting its result, so the same instance
 * must receive that result.
 */
package com.lanvora.shouji.student.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanvora.shouji.student.base.UploadPicture.IUploadCall;
import com.lanvora.shouji.student.constant.Constant;
import com.lanvora.shouji.student.utils.ToastUtil;

import java.io.File;

/**
 * 选取图片的过程(拍照或从相册选择，可再裁剪成正方形)，选好的文件交给IUploadCall。
 * BaseUploadActivity与BaseUploadFragment各持一个，由它们转交页面的启动和返回结果。
 */
class PicturePicker {
	/** 能启动页面并取回结果的一方：Activity或Fragment */
	interface Host {
		/**
		 * This signature matches startActivityForResult on both Activity and Fragment, so each
		 * owner fulfils the interface with the method it already has, and results return to
		 * whichever one started the activity.
		 */
		void startActivityForResult(Intent intent, int requestCode);
	}

	IUploadCall uploadCall;
	boolean isCrop;
	/** 拍照保存的文件 */
	private File captureFile;
	/** 裁剪输出的文件 */
	private File cropFile;

	void capture(Context context, Host host) {
		// Without mounted external storage only the toast appears; no activity is started and
		// captureFile is not changed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The timestamp gives each capture a new file name, and the camera writes the picture
			// to this file through EXTRA_OUTPUT, where onResult looks for it.
			captureFile = new File(getPictureDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
			host.startActivityForResult(intent, Constant.REQUEST_CAPTRUE);
		} else {
			ToastUtil.toastShort(context, "没有SD卡", Toast.LENGTH_SHORT);
		}
	}

	void pick(Host host) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Constant.IMAGE_UNSPECIFIED);
		host.startActivityForResult(intent, Constant.REQUEST_PICK);
	}

	void onResult(Context context, Host host, int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored, so neither the callback nor the crop step runs.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case Constant.REQUEST_CAPTRUE:
			// The file is checked for existence because, when the camera saves nothing,
			// captureFile names a file that does not exist.
			if (captureFile != null && captureFile.exists()) {
				pictureChosen(host, Uri.fromFile(captureFile), captureFile);
			}
			break;
		case Constant.REQUEST_PICK:
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				// The path may be null. Cropping still works from the uri, but without cropping
				// the callback is skipped.
				String path = getPath(context, uri);
				pictureChosen(host, uri, path == null ? null : new File(path));
			}
			break;
		case Constant.REQUEST_CROP:
			if (cropFile != null && cropFile.exists() && uploadCall != null) {
				uploadCall.gpuback(cropFile);
			}
			break;
		}
	}

	/**
	 * 需要裁剪时先裁剪，否则直接回调
	 */
	private void pictureChosen(Host host, Uri uri, File file) {
		// The crop asks for a 1:1 area saved as a 200 by 200 JPEG in cropFile. return-data false
		// means the result is read from the file rather than from the returned intent.
		if (isCrop) {
			cropFile = new File(getPictureDir(), "CROP_" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, Constant.IMAGE_UNSPECIFIED);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
			host.startActivityForResult(intent, Constant.REQUEST_CROP);
		} else if (file != null && file.exists() && uploadCall != null) {
			uploadCall.gpuback(file);
		}
	}

	private static File getPictureDir() {
		// Every capture and crop file goes into the lanvora folder on external storage, which is
		// created on first use.
		File dir = new File(Environment.getExternalStorageDirectory() + "/lanvora");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 相册返回的Uri对应的文件路径
	 */
	private static String getPath(Context context, Uri uri) {
		// A file uri already holds the path. Any other uri is queried for the DATA column, and the
		// result is null when there is no cursor, no row or no such column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, column, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst() && index >= 0) {
				path = cursor.getString(index);
			}
			cursor.close();
		}
		return path;
	}
}
