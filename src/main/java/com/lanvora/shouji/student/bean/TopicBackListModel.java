/*
 * Wraps the practiceDatas list of TopicBackModel entries behind a getter and setter; the getter
 * hands back the stored list itself.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class TopicBackListModel {

	private ArrayList<TopicBackModel> practiceDatas;

	public ArrayList<TopicBackModel> getPracticeDatas() {
		return practiceDatas;
	}

	public void setPracticeDatas(ArrayList<TopicBackModel> practiceDatas) {
		this.practiceDatas = practiceDatas;
	}
	
}
