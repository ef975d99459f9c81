/*
 * Wraps one OrderCreat object in codeInfo with a plain getter and setter.
 */
package com.obrilin.ziwo.net.result;

public class OrderCreatInfo {

	private OrderCreat codeInfo;

	public OrderCreat getCodeInfo() {
		return codeInfo;
	}

	public void setCodeInfo(OrderCreat codeInfo) {
		this.codeInfo = codeInfo;
	}

}
