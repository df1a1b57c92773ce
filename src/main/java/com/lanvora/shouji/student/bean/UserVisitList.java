/*
 * Holds a space-visit summary: a visit count kept as a String, the text to show when there is no
 * data, and a list of visitor entries, all through plain accessors.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

/**
 * 谁看过我bean
 * 
 */
public class UserVisitList {
	
	private String visitSpaceNum;// 空间被访问数量

	private String emptyText;// 空数据时提示的内容

	private ArrayList<UserVisititem> visitUsersInfo;// 空间访问者的用户信息

	public String getVisitSpaceNum() {
		return visitSpaceNum;
	}

	public void setVisitSpaceNum(String visitSpaceNum) {
		this.visitSpaceNum = visitSpaceNum;
	}

	public String getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this bean; null until set.
	 */
	public ArrayList<UserVisititem> getVisitUsersInfo() {
		return visitUsersInfo;
	}

	public void setVisitUsersInfo(ArrayList<UserVisititem> visitUsersInfo) {
		this.visitUsersInfo = visitUsersInfo;
	}
}
