/*
 * Holds one list of UserGood entries in userGoodsList; the setter keeps the caller's list rather
 * than a copy.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class UserGoodList {

	private ArrayList<UserGood> userGoodsList;

	public ArrayList<UserGood> getUserGoodsList() {
		return userGoodsList;
	}

	public void setUserGoodsList(ArrayList<UserGood> userGoodsList) {
		this.userGoodsList = userGoodsList;
	}

}
