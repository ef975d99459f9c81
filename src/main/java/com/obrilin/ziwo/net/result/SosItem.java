/*
 * Holds only one id string.
 */
package com.obrilin.ziwo.net.result;

public class SosItem {
	private String id;

	public String getId() {
		return id;
	}
}
