/*
 * One piece of a question or answer, either text or a picture thumb; it has no setters.
 */
package com.lanvora.shouji.student.bean;

/**
 * 提问或回答的一段内容
 */
public class AnswerContentModel {

	private String type;// 0 文字，1 图片
	private String text;
	private String thumb;

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getThumb() {
		return thumb;
	}
}
