/*
 * Holds a list of Banner slides in its banner field.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class DaoYouBanner {
	private ArrayList<Banner> banner;

	public ArrayList<Banner> getBanner() {
		return banner;
	}
}
