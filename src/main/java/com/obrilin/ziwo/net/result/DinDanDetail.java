/*
 * Order detail strings with read-only getters. Adult and child counts and prices sit in separate
 * fields, and every number arrives as a string.
 */
package com.obrilin.ziwo.net.result;

/**
 * 订单详情
 */
public class DinDanDetail {
	private String oid;
	private String title;
	private String img;
	private String price;
	/**
	 * Taken as sent; nothing here derives it from price, nums, child_price and child_nums, so
	 * callers showing a total should use this value.
	 */
	private String total_price;
	private String nums;
	private String child_nums;
	private String child_price;
	private String state;// 1 待消费，2/3 已消费
	private String regdate;
	private String ruzhu_date;
	private String ruzhu_days;
	private String chufa_date;
	private String linkman;
	private String mobile;

	public String getOid() {
		return oid;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getPrice() {
		return price;
	}

	public String getTotal_price() {
		return total_price;
	}

	public String getNums() {
		return nums;
	}

	public String getChild_nums() {
		return child_nums;
	}

	public String getChild_price() {
		return child_price;
	}

	public String getState() {
		return state;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getRuzhu_date() {
		return ruzhu_date;
	}

	public String getRuzhu_days() {
		return ruzhu_days;
	}

	public String getChufa_date() {
		return chufa_date;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getMobile() {
		return mobile;
	}
}
