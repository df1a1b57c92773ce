/*
 * Builds an ACTION_SEND share from a course, an answer screenshot or an invite key and opens the
 * system chooser. When a Bitmap is given it is saved to external storage first and attached as a
 * file Uri; if saving fails, only the text is sent.
 */
package com.lanvora.shouji.student.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.lanvora.shouji.student.bean.CourseInfoModel;

import java.io.File;

import shouji.gexing.framework.utils.StringUtils;

/**
 * 分享：通过系统的分享(ACTION_SEND)交给用户选择的应用
 */
public class LanvoraShare {

	/**
	 * 分享课程
	 * 
	 * @param bitmap 课程图片，可为空
	 */
	public static void shareApp(Context context, CourseInfoModel model, Bitmap bitmap) {
		if (model == null) {
			return;
		}
		// Share text falls back to the course name when no share text is set, and the link is
		// appended after a space.
		String text = StringUtils.isEmpty(model.getShare_text()) ? model.getName() : model.getShare_text();
		if (!StringUtils.isEmpty(model.getShare_link())) {
			text = text + " " + model.getShare_link();
		}
		share(context, model.getName(), text, bitmap);
	}

	/**
	 * 分享做题结果截图
	 */
	public static void shareTopicAnswer(Context context, String title, String content, Bitmap bitmap) {
		share(context, title, content, bitmap);
	}

	/**
	 * 邀请好友，好友注册时填写邀请码
	 */
	public static void visitfriends(Context context, String inviteKey, String content) {
		// Example: with content null and key AB12, the text becomes a leading space, the
		// invite-code label and AB12.
		String text = StringUtils.isEmpty(content) ? "" : content;
		if (!StringUtils.isEmpty(inviteKey)) {
			text = text + " 邀请码：" + inviteKey;
		}
		share(context, "邀请好友", text, null);
	}

	private static void share(Context context, String title, String text, Bitmap bitmap) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// 图片先存到SD卡，再以文件Uri附上
		if (bitmap != null && FileUtils.saveImageToSD(bitmap, "share.jpeg")) {
			// This path rebuilds where FileUtils saved share.jpeg, so both must name the same
			// folder and file; each share overwrites the previous image.
			File file = new File(Environment.getExternalStorageDirectory() + "/lanvora/share.jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.setType("image/*");
		} else {
			intent.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(intent, "分享到");
		// NEW_TASK lets a non-Activity context, such as the application context, start the
		// chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
