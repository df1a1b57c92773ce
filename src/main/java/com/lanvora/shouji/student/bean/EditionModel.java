/*
 * Describes one edition and book the user can switch to, identified by goods id, root id and book
 * id, with display names for the edition and the book.
 */
package com.lanvora.shouji.student.bean;

/**
 * 可切换的版本和教辅
 */
public class EditionModel {

	private String goodsId;
	private String crootId;
	private String editionName;
	private String bookId;
	private String bookName;

	public String getGoodsId() {
		return goodsId;
	}

	public String getCrootId() {
		return crootId;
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
