/*
 * Wraps a list of TopicAnswerModel entries named scoreList behind plain accessors.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class ShowTopicListModel {

	private ArrayList<TopicAnswerModel> scoreList;

	public ArrayList<TopicAnswerModel> getScoreList() {
		return scoreList;
	}

	public void setScoreList(ArrayList<TopicAnswerModel> scoreList) {
		this.scoreList = scoreList;
	}
	
}
