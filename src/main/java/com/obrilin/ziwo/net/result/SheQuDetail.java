/*
 * Wraps one SheQuItem object in shequDetail with a plain getter and setter.
 */
package com.obrilin.ziwo.net.result;

public class SheQuDetail {

	private SheQuItem shequDetail;

	public SheQuItem getShequDetail() {
		return shequDetail;
	}

	public void setShequDetail(SheQuItem shequDetail) {
		this.shequDetail = shequDetail;
	}

}
