/*
 * Wraps one UserImage; the getter is named getUserImge and the setter setUserImage.
 */
package com.obrilin.ziwo.net.result;

public class UserLogo {
	private UserImage userImg;

	public UserImage getUserImge() {
		return userImg;
	}

	public void setUserImage(UserImage userImage) {
		this.userImg = userImage;
	}
}
