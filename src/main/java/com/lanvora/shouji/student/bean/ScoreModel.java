/*
 * Holds one text score, my_score, behind a getter and setter.
 */
package com.lanvora.shouji.student.bean;

public class ScoreModel {

	private String my_score;

	public String getMy_score() {
		return my_score;
	}

	public void setMy_score(String my_score) {
		this.my_score = my_score;
	}
	
}
