/*
 * Holds two AreaModel lists, area and school, behind plain getters and setters; either is null
 * until set.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class AreaAndSchoolModel {

	private ArrayList<AreaModel> area;
	private ArrayList<AreaModel> school;
	public ArrayList<AreaModel> getArea() {
		return area;
	}
	public void setArea(ArrayList<AreaModel> area) {
		this.area = area;
	}
	public ArrayList<AreaModel> getSchool() {
		return school;
	}
	public void setSchool(ArrayList<AreaModel> school) {
		this.school = school;
	}
	
	
}
