/*
 * Generic wrapper holding one goodsEdit value of caller-chosen type D.
 */
package com.obrilin.ziwo.net.result;

public class ShopEdit<D> {
	private D goodsEdit;

	public D getGoodsEdit() {
		return goodsEdit;
	}

	public void setGoodsEdit(D goodsEdit) {
		this.goodsEdit = goodsEdit;
	}
}
