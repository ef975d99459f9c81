/*
 * Wraps one DinDanDetail object; the field and its accessors share the name orderDetail.
 */
package com.obrilin.ziwo.net.result;

public class OrderDetail {

	private DinDanDetail orderDetail;

	public DinDanDetail getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(DinDanDetail orderDetail) {
		this.orderDetail = orderDetail;
	}

}
