/*
 * Holds a list of SosListItem in package-private sosList, reachable without the accessors.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class SosList {

	ArrayList<SosListItem> sosList;

	public ArrayList<SosListItem> getSosList() {
		return sosList;
	}

	public void setSosList(ArrayList<SosListItem> sosList) {
		this.sosList = sosList;
	}

}
