/*
 * Wraps one list of News in newsList, read and written through getNews and setNews.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class NewsDateResult {

	private ArrayList<News> newsList;

	public ArrayList<News> getNews() {
		return newsList;
	}

	public void setNews(ArrayList<News> news) {
		this.newsList = news;
	}

}
