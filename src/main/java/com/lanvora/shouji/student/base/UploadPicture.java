package com.lanvora.shouji.student.base;

import java.io.File;

/**
 * 选取图片：拍照或从相册选择，可再裁剪，选好的图片文件交给IUploadCall。
 * BaseUploadActivity与BaseUploadFragment都实现它，子类直接使用IUploadCall。
 */
public interface UploadPicture {

	/**
	 * 图片选好后的回调
	 */
	interface IUploadCall {
		/**
		 * @param file 选好(裁剪后)的图片文件
		 */
		void gpuback(File file);
	}

	/** 拍照 */
	void getPicFromCapture();

	/** 从相册选择 */
	void getPicFromContent();
}
