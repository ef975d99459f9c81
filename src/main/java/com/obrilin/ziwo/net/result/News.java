/*
 * One list entry with mostly read-only fields. Title, price and shopname have setters, so callers
 * can fill an entry themselves, and SerachItem inherits all these fields unchanged.
 */
package com.obrilin.ziwo.net.result;

/**
 * 列表中的一条商品/导游
 */
public class News {
	private String maxid;
	private String id;
	private String type;// LY/JD/CY
	private String title;
	private String price;
	private String shopname;
	private String avg = "0";// 评分，预览样例等没有评分时为 0
	private String img;
	private String juli;// 距离
	private String sold;
	/**
	 * The empty default means an entry that lacks this value counts as a guide, not a shop.
	 */
	private String shoptype = "";// 1 商家，其他为导游

	public String getMaxid() {
		return maxid;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getAvg() {
		return avg;
	}

	public String getImg() {
		return img;
	}

	public String getJuli() {
		return juli;
	}

	public String getSold() {
		return sold;
	}

	public String getShoptype() {
		return shoptype;
	}
}
