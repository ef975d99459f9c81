/*
 * Generic wrapper holding one unifieDorder value of caller-chosen type D.
 */
package com.obrilin.ziwo.net.result;

public class UnifieDorder<D> {
	private D unifieDorder;

	public D getUnifieDorder() {
		return unifieDorder;
	}

	public void setUnifieDorder(D unifieDorder) {
		this.unifieDorder = unifieDorder;
	}
}
