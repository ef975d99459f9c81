/*
 * Holds one JiuDianDetail object, null until setInfoDetail stores a reference to it.
 */
package com.obrilin.ziwo.net.result;

public class JiuDian {

	private JiuDianDetail infoDetail;

	public JiuDianDetail getInfoDetail() {
		return infoDetail;
	}

	public void setInfoDetail(JiuDianDetail infoDetail) {
		this.infoDetail = infoDetail;
	}

}
