/*
 * Lazily created singleton that builds a new loading dialog with a frame animation on every
 * getDialog call; touches outside the dialog do not close it.
 */
package com.lanvora.shouji.student.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.lanvora.shouji.student.R;

/**
 * 加载中对话框
 */
public class DialogUtil {
	private static DialogUtil instance;

	private DialogUtil() {
	}

	public static DialogUtil getInstance() {
		if (instance == null) {
			instance = new DialogUtil();
		}
		return instance;
	}

	/**
	 * 创建加载中对话框(main_dialog布局，帧动画lanvora_progress_dialog)，由调用者显示
	 */
	public Dialog getDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.main_dialog);
		dialog.setCanceledOnTouchOutside(false);
		// The casts require the layout's loading view to be an ImageView and the drawable to be an
		// animation list; otherwise a ClassCastException is thrown.
		ImageView imageView = (ImageView) dialog.findViewById(R.id.loading);
		final AnimationDrawable animation = (AnimationDrawable) context
				.getResources().getDrawable(R.drawable.lanvora_progress_dialog);
		imageView.setImageDrawable(animation);
		// 开始动画需在ImageView附着后执行
		imageView.post(new Runnable() {
			@Override
			public void run() {
				animation.start();
			}
		});
		return dialog;
	}
}
