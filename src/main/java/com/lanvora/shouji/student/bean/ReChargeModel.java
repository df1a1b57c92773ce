/*
 * Public fields for a recharge page: two int totals and a list of BuyModel entries.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class ReChargeModel {
	public int total;
	public int userqgcoin;
	public ArrayList<BuyModel> rechargelist;
}
