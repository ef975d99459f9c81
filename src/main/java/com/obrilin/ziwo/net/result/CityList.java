/*
 * Wraps the cityList array of a city response.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class CityList {
	private ArrayList<City> cityList;

	public ArrayList<City> getCityList() {
		return cityList;
	}
}
