/*
 * Per-topic answer record holding the topic number, practice, user and course identifiers,
 * difficulty and qgNum as Strings, plus two int counters. The class only stores values, and no
 * accessor validates or derives anything.
 */
package com.lanvora.shouji.student.bean;

public class TopicAnswerModel {
	
	/**
	 * topicNum's setter sits apart from its getter further down; both only read and write this
	 * field.
	 */
	private String topicNum;//题号
	private String practiceid;
	
	
	public String getPracticeid() {
		return practiceid;
	}



	public void setPracticeid(String practiceid) {
		this.practiceid = practiceid;
	}



	public void setTopicNum(String topicNum) {
		this.topicNum = topicNum;
	}
	
	//提示次数
	private int tipNum;
	
	//错误次数
	private int errorNum;
	
	//是否查看答案
	private String isViewAnswer;



	/**
	 * difficult and qgNum are text and need parsing before any numeric use.
	 */
	private String difficult;
	
	private String qgNum;
	
	
	/**
	 * tipsCount is a String kept separately from the int tipNum; nothing here keeps the two in
	 * step.
	 */
	private String tipsCount;
	
	public String getTipsCount() {
		return tipsCount;
	}

	public void setTipsCount(String tipsCount) {
		this.tipsCount = tipsCount;
	}

	
	/**
	 * The identifiers uid, gradeid, subjectid, goodsid and courseid are independent Strings, null
	 * until set.
	 */
	private String uid;
	
	private String gradeid;
	private String subjectid;
	
	private String goodsid;
	private String courseid;
	

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGradeid() {
		return gradeid;
	}

	public void setGradeid(String gradeid) {
		this.gradeid = gradeid;
	}

	public String getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(String subjectid) {
		this.subjectid = subjectid;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getTopicNum() {
		return this.topicNum;
	}

	
	public int getTipNum() {
		return tipNum;
	}

	public void setTipNum(int tipNum) {
		this.tipNum = tipNum;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}

	public String getIsViewAnswer() {
		return isViewAnswer;
	}

	public void setIsViewAnswer(String isViewAnswer) {
		this.isViewAnswer = isViewAnswer;
	}

	public String getDifficult() {
		return difficult;
	}

	public void setDifficult(String difficult) {
		this.difficult = difficult;
	}

	public String getQgNum() {
		return qgNum;
	}

	public void setQgNum(String qgNum) {
		this.qgNum = qgNum;
	}

}
