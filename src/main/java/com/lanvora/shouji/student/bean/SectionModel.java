/*
 * Names one section and holds the CourseModel entries that belong to it.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

/**
 * 一节和它的课程
 */
public class SectionModel {

	private String name;
	private ArrayList<CourseModel> course;

	public String getName() {
		return name;
	}

	public ArrayList<CourseModel> getCourse() {
		return course;
	}
}
