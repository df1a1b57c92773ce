package com.lanvora.shouji.student.base;

import android.content.Intent;

/**
 * Fragment that lets the user pick a picture (camera or gallery, optionally cropped to a square)
 * and hands the file to an IUploadCall.
 */
public class BaseUploadFragment extends BaseFragment implements UploadPicture, PicturePicker.Host {
	private final PicturePicker picker = new PicturePicker();

	/**
	 * 登记选好图片后的回调；选择框由子类自己弹出，再调用getPicFromCapture或getPicFromContent
	 * 
	 * @param isCrop 是否裁剪
	 */
	public void modifyPicturePop(IUploadCall call, boolean isCrop) {
		picker.uploadCall = call;
		picker.isCrop = isCrop;
	}

	@Override
	public void getPicFromCapture() {
		picker.capture(getActivity(), this);
	}

	@Override
	public void getPicFromContent() {
		picker.pick(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		picker.onResult(getActivity(), this, requestCode, resultCode, data);
	}
}
