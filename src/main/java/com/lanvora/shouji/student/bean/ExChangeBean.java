/*
 * Public-field record of one exchange entry; it implements IPageList so it can fill paged lists.
 */
package com.lanvora.shouji.student.bean;

public class ExChangeBean implements IPageList{
	public String qgcoin;
	public String exchange_qgnum_rule;
	public String create_time;
	public String orderid;
}
