/*
 * Pairs a topic id with its upload result, so each submitted exercise can be checked separately.
 */
package com.lanvora.shouji.student.bean;

/**
 * 做题记录上传后每题的结果
 */
public class TopicBackModel {

	private String topicId;
	private String result;// ok 为成功

	public String getTopicId() {
		return topicId;
	}

	public String getResult() {
		return result;
	}
}
