/*
 * Holds one practice-question record as a mutable bean: identifiers for user, grade, subject,
 * course, goods, practice, topic and tip, plus the submitted answer, a correctness flag,
 * difficulty and topic counters. Nothing here validates or converts values, and each field is set
 * and read only through plain accessors. The courseId field is reachable through two pairs of
 * accessors. Most identifiers, and numeric-looking values such as totalTopicNum, are kept as
 * Strings, while id, insertId and curTopicNum are ints and addtime is a long, so callers must
 * parse or format as needed.
 */
package com.lanvora.shouji.student.bean;

/**
 * 暂停和已经通过的题型
 * 
 * 
 */
public class TopicModel {
	/**
	 * id and insertId are separate ints that stay 0 until set; nothing here links one to the
	 * other.
	 */
	private int id;
	private int insertId;
	private String uid;
	private String type;
	private String gradeId;
	private String subjectId;
	private String courseId;
	private String goodsId;
	private String practiceId;
	private String topicId;
	/**
	 * The correctness flag is a String rather than a boolean, so its meaning depends on the text
	 * the caller stores; it stays null when never set.
	 */
	private String isRight;
	private String tipId;
	private String answer;
	private String difficult;
	private String qgnum;
	/**
	 * The two topic counts use different types: totalTopicNum is a String while curTopicNum below
	 * is an int, so comparing them needs a parse first, e.g. "10" parsed to 10 checked against a
	 * curTopicNum of 3.
	 */
	private String totalTopicNum;
	private int curTopicNum;
	private long addtime;
	private String callback;
	private String practicemode;
	private String url;
    private String practicenum;
	
	public String getPracticenum() {
		return practicenum;
	}

	public void setPracticenum(String practicenum) {
		this.practicenum = practicenum;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getPracticemode() {
		return practicemode;
	}

	public void setPracticemode(String practicemode) {
		this.practicemode = practicemode;
	}

	public String getUid() {
		return uid;
	}

	public int getInsertId() {
		return insertId;
	}

	public void setInsertId(int insertId) {
		this.insertId = insertId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * Reads the same courseId field as getCourseId, so both return identical values.
	 */
	public String getCoursId() {
		return courseId;
	}

	/**
	 * Writes the same courseId field as setCourseId; whichever setter runs last decides the value.
	 */
	public void setCoursId(String coursId) {
		this.courseId = coursId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getPracticeId() {
		return practiceId;
	}

	public void setPracticeId(String practiceId) {
		this.practiceId = practiceId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

	public String getTipId() {
		return tipId;
	}

	public void setTipId(String tipId) {
		this.tipId = tipId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getDifficult() {
		return difficult;
	}

	public void setDifficult(String difficult) {
		this.difficult = difficult;
	}

	public String getQgnum() {
		return qgnum;
	}

	public void setQgnum(String qgnum) {
		this.qgnum = qgnum;
	}

	public String getTotalTopicNum() {
		return totalTopicNum;
	}

	public void setTotalTopicNum(String totalTopicNum) {
		this.totalTopicNum = totalTopicNum;
	}

	public int getCurTopicNum() {
		return curTopicNum;
	}

	public void setCurTopicNum(int curTopicNum) {
		this.curTopicNum = curTopicNum;
	}

	@Override
	public String toString() {
		// Lists every field except practicenum, and unset String fields print as "null".
		return "TopicModel [id=" + id + ", insertId=" + insertId + ", uid=" + uid + ", type=" + type + ", gradeId="
				+ gradeId + ", subjectId=" + subjectId + ", courseId=" + courseId + ", goodsId=" + goodsId
				+ ", practiceId=" + practiceId + ", topicId=" + topicId + ", isRight=" + isRight + ", tipId=" + tipId
				+ ", answer=" + answer + ", difficult=" + difficult + ", qgnum=" + qgnum + ", totalTopicNum="
				+ totalTopicNum + ", curTopicNum=" + curTopicNum + ", addtime=" + addtime + ", callback=" + callback
				+ ", practicemode=" + practicemode + ", url=" + url + "]";
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

}
