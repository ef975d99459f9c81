/*
 * One collected entry with read-only strings; it holds both id and pid plus a type string, and
 * keeps regdate unparsed.
 */
package com.obrilin.ziwo.net.result;

/**
 * 收藏
 */
public class ShouChang {
	private String maxid;
	private String id;
	private String pid;
	private String type;
	private String title;
	private String img;
	private String regdate;

	public String getMaxid() {
		return maxid;
	}

	public String getId() {
		return id;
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

	public String getImg() {
		return img;
	}

	public String getRegdate() {
		return regdate;
	}
}
