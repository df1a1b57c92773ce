/*
 * One popup-menu entry: the caller's id, handed back when the entry is chosen, paired with the
 * text it shows.
 */
package com.lanvora.shouji.student.view.popmenu;

/**
 * 弹出菜单的一项：调用者给的id和显示的文字
 */
public class MenuItem {

	private int itemId;
	private String title;

	public MenuItem(int itemId, String title) {
		this.itemId = itemId;
		this.title = title;
	}

	public int getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}
}
