package com.obrilin.ziwo.net.result;

/**
 * 编辑的餐饮商品
 */
public class CanYingItem extends CanYingDetail {
}
