/*
 * Pairs a SectionModel list with an emptyText string; neither accessor checks for null, so an
 * unset list comes back as null.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class SectionListModel {

	private String emptyText;
	private ArrayList<SectionModel> list;
	
	public ArrayList<SectionModel> getList() {
		return list;
	}
	public void setList(ArrayList<SectionModel> list) {
		this.list = list;
	}
	public String getEmptyText() {
		return emptyText;
	}
	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}
	
}
