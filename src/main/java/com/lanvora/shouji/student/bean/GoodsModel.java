/*
 * Describes a course product (a study book) by its goods, root and book ids, plus grade, subject,
 * type and edition names for display. All nine fields are read-only strings; the set repeats
 * EditionModel's fields and adds grade, subject and type.
 */
package com.lanvora.shouji.student.bean;

/**
 * 课程商品(教辅)
 */
public class GoodsModel {

	private String goodsId;
	private String crootId;
	private String gradeId;
	private String gradeName;
	private String subjectName;
	private String ctypeName;
	private String editionName;
	private String bookId;
	private String bookName;

	public String getGoodsId() {
		return goodsId;
	}

	public String getCrootId() {
		return crootId;
	}

	public String getGradeId() {
		return gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getCtypeName() {
		return ctypeName;
	}

	public String getEditionName() {
		return editionName;
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}
}
