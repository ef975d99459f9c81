/*
 * Holds a list of ShopTuiJian in bestList, a package-private field reachable without the
 * accessors.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class ShopTuiJianList {
	ArrayList<ShopTuiJian> bestList;

	public ArrayList<ShopTuiJian> getBestList() {
		return bestList;
	}

	public void setBestList(ArrayList<ShopTuiJian> bestList) {
		this.bestList = bestList;
	}
}
