package com.lanvora.shouji.student.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanvora.shouji.student.R;

/**
 * Screen that lets the user pick a picture (camera or gallery, optionally cropped to a square)
 * and hands the file to an IUploadCall.
 */
public class BaseUploadActivity extends BaseActivity implements UploadPicture, PicturePicker.Host {
	private final PicturePicker picker = new PicturePicker();

	/**
	 * 弹出选择框(拍照/从相册选择)，选好后回调call
	 * 
	 * @param isCrop 是否裁剪
	 */
	public void modifyPicture(IUploadCall call, boolean isCrop) {
		picker.uploadCall = call;
		picker.isCrop = isCrop;
		new AlertDialog.Builder(this).setTitle(R.string.msg_tip)
				.setItems(R.array.chose_image, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 拍照
							getPicFromCapture();
							break;
						case 1:// 从相册选择
							getPicFromContent();
							break;
						default:
							dialog.dismiss();
							break;
						}
					}
				}).create().show();
	}

	@Override
	public void getPicFromCapture() {
		picker.capture(this, this);
	}

	@Override
	public void getPicFromContent() {
		picker.pick(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		picker.onResult(this, this, requestCode, resultCode, data);
	}
}
