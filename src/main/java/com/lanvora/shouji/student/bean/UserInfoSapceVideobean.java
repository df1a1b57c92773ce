/*
 * Describes one video shown in a personal space: a record id, goods and course ids, title, grade,
 * subject, image address and an update time in seconds.
 */
package com.lanvora.shouji.student.bean;

/**
 * 个人空间里看过的视频
 */
public class UserInfoSapceVideobean {

	private String id;
	private String goodsId;
	private String courseId;
	private String title;
	private String grade;
	private String subject;
	private String img;
	private String updateTime;// 秒

	public String getId() {
		return id;
	}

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

	public String getUpdateTime() {
		return updateTime;
	}
}
