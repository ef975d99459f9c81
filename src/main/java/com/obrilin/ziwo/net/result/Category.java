/*
 * Node of a category tree: sid nests child Category objects of the same shape, so the tree can go
 * to any depth. All values are read-only strings.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

/**
 * 分类，sid为子分类
 */
public class Category {
	private String id;
	private String cid;
	private String pid;// 0 为一级分类
	private String type;// JD/CY/其他
	private String title;
	private String note;
	private ArrayList<Category> sid;

	public String getId() {
		return id;
	}

	public String getCid() {
		return cid;
	}

	public String getPid() {
		return pid;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public ArrayList<Category> getSid() {
		return sid;
	}
}
