/*
 * Holds one list of ShouChang entries in otherList; the setter stores the caller's list reference
 * directly.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class Collect {

	private ArrayList<ShouChang> otherList;

	public ArrayList<ShouChang> getOtherList() {
		return otherList;
	}

	public void setOtherList(ArrayList<ShouChang> otherList) {
		this.otherList = otherList;
	}

}
