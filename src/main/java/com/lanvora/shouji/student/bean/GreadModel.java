/*
 * Names one grade group of free courses and exposes its goods list as a public field.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

/**
 * 免费课程的一个年级分组
 */
public class GreadModel {

	private String name;
	public ArrayList<GoodsModel> data;

	public String getName() {
		return name;
	}
}
