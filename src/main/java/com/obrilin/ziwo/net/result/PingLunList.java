/*
 * Holds a list of PingLun; the field is package-private, so code in the same package can skip the
 * accessors.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class PingLunList {

	ArrayList<PingLun> evaluateList;

	public ArrayList<PingLun> getEvaluateList() {
		return evaluateList;
	}

	public void setEvaluateList(ArrayList<PingLun> evaluateList) {
		this.evaluateList = evaluateList;
	}

}
