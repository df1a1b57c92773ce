/*
 * Lists one user who viewed a course: uid, avatar, nickname and real name, all as read-only
 * strings.
 */
package com.lanvora.shouji.student.bean;

/**
 * 看过课程的用户
 */
public class CourseVisitModel {

	private String uid;
	private String avatar;
	private String nickname;
	private String realname;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRealname() {
		return realname;
	}
}
