package com.lanvora.shouji.student.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanvora.shouji.student.constant.Constant;
import com.lanvora.shouji.student.utils.ToastUtil;

import java.io.File;

/**
 * Fragment that lets the user pick a picture (camera or gallery, optionally cropped to a square)
 * and hands the file to an IUploadCall.
 */
public class BaseUploadFragment extends BaseFragment implements UploadPicture {
	private IUploadCall uploadCall;
	private boolean isCrop;
	/** 拍照保存的文件 */
	private File captureFile;
	/** 裁剪输出的文件 */
	private File cropFile;

	/**
	 * 登记选好图片后的回调；选择框由子类自己弹出，再调用getPicFromCapture或getPicFromContent
	 * 
	 * @param isCrop 是否裁剪
	 */
	public void modifyPicturePop(IUploadCall call, boolean isCrop) {
		this.uploadCall = call;
		this.isCrop = isCrop;
	}

	@Override
	public void getPicFromCapture() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			captureFile = new File(getPictureDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
			startActivityForResult(intent, Constant.REQUEST_CAPTRUE);
		} else {
			ToastUtil.toastShort(getActivity(), "没有SD卡", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void getPicFromContent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Constant.IMAGE_UNSPECIFIED);
		startActivityForResult(intent, Constant.REQUEST_PICK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case Constant.REQUEST_CAPTRUE:
			if (captureFile != null && captureFile.exists()) {
				pictureChosen(Uri.fromFile(captureFile), captureFile);
			}
			break;
		case Constant.REQUEST_PICK:
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				String path = getPath(uri);
				pictureChosen(uri, path == null ? null : new File(path));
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
	private void pictureChosen(Uri uri, File file) {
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
			startActivityForResult(intent, Constant.REQUEST_CROP);
		} else if (file != null && file.exists() && uploadCall != null) {
			uploadCall.gpuback(file);
		}
	}

	private File getPictureDir() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/lanvora");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 相册返回的Uri对应的文件路径
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri, column, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(column[0]));
			}
			cursor.close();
		}
		return path;
	}
}
