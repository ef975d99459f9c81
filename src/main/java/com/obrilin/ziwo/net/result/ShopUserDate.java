/*
 * Shop profile strings with read-only getters, set only by reflective population since no setter
 * or constructor assigns them. Category is a plain string, and phone and mobile are kept apart.
 */
package com.obrilin.ziwo.net.result;

/**
 * 商家资料
 */
public class ShopUserDate {
	private String shop_name;
	private String category;
	private String province;
	private String city;
	private String addr;
	private String linkman;
	private String phone;
	private String mobile;
	private String contents;
	private String intro;

	public String getShop_name() {
		return shop_name;
	}

	public String getCategory() {
		return category;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddr() {
		return addr;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getContents() {
		return contents;
	}

	public String getIntro() {
		return intro;
	}
}
