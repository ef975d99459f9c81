/*
 * Recommended item with read-only string getters. Prices, counts and dates stay strings, so
 * callers parse them before comparing; nothing here relates price to old_price or full_price to
 * cut_price.
 */
package com.obrilin.ziwo.net.result;

/**
 * 商家推荐
 */
public class ShopTuiJian {
	private String id;
	private String type;
	private String title;
	private String price;
	private String old_price;
	private String child_price;
	private String sold;
	private String nums;// 0 已售完
	private String valid_date;
	private String full_price;
	private String cut_price;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getOld_price() {
		return old_price;
	}

	public String getChild_price() {
		return child_price;
	}

	public String getSold() {
		return sold;
	}

	public String getNums() {
		return nums;
	}

	public String getValid_date() {
		return valid_date;
	}

	public String getFull_price() {
		return full_price;
	}

	public String getCut_price() {
		return cut_price;
	}
}
