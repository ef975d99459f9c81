/*
 * Holds one list of Category entries in shopCategory; the setter keeps the caller's list rather
 * than a copy.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class ShopCategory {

	private ArrayList<Category> shopCategory;

	public ArrayList<Category> getShopCategory() {
		return shopCategory;
	}

	public void setShopCategory(ArrayList<Category> shopCategory) {
		this.shopCategory = shopCategory;
	}

}
