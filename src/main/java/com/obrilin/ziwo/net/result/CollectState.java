/*
 * Holds one state string telling whether an item is collected.
 */
package com.obrilin.ziwo.net.result;

public class CollectState {
	private String state;// 1 已收藏

	public String getState() {
		return state;
	}
}
