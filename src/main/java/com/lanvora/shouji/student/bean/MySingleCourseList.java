/*
 * Wraps a MySingleCourse list; the field is package-private, so same-package code can bypass the
 * accessors.
 */
package com.lanvora.shouji.student.bean;

import java.util.List;

public class MySingleCourseList {

	List<MySingleCourse> goods;

	public List<MySingleCourse> getGoods() {
		return goods;
	}

	public void setGoods(List<MySingleCourse> goods) {
		this.goods = goods;
	}
}
