/*
 * Wraps one list of SerachItem entries, stored and returned by reference.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class SearchList {

	private ArrayList<SerachItem> list;

	public ArrayList<SerachItem> getList() {
		return list;
	}

	public void setList(ArrayList<SerachItem> list) {
		this.list = list;
	}

}
