/*
 * Wraps one ShopInfo in its shopInfo field.
 */
package com.obrilin.ziwo.net.result;

public class ShopInfoResult {
	private ShopInfo shopInfo;

	public ShopInfo getShopInfo() {
		return shopInfo;
	}
}
