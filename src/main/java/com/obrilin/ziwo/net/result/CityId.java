/*
 * Id and title pair; City extends it with more fields.
 */
package com.obrilin.ziwo.net.result;

public class CityId {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
