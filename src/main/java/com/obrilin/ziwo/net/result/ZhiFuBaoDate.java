package com.obrilin.ziwo.net.result;

import java.io.Serializable;

/**
 * 支付宝统一下单
 */
public class ZhiFuBaoDate implements Serializable {
	private String orderInfo;

	public String getOrderInfo() {
		return orderInfo;
	}
}
