/*
 * Profile of the signed-in user, kept as Constant.mUser. Editable fields have setters, so the
 * stored object can change in place. Uid, username, utype and cause have no setters, so they
 * change only when a whole new User replaces it.
 */
package com.obrilin.ziwo.net.result;

/**
 * 登录用户
 */
public class User {
	private String uid;
	private String username;
	private String realname;
	private String nikename;// 昵称
	private String birthday;
	private String gender;// 男/女
	private String mobile;
	private String email;
	private String addr;
	private String img;// 头像
	private String utype;// 0 普通，1 商家，2 导游
	/**
	 * A missing value leaves the field null, which is not equal to the empty string listed above.
	 */
	private String shop_state;// "" 未申请，0 审核中，1 通过，-1 未通过
	private String cause;// 未通过原因
	/**
	 * A flag rather than the password itself; Account carries a paypwd field too.
	 */
	private String paypwd;// 1 已设支付密码，0 未设

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getNikename() {
		return nikename;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUtype() {
		return utype;
	}

	public String getShop_state() {
		return shop_state;
	}

	public void setShop_state(String shop_state) {
		this.shop_state = shop_state;
	}

	public String getCause() {
		return cause;
	}

	public String getPaypwd() {
		return paypwd;
	}

	/**
	 * Updates the flag in place, so every holder of this object sees the new value.
	 */
	public void setPaypwd(String paypwd) {
		this.paypwd = paypwd;
	}
}
