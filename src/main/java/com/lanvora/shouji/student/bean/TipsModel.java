/*
 * Holds a text and an online count; onlineUser is an int here and defaults to 0 when never set.
 */
package com.lanvora.shouji.student.bean;

public class TipsModel {

	private String freeText;
	private int onlineUser;
	public int getOnlineUser() {
		return onlineUser;
	}
	public void setOnlineUser(int onlineUser) {
		this.onlineUser = onlineUser;
	}
	public String getFreeText() {
		return freeText;
	}
	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}
	
	
}
