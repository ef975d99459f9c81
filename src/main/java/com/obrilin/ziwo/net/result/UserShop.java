/*
 * Wraps one ShopDate object in userShop, null until set.
 */
package com.obrilin.ziwo.net.result;

public class UserShop {

	private ShopDate userShop;

	public ShopDate getUserShop() {
		return userShop;
	}

	public void setUserShop(ShopDate userShop) {
		this.userShop = userShop;
	}

}
