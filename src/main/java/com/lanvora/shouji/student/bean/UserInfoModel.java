/*
 * Holds a user's full profile: uid, names, avatar address, gender code and label, birth, grade id
 * and name, school, region names and the qgnum points count. Setters exist only for nickname, real
 * name, avatar, grade, grade name and school; every other field keeps the value it was filled
 * with.
 */
package com.lanvora.shouji.student.bean;

/**
 * 个人资料
 */
public class UserInfoModel {

	private String uid;
	private String nickname;
	/**
	 * MoreSettingsFragment shows realname when it is not empty and otherwise falls back to
	 * nickname.
	 */
	private String realname;
	private String userimg;
	private String gender;
	private String sex_name;
	private String birth;
	/**
	 * Grade and grade_name are separate fields, so set both together to keep the id and its label
	 * matching.
	 */
	private String grade;
	private String grade_name;
	private String school;
	private String province_name;
	private String city_name;
	private String area_name;
	/**
	 * Whenever this profile is present in mApp.userinfo, MoreSettingsFragment shows this points
	 * count in place of the one in UserModel.
	 */
	private String qgnum;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getGender() {
		return gender;
	}

	public String getSex_name() {
		return sex_name;
	}

	public String getBirth() {
		return birth;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getProvince_name() {
		return province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getQgnum() {
		return qgnum;
	}
}
