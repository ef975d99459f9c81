package com.obrilin.ziwo.net.result;

/**
 * 店铺收到的订单，字段同Order
 */
public class ShopOrder extends Order {
}
