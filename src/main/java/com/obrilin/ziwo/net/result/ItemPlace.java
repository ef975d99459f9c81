/*
 * Holds one String, my_to, with a plain getter and setter.
 */
package com.obrilin.ziwo.net.result;

public class ItemPlace {

	private String my_to;

	public String getMy_to() {
		return my_to;
	}

	public void setMy_to(String my_to) {
		this.my_to = my_to;
	}

}
