/*
 * Room data with read-only string getters, inherited unchanged by JiuDianItem. Shop fields,
 * prices, counts, rules and images all come as strings or string lists, so callers parse numbers
 * themselves and check the list for null.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

/**
 * 酒店房间
 */
public class JiuDianDetail {
	private String id;
	private String shoptype;
	private String shop_uid;
	private String shop_name;
	private String shop_mobile;
	private String addr;
	private String zb_x;
	private String zb_y;
	private String title;
	private String price;
	private String old_price;
	private String sold;
	private String nums;// 0 已满
	/**
	 * Unlike News.avg this has no default, so it stays null when the value is absent.
	 */
	private String avg;
	/**
	 * Comma-separated, in the same shape as the peizhi value that MultiPartRequest joins before
	 * upload.
	 */
	private String peizhi;// 窗,网,卫,早,床
	private String number;// 可住人数
	private String contents;
	private String ydtixing;
	private String tkguize;
	private String syguize;
	/**
	 * Image paths; null when the data has none.
	 */
	private ArrayList<String> images;

	public String getId() {
		return id;
	}

	public String getShoptype() {
		return shoptype;
	}

	public String getShop_uid() {
		return shop_uid;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getShop_mobile() {
		return shop_mobile;
	}

	public String getAddr() {
		return addr;
	}

	public String getZb_x() {
		return zb_x;
	}

	public String getZb_y() {
		return zb_y;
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

	public String getSold() {
		return sold;
	}

	public String getNums() {
		return nums;
	}

	public String getAvg() {
		return avg;
	}

	public String getPeizhi() {
		return peizhi;
	}

	public String getNumber() {
		return number;
	}

	public String getContents() {
		return contents;
	}

	public String getYdtixing() {
		return ydtixing;
	}

	public String getTkguize() {
		return tkguize;
	}

	public String getSyguize() {
		return syguize;
	}

	public ArrayList<String> getImages() {
		return images;
	}
}
