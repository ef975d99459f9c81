/*
 * Holds one photo path, read-only.
 */
package com.obrilin.ziwo.net.result;

public class ShopPhoto {
	private String fname;// 图片路径

	public String getFname() {
		return fname;
	}
}
