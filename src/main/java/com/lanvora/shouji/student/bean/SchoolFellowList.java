/*
 * Same-school user data: a count as text, an empty-state text and a list of SchoolFellowitem
 * entries, all behind plain accessors.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class SchoolFellowList {

	private String sameSchoolUserNum;
	/**
	 * The count is not tied to the list, so sameSchoolUserNum may disagree with the list size.
	 */
	private String emptyText;
	private ArrayList<SchoolFellowitem> sameSchoolUserInfo;
	
	public String getSameSchoolUserNum() {
		return sameSchoolUserNum;
	}
	public void setSameSchoolUserNum(String sameSchoolUserNum) {
		this.sameSchoolUserNum = sameSchoolUserNum;
	}
	public String getEmptyText() {
		return emptyText;
	}
	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}
	public ArrayList<SchoolFellowitem> getSameSchoolUserInfo() {
		return sameSchoolUserInfo;
	}
	public void setSameSchoolUserInfo(
			ArrayList<SchoolFellowitem> sameSchoolUserInfo) {
		this.sameSchoolUserInfo = sameSchoolUserInfo;
	}
	
}
