/*
 * Wraps one list of News items in the field bestList, read and written through getNews and
 * setNews.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class BestDateResult {

	private ArrayList<News> bestList;

	public ArrayList<News> getNews() {
		return bestList;
	}

	public void setNews(ArrayList<News> news) {
		this.bestList = news;
	}

}
