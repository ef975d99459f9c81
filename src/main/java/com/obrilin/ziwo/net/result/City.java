/*
 * Adds an index letter and a hot flag to CityId; only cha can be set by callers.
 */
package com.obrilin.ziwo.net.result;

/**
 * 城市列表中的城市
 */
public class City extends CityId {
	private String cha;// 索引字母
	private String hot;// 1 热门

	public String getCha() {
		return cha;
	}

	public void setCha(String cha) {
		this.cha = cha;
	}

	public String getHot() {
		return hot;
	}
}
