/*
 * Adds province and city strings to everything JinDianDetail holds.
 */
package com.obrilin.ziwo.net.result;

/**
 * 编辑的景点商品
 */
public class JinDianItem extends JinDianDetail {
	private String province;
	private String city;

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
