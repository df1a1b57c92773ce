/*
 * Subclass of BaseImageDownloader that only forwards the context, so it loads images exactly as
 * its parent does.
 */
package com.lanvora.shouji.student.view;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 图片下载器，交给ImageLoader的配置使用(网络、文件、content、assets、drawable各来源)
 */
public class CustomImageDownaloder extends BaseImageDownloader {

	public CustomImageDownaloder(Context context) {
		super(context);
	}
}
