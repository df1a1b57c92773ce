/*
 * Describes one schoolmate: uid, nickname, real name, avatar and school name, plus the time they
 * were added. All six fields are strings with only getters.
 */
package com.lanvora.shouji.student.bean;

/**
 * 同校同学
 */
public class SchoolFellowitem {

	private String uid;
	private String nickname;
	private String realname;
	private String avatar;
	private String schoolname;
	private String addtime;// 秒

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

	public String getAddtime() {
		return addtime;
	}
}
