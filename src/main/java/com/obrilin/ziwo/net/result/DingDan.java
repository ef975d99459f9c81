/*
 * Holds one DingDanTj in getOid, giving the accessors getGetOid and setGetOid; the class is
 * Serializable.
 */
package com.obrilin.ziwo.net.result;

import java.io.Serializable;

public class DingDan implements Serializable{

	private DingDanTj getOid;

	public DingDanTj getGetOid() {
		return getOid;
	}

	public void setGetOid(DingDanTj getOid) {
		this.getOid = getOid;
	}

}
