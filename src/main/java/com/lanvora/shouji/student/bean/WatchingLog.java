/*
 * Records watch time for a subject, course, practice and goods id, with seconds kept as a String,
 * and maps itself to and from JSON through Gson by field name.
 */
package com.lanvora.shouji.student.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class WatchingLog {
	private String subjectId;
	private String courseId;
	private String practiceId;
	private String goodsId;
	private String seconds;

	/**
	 * Any parse exception is printed and swallowed, so null comes back and callers must check for
	 * it before use.
	 */
	public static WatchingLog getFromJson(String jsonStr) {
		WatchingLog watchingLog = null;
		Gson gson = new Gson();
		try {
			watchingLog = gson.fromJson(jsonStr, new TypeToken<WatchingLog>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return watchingLog;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getPracticeId() {
		return practiceId;
	}

	public void setPracticeId(String practiceId) {
		this.practiceId = practiceId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	/**
	 * Gson skips null fields by default, so unset fields are absent from the JSON rather than
	 * written as null.
	 */
	public String toJsonStr() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
