/*
 * Holds not_evaluate_count as a String; callers parse it themselves before doing any arithmetic.
 */
package com.obrilin.ziwo.net.result;

public class Evaluate {

	private String not_evaluate_count;

	public String getNot_evaluate_count() {
		return not_evaluate_count;
	}

	public void setNot_evaluate_count(String not_evaluate_count) {
		this.not_evaluate_count = not_evaluate_count;
	}

}
