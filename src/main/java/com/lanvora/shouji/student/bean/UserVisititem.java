/*
 * Describes one visitor to a personal space: a record id, the visitor's uid, names, avatar and
 * school name, and the visit time in seconds, all as read-only strings.
 */
package com.lanvora.shouji.student.bean;

/**
 * 空间访客
 */
public class UserVisititem {

	private String id;
	private String uid;
	private String nickname;
	private String realname;
	private String avatar;
	private String schoolname;
	private String visittime;// 秒

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public String getVisittime() {
		return visittime;
	}
}
