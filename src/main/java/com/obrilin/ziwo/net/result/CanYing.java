/*
 * Holds one CanYingDetail object, null until setInfoDetail stores a reference to it.
 */
package com.obrilin.ziwo.net.result;

public class CanYing {

	private CanYingDetail infoDetail;

	public CanYingDetail getInfoDetail() {
		return infoDetail;
	}

	public void setInfoDetail(CanYingDetail infoDetail) {
		this.infoDetail = infoDetail;
	}

}
