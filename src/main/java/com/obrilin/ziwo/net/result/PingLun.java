/*
 * One comment with author name and image, text, grade and time, all read-only strings; grade must
 * be parsed before use as a number.
 */
package com.obrilin.ziwo.net.result;

/**
 * 评论
 */
public class PingLun {
	private String nikename;
	private String img;
	private String contents;
	private String grade;
	private String regdate;

	public String getNikename() {
		return nikename;
	}

	public String getImg() {
		return img;
	}

	public String getContents() {
		return contents;
	}

	public String getGrade() {
		return grade;
	}

	public String getRegdate() {
		return regdate;
	}
}
