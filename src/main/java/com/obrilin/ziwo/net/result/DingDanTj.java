/*
 * Mutable and Serializable, so callers can fill it in and pass it along whole. No serialVersionUID
 * is declared, so changing its fields changes the computed one and breaks reading older serialized
 * copies.
 */
package com.obrilin.ziwo.net.result;

import java.io.Serializable;

/**
 * 提交的订单，待支付
 */
public class DingDanTj implements Serializable {
	private String oid;
	private String title;
	private String total_price;
	private String balance;// 余额

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
