/*
 * Describes a user's personal space page: profile basics, age and description, counts of likes,
 * messages, visits and schoolmates, a text for the empty state, and the list of watched videos.
 * The counts are kept as strings, so callers must parse them before doing arithmetic.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

/**
 * 个人空间
 */
public class UserInfoSapce {

	private String uid;
	private String avatar;
	private String nickname;
	private String realname;
	private String des;
	private String grade;
	private String school;
	private String age;
	private String zannum;
	private String liuyannum;
	private String visitnum;
	private String schoolnum;
	private String emptyText;
	/**
	 * Each entry is a UserInfoSapceVideobean; the field stays null if the list is never filled.
	 */
	private ArrayList<UserInfoSapceVideobean> watchvideoList;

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

	public String getDes() {
		return des;
	}

	public String getGrade() {
		return grade;
	}

	public String getSchool() {
		return school;
	}

	public String getAge() {
		return age;
	}

	public String getZannum() {
		return zannum;
	}

	public String getLiuyannum() {
		return liuyannum;
	}

	public String getVisitnum() {
		return visitnum;
	}

	public String getSchoolnum() {
		return schoolnum;
	}

	public String getEmptyText() {
		return emptyText;
	}

	public ArrayList<UserInfoSapceVideobean> getWatchvideoList() {
		return watchvideoList;
	}
}
