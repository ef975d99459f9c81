/*
 * Wraps one User object under reg, null until setReg runs.
 */
package com.obrilin.ziwo.net.result;

public class Reg {

	private User reg;

	public User getReg() {
		return reg;
	}

	public void setReg(User reg) {
		this.reg = reg;
	}

}
