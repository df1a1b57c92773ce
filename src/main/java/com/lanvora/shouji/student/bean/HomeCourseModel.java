/*
 * Names one home-page group of featured courses and holds the HomeHotCourseModel entries shown
 * under that name.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

/**
 * 首页精品课程分组
 */
public class HomeCourseModel {

	private String name;
	private ArrayList<HomeHotCourseModel> list;

	public String getName() {
		return name;
	}

	public ArrayList<HomeHotCourseModel> getList() {
		return list;
	}
}
