/*
 * Wraps one DaoYouShop object under userShop with a plain getter and setter.
 */
package com.obrilin.ziwo.net.result;

public class UserDaoYou {

	private DaoYouShop userShop;

	public DaoYouShop getUserShop() {
		return userShop;
	}

	public void setUserShop(DaoYouShop userShop) {
		this.userShop = userShop;
	}

}
