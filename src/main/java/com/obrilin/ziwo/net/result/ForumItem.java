/*
 * Read-only post data; best and regdate stay strings, and the author appears only as nikename and
 * uimg.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

/**
 * 帖子
 */
public class ForumItem {
	private String maxid;
	private String id;
	private String title;
	private String content;
	private String nikename;
	private String uimg;
	/**
	 * May be null if the data holds no images, so check before iterating.
	 */
	private ArrayList<String> images;
	private String regdate;
	private String best;// 1 精华

	public String getMaxid() {
		return maxid;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getNikename() {
		return nikename;
	}

	public String getUimg() {
		return uimg;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getBest() {
		return best;
	}
}
