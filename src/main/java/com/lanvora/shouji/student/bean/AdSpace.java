/*
 * Ad slot: an image, a target url and a width and height, all held as strings with getters only.
 */
package com.lanvora.shouji.student.bean;

/**
 * 免费课程页的广告位
 */
public class AdSpace {

	private String img;
	private String url;
	private String width;
	private String height;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}
}
