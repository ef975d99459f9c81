/*
 * Holds one JinDianDetail object, null until setInfoDetail stores a reference to it.
 */
package com.obrilin.ziwo.net.result;

public class JinDian {

	private JinDianDetail infoDetail;

	public JinDianDetail getInfoDetail() {
		return infoDetail;
	}

	public void setInfoDetail(JinDianDetail infoDetail) {
		this.infoDetail = infoDetail;
	}

}
