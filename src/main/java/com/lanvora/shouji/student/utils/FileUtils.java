/*
 * Writes a Bitmap as a full-quality JPEG into a fixed folder on external storage and reports
 * success as a boolean, returning false when storage is not mounted.
 */
package com.lanvora.shouji.student.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {
	/** SD卡上的应用目录 */
	private static final String SD_DIR = Environment.getExternalStorageDirectory() + "/lanvora/";

	/**
	 * 将图片以JPEG格式保存到SD卡的应用目录下
	 * 
	 * @param bitmap
	 * @param fileName 文件名，如 temp.jpeg
	 * @return 是否保存成功
	 */
	public static boolean saveImageToSD(Bitmap bitmap, String fileName) {
		if (bitmap == null
				|| !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = new File(SD_DIR);
		if (!dir.exists()) {
			// The mkdirs result is not checked; if the folder cannot be made, opening the stream
			// fails and the method returns false.
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// An existing file with the same name is overwritten.
			out = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
