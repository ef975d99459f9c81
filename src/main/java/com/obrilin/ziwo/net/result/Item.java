/*
 * One home-page category with an id, a title and an image path; all fields are read-only.
 */
package com.obrilin.ziwo.net.result;

/**
 * 首页分类
 */
public class Item {
	private String id;
	private String title;
	private String img;// 图标路径，前面加GlideUtil.URLIMG

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}
}
