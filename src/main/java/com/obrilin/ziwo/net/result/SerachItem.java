package com.obrilin.ziwo.net.result;

/**
 * 搜索结果，字段同News
 */
public class SerachItem extends News {
}
