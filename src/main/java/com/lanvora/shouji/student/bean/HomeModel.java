/*
 * Groups the home data: picture, dynamic and course lists plus an online count. Each sits behind a
 * plain accessor, and the list getters return the stored lists themselves.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class HomeModel {
	private ArrayList<PicModel> img;
	private ArrayList<HomeDynamicModel> dynamic;
	private ArrayList<HomeCourseModel> videoList;
	/**
	 * onlineUser is a String here, while TipsModel keeps a field of the same name as an int.
	 */
	private String onlineUser;
	


	public String getOnlineUser() {
		return onlineUser;
	}

	public void setOnlineUser(String onlineUser) {
		this.onlineUser = onlineUser;
	}

	public ArrayList<PicModel> getImg() {
		return img;
	}

	public void setImg(ArrayList<PicModel> img) {
		this.img = img;
	}

	public ArrayList<HomeDynamicModel> getDynamic() {
		return dynamic;
	}

	public void setDynamic(ArrayList<HomeDynamicModel> dynamic) {
		this.dynamic = dynamic;
	}

	public ArrayList<HomeCourseModel> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<HomeCourseModel> videoList) {
		this.videoList = videoList;
	}

}
