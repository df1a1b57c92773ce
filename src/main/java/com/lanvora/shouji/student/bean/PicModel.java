/*
 * Describes one home carousel image: its address, the link it leads to, and its width and height
 * kept as strings.
 */
package com.lanvora.shouji.student.bean;

/**
 * 首页轮播图
 */
public class PicModel {

	private String url;
	private String to_url;
	private String width;
	private String height;

	public String getUrl() {
		return url;
	}

	public String getTo_url() {
		return to_url;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}
}
