/*
 * Wraps the logged-in User in its login field.
 */
package com.obrilin.ziwo.net.result;

public class Login {
	private User login;

	public User getLogin() {
		return login;
	}
}
