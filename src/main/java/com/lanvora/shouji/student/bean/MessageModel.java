/*
 * Describes one message: id, type, sender, read and confirmation flags, a description, an optional
 * image with its width and height, and the send time. Only isconfirm has a setter, so a
 * confirmation can be recorded on the object without rebuilding it.
 */
package com.lanvora.shouji.student.bean;

/**
 * 消息
 */
public class MessageModel {

	private String message_id;
	private String type;
	private String from_uid;
	private String isconfirm;
	private String is_read;
	private String desc;
	private String img;
	/**
	 * Width and height are kept as strings and must be parsed before any numeric use.
	 */
	private String width;
	private String height;
	private String send_time;

	public String getMessage_id() {
		return message_id;
	}

	public String getType() {
		return type;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public String getIsconfirm() {
		return isconfirm;
	}

	public void setIsconfirm(String isconfirm) {
		this.isconfirm = isconfirm;
	}

	public String getIs_read() {
		return is_read;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg() {
		return img;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getSend_time() {
		return send_time;
	}
}
