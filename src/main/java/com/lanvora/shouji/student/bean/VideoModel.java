/*
 * Holds the addresses of one video at a single quality: a main address and three backup addresses.
 */
package com.lanvora.shouji.student.bean;

/**
 * 一种清晰度的视频地址
 */
public class VideoModel {

	private String main_url;
	private String backup_url_1;
	private String backup_url_2;
	private String backup_url_3;

	public String getMain_url() {
		return main_url;
	}

	public String getBackup_url_1() {
		return backup_url_1;
	}

	public String getBackup_url_2() {
		return backup_url_2;
	}

	public String getBackup_url_3() {
		return backup_url_3;
	}
}
