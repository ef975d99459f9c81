/*
 * Wraps one SosItem object in sosAdd, null until set.
 */
package com.obrilin.ziwo.net.result;

public class Sos {

	private SosItem sosAdd;

	public SosItem getSosAdd() {
		return sosAdd;
	}

	public void setSosAdd(SosItem sosAdd) {
		this.sosAdd = sosAdd;
	}

}
