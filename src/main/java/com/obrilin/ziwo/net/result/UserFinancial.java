/*
 * Holds one list of Financial entries, stored by reference; the field and its accessors share the
 * name userFinancial.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class UserFinancial {

	private ArrayList<Financial> userFinancial;

	public ArrayList<Financial> getUserFinancial() {
		return userFinancial;
	}

	public void setUserFinancial(ArrayList<Financial> userFinancial) {
		this.userFinancial = userFinancial;
	}

}
