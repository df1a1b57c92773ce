/*
 * Public-field record of a question's number, content and image url, usable in paged lists through
 * IPageList.
 */
package com.lanvora.shouji.student.bean;

public class QuestionBean implements IPageList{
	public String questionNumber;
	public String questionContent;
	public String imageUrl;
}
