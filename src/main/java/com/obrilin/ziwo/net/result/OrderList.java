/*
 * Holds one list whose element type is News, stored in orderList and passed by reference.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class OrderList {

	private ArrayList<News> orderList;

	public ArrayList<News> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<News> orderList) {
		this.orderList = orderList;
	}

}
