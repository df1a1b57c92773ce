/*
 * Holds the user data returned at login: uid, the verify credential, names, avatar, grade, school,
 * QQ id, points and coin balances, check-in streak, and invite details. Setters cover uid, verify,
 * nickname, avatar, qgnum, qgcoin and checkinStep, so only those can change after login.
 */
package com.lanvora.shouji.student.bean;

/**
 * 登录返回的用户信息
 */
public class UserModel {

	private String uid;
	/**
	 * QGClient builds its cookie from StudentApplication.mobilecookie rather than from this field,
	 * so calling setVerify alone does not change any request header.
	 */
	private String verify;// 登录凭证(mobilecookie)
	private String nickName;
	private String realName;
	private String avatar;
	private String grade;
	private String school;
	private String qq;
	private String qgnum;// 青果积分
	/**
	 * MoreSettingsFragment always reads the coin count from this object, even when a full profile
	 * is loaded, and shows " 0" when the value is empty.
	 */
	private String qgcoin;// 青果币
	/**
	 * MoreSettingsFragment writes its streak label only when this value is non-empty, so an empty
	 * value leaves the label's earlier text in place.
	 */
	private String checkinStep;// 连续签到天数
	private String inviteKey;
	private String inviteFriendsContent;
	private String status_free;
	private String invite_count;
	private String invite_max;
	private String invite_free_text;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGrade() {
		return grade;
	}

	public String getSchool() {
		return school;
	}

	public String getQq() {
		return qq;
	}

	public String getQgnum() {
		return qgnum;
	}

	public void setQgnum(String qgnum) {
		this.qgnum = qgnum;
	}

	public String getQgcoin() {
		return qgcoin;
	}

	public void setQgcoin(String qgcoin) {
		this.qgcoin = qgcoin;
	}

	public String getCheckinStep() {
		return checkinStep;
	}

	public void setCheckinStep(String checkinStep) {
		this.checkinStep = checkinStep;
	}

	public String getInviteKey() {
		return inviteKey;
	}

	public String getInviteFriendsContent() {
		return inviteFriendsContent;
	}

	public String getStatus_free() {
		return status_free;
	}

	public String getInvite_count() {
		return invite_count;
	}

	public String getInvite_max() {
		return invite_max;
	}

	public String getInvite_free_text() {
		return invite_free_text;
	}
}
