/*
 * Holds one course inside a section: id, name, difficulty, length, a status code with its display
 * text, and the student's progress code. Id and name can be replaced through setters; the other
 * fields are read-only here.
 */
package com.lanvora.shouji.student.bean;

/**
 * 课程
 */
public class CourseModel {

	private String cid;
	private String name;
	private String difficulty;
	private String length;
	private String status;
	private String statusDesc;
	private String studyStatus;// 0未学，1学习一半，2完成

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public String getLength() {
		return length;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getStudyStatus() {
		return studyStatus;
	}
}
