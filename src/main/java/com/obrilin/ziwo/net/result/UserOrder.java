/*
 * Holds one list of Order entries in userOrder, stored and returned by reference without copying.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class UserOrder {

	private ArrayList<Order> userOrder;

	public ArrayList<Order> getUserOrder() {
		return userOrder;
	}

	public void setUserOrder(ArrayList<Order> userOrder) {
		this.userOrder = userOrder;
	}

}
