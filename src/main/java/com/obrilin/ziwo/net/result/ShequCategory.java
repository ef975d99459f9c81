/*
 * Holds one list of SheQuTab entries in shequCategory; the setter keeps the caller's list rather
 * than a copy.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class ShequCategory {

	private ArrayList<SheQuTab> shequCategory;

	public ArrayList<SheQuTab> getShequCategory() {
		return shequCategory;
	}

	public void setShequCategory(ArrayList<SheQuTab> shequCategory) {
		this.shequCategory = shequCategory;
	}

}
