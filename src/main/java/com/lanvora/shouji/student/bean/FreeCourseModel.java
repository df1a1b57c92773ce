/*
 * Groups a text, an AdSpace and a GreadModel list; goods is a public field read directly, while
 * the other two use accessors.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class FreeCourseModel {

	private String freeText;
	private AdSpace adSpace;
	public ArrayList<GreadModel> goods;
	public String getFreeText() {
		return freeText;
	}
	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}
	public AdSpace getAdSpace() {
		return adSpace;
	}
	public void setAdSpace(AdSpace adSpace) {
		this.adSpace = adSpace;
	}
	
}
