/*
 * Pairs a grade id with its display name, both exposed only through getters.
 */
package com.lanvora.shouji.student.bean;

/**
 * 年级
 */
public class GradeInfoModel {

	private String grade_id;
	private String grade_name;

	public String getGrade_id() {
		return grade_id;
	}

	public String getGrade_name() {
		return grade_name;
	}
}
