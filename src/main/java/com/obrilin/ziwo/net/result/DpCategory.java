/*
 * Holds one list of Category entries in infoCategory, stored and returned by reference without
 * copying.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class DpCategory {

	private ArrayList<Category> infoCategory;

	public ArrayList<Category> getInfoCategory() {
		return infoCategory;
	}

	public void setInfoCategory(ArrayList<Category> infoCategory) {
		this.infoCategory = infoCategory;
	}

}
