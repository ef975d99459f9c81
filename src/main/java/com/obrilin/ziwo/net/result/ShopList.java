/*
 * Holds one list of ShopPhoto entries in photoList, stored and returned by reference.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class ShopList {

	private ArrayList<ShopPhoto> photoList;

	public ArrayList<ShopPhoto> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<ShopPhoto> photoList) {
		this.photoList = photoList;
	}

}
