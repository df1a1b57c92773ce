/*
 * Province, city, district or school, given as a code and a display name; only the name has a
 * setter.
 */
package com.lanvora.shouji.student.bean;

/**
 * 省、市、区或学校
 */
public class AreaModel {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
