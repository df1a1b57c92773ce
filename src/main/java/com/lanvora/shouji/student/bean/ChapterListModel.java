/*
 * Groups a book's chapter entries with the editions the user can switch to, and keeps a purchase
 * flag as a public field.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

/**
 * 教辅的章节
 */
public class ChapterListModel {

	public String isBought;// 1 为已购买
	private ArrayList<EditionModel> editions;
	private ArrayList<CeModel> list;

	public ArrayList<EditionModel> getEditions() {
		return editions;
	}

	public ArrayList<CeModel> getList() {
		return list;
	}
}
