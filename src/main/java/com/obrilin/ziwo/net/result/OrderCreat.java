/*
 * Newly created order, Serializable so it can be passed along whole, with read-only getters, so
 * nothing in it changes after it is filled.
 */
package com.obrilin.ziwo.net.result;

import java.io.Serializable;

/**
 * 生成的订单
 */
public class OrderCreat implements Serializable {
	/**
	 * No serialVersionUID is declared, so adding or removing fields changes the computed one and
	 * breaks reading previously serialized objects.
	 */
	private String oid;
	private String pid;
	private String type;
	private String title;
	private String img;
	private String price;
	private String nums;
	private String child_nums;
	private String total_price;
	/**
	 * Same name as Order.code, which is marked there as the consumption code.
	 */
	private String code;
	private String ruzhu_date;
	private String ruzhu_days;
	private String valid_date;

	public String getOid() {
		return oid;
	}

	public String getPid() {
		return pid;
	}

	public String getType() {
		return type;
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

	public String getNums() {
		return nums;
	}

	public String getChild_nums() {
		return child_nums;
	}

	public String getTotal_price() {
		return total_price;
	}

	public String getCode() {
		return code;
	}

	public String getRuzhu_date() {
		return ruzhu_date;
	}

	public String getRuzhu_days() {
		return ruzhu_days;
	}

	public String getValid_date() {
		return valid_date;
	}
}
