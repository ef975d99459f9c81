/*
 * Image path and link for one slide, read-only once filled.
 */
package com.obrilin.ziwo.net.result;

/**
 * 轮播图
 */
public class Banner {
	private String img;// 图片路径，前面加GlideUtil.URLIMG
	private String url;// 点击打开的网址

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}
}
