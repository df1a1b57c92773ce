/*
 * Visitor data for a course: a count kept as a String, a list of CourseVisitModel entries and a
 * display text, all with plain accessors. The count is not checked against the list size, and
 * either may be null.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class CourseVisitList {

	private String usernum;
	private ArrayList<CourseVisitModel> userlist;
	private String view_course_text;
	
	public String getUsernum() {
		return usernum;
	}
	public void setUsernum(String usernum) {
		this.usernum = usernum;
	}
	public ArrayList<CourseVisitModel> getUserlist() {
		return userlist;
	}
	public void setUserlist(ArrayList<CourseVisitModel> userlist) {
		this.userlist = userlist;
	}
	public String getView_course_text() {
		return view_course_text;
	}
	public void setView_course_text(String view_course_text) {
		this.view_course_text = view_course_text;
	}
	
	
	
}
