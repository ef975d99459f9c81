/*
 * Read-only text and image pair for a shop.
 */
package com.obrilin.ziwo.net.result;

public class ShopInfo {
	private String contents;// HTML
	private String img;

	public String getContents() {
		return contents;
	}

	public String getImg() {
		return img;
	}
}
