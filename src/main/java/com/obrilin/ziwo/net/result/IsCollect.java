/*
 * Wraps a single CollectState object exposed through getIsCollect and setIsCollect.
 */
package com.obrilin.ziwo.net.result;

public class IsCollect {

	private CollectState isCollect;

	public CollectState getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(CollectState isCollect) {
		this.isCollect = isCollect;
	}
}
