/*
 * Wraps one Evaluate object in notEvaluate, null until its setter runs.
 */
package com.obrilin.ziwo.net.result;

public class PinLun {

	private Evaluate notEvaluate;

	public Evaluate getNotEvaluate() {
		return notEvaluate;
	}

	public void setNotEvaluate(Evaluate notEvaluate) {
		this.notEvaluate = notEvaluate;
	}

}
