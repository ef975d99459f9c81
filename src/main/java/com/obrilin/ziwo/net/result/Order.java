/*
 * One order row with string fields, which ShopOrder inherits unchanged. Only state has a setter,
 * so callers can change a row's state in place while every other field stays as received.
 */
package com.obrilin.ziwo.net.result;

/**
 * 订单列表中的一条
 */
public class Order {
	private String maxid;
	private String id;
	private String oid;
	private String pid;
	private String type;
	private String state;
	private String img;
	private String code;// 消费码
	private String title;
	private String balance;
	/**
	 * Supplied by the server; nothing here sums the adult and child prices.
	 */
	private String total_price;
	private String child_price;// 0 没有儿童票
	private String nums;
	private String child_nums;
	private String regdate;

	public String getMaxid() {
		return maxid;
	}

	public String getId() {
		return id;
	}

	public String getOid() {
		return oid;
	}

	public String getPid() {
		return pid;
	}

	public String getType() {
		return type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getImg() {
		return img;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getBalance() {
		return balance;
	}

	public String getTotal_price() {
		return total_price;
	}

	public String getChild_price() {
		return child_price;
	}

	public String getNums() {
		return nums;
	}

	public String getChild_nums() {
		return child_nums;
	}

	public String getRegdate() {
		return regdate;
	}
}
