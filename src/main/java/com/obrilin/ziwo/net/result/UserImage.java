package com.obrilin.ziwo.net.result;

public class UserImage {
	private String img;

	public String getImg() {
		return img;
	}
}
