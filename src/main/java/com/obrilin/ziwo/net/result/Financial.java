/*
 * One bill entry with read-only string fields; money stays a string, so any sum needs parsing.
 */
package com.obrilin.ziwo.net.result;

/**
 * 账单
 */
public class Financial {
	private String maxid;
	private String title;
	private String money;
	private String regdate;

	public String getMaxid() {
		return maxid;
	}

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public String getRegdate() {
		return regdate;
	}
}
