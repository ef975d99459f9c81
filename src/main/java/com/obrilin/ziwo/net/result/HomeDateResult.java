/*
 * Bundles the four home-page lists; any of them is null if its key is missing, so each needs its
 * own check.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

/**
 * 首页数据
 */
public class HomeDateResult {
	private ArrayList<News> news;
	private ArrayList<ItemPlace> mddList;
	private ArrayList<Banner> banner;
	private ArrayList<Item> catList;

	public ArrayList<News> getNews() {
		return news;
	}

	public ArrayList<ItemPlace> getMddList() {
		return mddList;
	}

	public ArrayList<Banner> getBanner() {
		return banner;
	}

	public ArrayList<Item> getCatList() {
		return catList;
	}
}
