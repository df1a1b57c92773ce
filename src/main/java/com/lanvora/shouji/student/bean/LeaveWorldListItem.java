/*
 * Describes one message-board post with its author, text, creation time and whether it may be
 * replied to. Replies use this same type, so comments holds nested LeaveWorldListItem objects and
 * the posts form a tree.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

/**
 * 留言，回复也用这个结构
 */
public class LeaveWorldListItem {

	private String post_id;
	private String uid;
	private String nickname;
	private String realname;
	private String avatar;
	private String content;
	private String create_time;
	private boolean iscanReply;
	/**
	 * Each reply carries its own comments list, so code that walks replies must handle every level
	 * and check each list for null.
	 */
	private ArrayList<LeaveWorldListItem> comments;

	public String getPost_id() {
		return post_id;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public boolean isIscanReply() {
		return iscanReply;
	}

	public ArrayList<LeaveWorldListItem> getComments() {
		return comments;
	}
}
