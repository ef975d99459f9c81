/*
 * Data holder of six String fields with plain getters and setters and no checks; all start null.
 */
package com.obrilin.ziwo.net.result;

public class ShopDate {

	private String shop_id;
	private String img;
	/**
	 * These four count fields are Strings, so callers that add or compare them must parse each
	 * value; this class accepts any text, including empty or non-numeric text, without complaint.
	 */
	private String day_order_nums;// 今日订单
	private String d_click;// 今日点击
	private String click;// 历史点击
	private String collect_nums;// 收藏数

	public String getShop_id() {
		return shop_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getDay_order_nums() {
		return day_order_nums;
	}

	public void setDay_order_nums(String day_order_nums) {
		this.day_order_nums = day_order_nums;
	}

	public String getD_click() {
		return d_click;
	}

	public void setD_click(String d_click) {
		this.d_click = d_click;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getCollect_nums() {
		return collect_nums;
	}

	public void setCollect_nums(String collect_nums) {
		this.collect_nums = collect_nums;
	}

}
