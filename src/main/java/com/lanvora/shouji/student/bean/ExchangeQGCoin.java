/*
 * Holds three text values, qgnum, qgcoin and canExchange, through plain accessors; canExchange is
 * a String, so test it by text comparison, not as a boolean.
 */
package com.lanvora.shouji.student.bean;

public class ExchangeQGCoin {
	private String qgnum;
	private String qgcoin;
	private String canExchange;

	public String getCanExchange() {
		return canExchange;
	}

	public void setCanExchange(String canExchange) {
		this.canExchange = canExchange;
	}

	public String getQgcoin() {
		return qgcoin;
	}

	public void setQgcoin(String qgcoin) {
		this.qgcoin = qgcoin;
	}

	public String getQgnum() {
		return qgnum;
	}

	public void setQgnum(String qgnum) {
		this.qgnum = qgnum;
	}

}
