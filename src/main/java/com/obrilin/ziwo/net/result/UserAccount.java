package com.obrilin.ziwo.net.result;

public class UserAccount {
	private Account account;

	public Account getAccount() {
		return account;
	}
}
