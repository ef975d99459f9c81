/*
 * Wraps a list of News entries.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class ListDateResult {
	private ArrayList<News> list;

	public ArrayList<News> getList() {
		return list;
	}
}
