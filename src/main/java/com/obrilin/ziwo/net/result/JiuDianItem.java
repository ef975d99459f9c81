package com.obrilin.ziwo.net.result;

/**
 * 编辑的酒店商品
 */
public class JiuDianItem extends JiuDianDetail {
}
