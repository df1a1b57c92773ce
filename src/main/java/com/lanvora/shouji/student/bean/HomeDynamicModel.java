/*
 * Describes one home-page activity item: who acted (uid, avatar, name), when, and which grade,
 * subject and course the action concerns. Every field is a string with only a getter.
 */
package com.lanvora.shouji.student.bean;

/**
 * 首页动态
 */
public class HomeDynamicModel {

	private String uid;
	private String avatar;
	private String name;
	private String time;
	private String gradeName;
	private String subjectName;
	private String courseName;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getCourseName() {
		return courseName;
	}
}
