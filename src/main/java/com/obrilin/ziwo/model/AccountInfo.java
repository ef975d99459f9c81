package com.obrilin.ziwo.model;

/**
 * 支付类型：0 充值，1 订单支付
 */
public class AccountInfo {
	public static int PAY_TYPE = 0;
}
