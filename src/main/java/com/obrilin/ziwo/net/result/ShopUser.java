/*
 * Wraps one ShopUserDate object in userShop with a plain getter and setter.
 */
package com.obrilin.ziwo.net.result;

public class ShopUser {
	private ShopUserDate userShop;

	public ShopUserDate getUserShop() {
		return userShop;
	}

	public void setUserShop(ShopUserDate userShop) {
		this.userShop = userShop;
	}

}
