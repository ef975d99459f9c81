/*
 * Wraps one list of DaoYou entries; getList returns the stored reference itself, not a copy.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class DaoYouList {
	private ArrayList<DaoYou> list;

	public ArrayList<DaoYou> getList() {
		return list;
	}

	public void setList(ArrayList<DaoYou> list) {
		this.list = list;
	}
}
