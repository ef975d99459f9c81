/*
 * Holds one list of ShopOrder entries in userShopOrder; the getter returns the stored reference
 * itself.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class ShopOrderList {

	private ArrayList<ShopOrder> userShopOrder;

	public ArrayList<ShopOrder> getUserShopOrder() {
		return userShopOrder;
	}

	public void setUserShopOrder(ArrayList<ShopOrder> userShopOrder) {
		this.userShopOrder = userShopOrder;
	}

}
