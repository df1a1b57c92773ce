/*
 * Wraps the single source string that comes back after a question picture is uploaded.
 */
package com.lanvora.shouji.student.bean;

/**
 * 提问图片上传结果
 */
public class CoursePicModel {

	private String source;

	public String getSource() {
		return source;
	}
}
