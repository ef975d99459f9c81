/*
 * Wraps a list of News entries in its list field.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class ShopAll {
	private ArrayList<News> list;

	public ArrayList<News> getList() {
		return list;
	}
}
