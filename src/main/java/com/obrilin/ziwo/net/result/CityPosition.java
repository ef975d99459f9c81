/*
 * Wraps one list of CityId entries; the field name getPositionCity gives its accessors the doubled
 * names getGetPositionCity and setGetPositionCity.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class CityPosition {

	private ArrayList<CityId> getPositionCity;

	public ArrayList<CityId> getGetPositionCity() {
		return getPositionCity;
	}

	public void setGetPositionCity(ArrayList<CityId> getPositionCity) {
		this.getPositionCity = getPositionCity;
	}

}
