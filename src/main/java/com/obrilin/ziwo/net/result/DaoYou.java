/*
 * Data holder of eight String fields, each with a plain getter and setter and no checks, all
 * starting null. The fields are declared in two groups, the second placed after the first group's
 * accessors, which changes nothing about how they behave.
 */
package com.obrilin.ziwo.net.result;

public class DaoYou {

	/**
	 * maxid is stored as text like the other fields, so any numeric comparison on it needs the
	 * caller to parse it first.
	 */
	private String maxid;
	private String shop_id;
	private String shop_uid;
	private String shoptype;

	public String getMaxid() {
		return maxid;
	}

	public void setMaxid(String maxid) {
		this.maxid = maxid;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_uid() {
		return shop_uid;
	}

	public void setShop_uid(String shop_uid) {
		this.shop_uid = shop_uid;
	}

	public String getShoptype() {
		return shoptype;
	}

	public void setShoptype(String shoptype) {
		this.shoptype = shoptype;
	}

	private String img;
	private String realname;
	private String juli;
	private String intro;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

}
