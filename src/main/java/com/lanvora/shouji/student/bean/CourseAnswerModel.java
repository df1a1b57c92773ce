/*
 * Describes one question or answer posted on a course: the poster, the user it is addressed to,
 * the time, the source and a list of content parts. Only id and nickname have setters, so every
 * other field keeps the value it was filled with.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

/**
 * 课程的提问或回答
 */
public class CourseAnswerModel {

	private String id;
	private String uid;
	private String type;// question 或 answer
	private String nickname;
	private String avatar;
	private String to_user;
	private String time;
	private String from;
	/**
	 * Content is a list of parts rather than one string, so one post can hold several pieces in
	 * order; it stays null if it is never filled.
	 */
	private ArrayList<AnswerContentModel> content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public String getType() {
		return type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTo_user() {
		return to_user;
	}

	public String getTime() {
		return time;
	}

	public String getFrom() {
		return from;
	}

	public ArrayList<AnswerContentModel> getContent() {
		return content;
	}
}
