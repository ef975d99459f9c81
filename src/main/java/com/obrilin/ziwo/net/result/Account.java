/*
 * Wallet figures, all kept as strings with read-only getters, so callers must parse the balance
 * and the counts before doing arithmetic.
 */
package com.obrilin.ziwo.net.result;

/**
 * 钱包
 */
public class Account {
	private String balance;
	private String alipay;// 0 未绑定
	private String bank;// 0 未绑定
	private String shouru;// 收入笔数
	private String zhichu;// 支出笔数
	private String paypwd;

	public String getBalance() {
		return balance;
	}

	public String getAlipay() {
		return alipay;
	}

	public String getBank() {
		return bank;
	}

	public String getShouru() {
		return shouru;
	}

	public String getZhichu() {
		return zhichu;
	}

	public String getPaypwd() {
		return paypwd;
	}
}
