/*
 * Public-field record of one purchase or recharge entry; implementing IPageList lets it fill paged
 * lists, and ReChargeModel holds a list of them. Only qty is an int, and every other value is
 * text.
 */
package com.lanvora.shouji.student.bean;

public class BuyModel implements IPageList{
	public String subject_name;
	public String bookid;
	public String ctype_name;
	public String grade_name;
	public String editionid;
	public String courseid;
	public String edition_name;
	public String goods_name;
	public String goodsid;
	public String orderid;
    public String paytype;
    public int qty;
    public String createtime;
    public String amount;
    public String pay_price;
    public String fruitsNumber;
    public String out_time;
    public String update_time;
    public String valid_time;
    public String isSelfRecharge;
    
}
