package com.obrilin.ziwo.net.result;

/**
 * 店铺商品
 */
public class UserGood {
	private String maxid;
	private String id;
	private String type;
	private String title;
	private String price;
	private String img;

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

	public String getPrice() {
		return price;
	}

	public String getImg() {
		return img;
	}
}
