/*
 * Profile strings with read-only getters; no setter or constructor assigns them, so they are set
 * only by reflective population. Phone and mobile are separate fields, and age is a string, so
 * callers parse it before comparing.
 */
package com.obrilin.ziwo.net.result;

/**
 * 导游资料
 */
public class DaoYouShop {
	private String realname;
	private String age;
	private String gender;
	private String province;
	private String city;
	private String addr;
	private String phone;
	private String mobile;
	private String contents;
	private String intro;

	public String getRealname() {
		return realname;
	}

	public String getAge() {
		return age;
	}

	public String getGender() {
		return gender;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddr() {
		return addr;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getContents() {
		return contents;
	}

	public String getIntro() {
		return intro;
	}
}
