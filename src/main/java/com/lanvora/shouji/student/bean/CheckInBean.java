/*
 * Carries one check-in result as three strings: the streak length, the points earned this time and
 * the balance afterwards.
 */
package com.lanvora.shouji.student.bean;

/**
 * 签到结果
 */
public class CheckInBean {

	public String step;// 连续签到天数
	private String qgnum;// 本次获得的积分
	private String now_qgnum;// 签到后的积分

	public String getStep() {
		return step;
	}

	public String getQgnum() {
		return qgnum;
	}

	public String getNow_qgnum() {
		return now_qgnum;
	}
}
