/*
 * Describes one course the user owns. It repeats CourseModel's id, name, difficulty, length,
 * status, status text and progress fields, and adds the goods id plus grade and subject names.
 * Unlike CourseModel it has no setters, so every value keeps what it was filled with.
 */
package com.lanvora.shouji.student.bean;

/**
 * 我的单个课程
 */
public class MySingleCourse {

	private String cid;
	private String goodsId;
	private String name;
	private String gradeName;
	private String subjectName;
	private String difficulty;
	private String length;
	private String status;
	private String statusDesc;
	private String studyStatus;

	public String getCid() {
		return cid;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getName() {
		return name;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getSubjectName() {
		return subjectName;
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
