/*
 * Describes one featured course card: goods and course ids used to open it, plus title, grade,
 * subject and an image address for display.
 */
package com.lanvora.shouji.student.bean;

/**
 * 首页精品课程
 */
public class HomeHotCourseModel {

	private String goodsId;
	private String courseId;
	private String title;
	private String grade;
	private String subject;
	private String img;

	public String getGoodsId() {
		return goodsId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getTitle() {
		return title;
	}

	public String getGrade() {
		return grade;
	}

	public String getSubject() {
		return subject;
	}

	public String getImg() {
		return img;
	}
}
