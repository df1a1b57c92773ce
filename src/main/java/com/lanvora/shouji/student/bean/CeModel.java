/*
 * One volume with its name and its chapters. getChapter returns the stored list itself, which is
 * null if it was never set.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

/**
 * 一册和它的章
 */
public class CeModel {

	private String name;
	private ArrayList<BaseModel> chapter;

	public String getName() {
		return name;
	}

	public ArrayList<BaseModel> getChapter() {
		return chapter;
	}
}
