/*
 * Wraps a single GoodsModel list behind a getter and setter; the list is null until set.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class MyCourseModel {
	private ArrayList<GoodsModel> goods;

	public ArrayList<GoodsModel> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<GoodsModel> goods) {
		this.goods = goods;
	}
	
}
