/*
 * One list entry with name, mobile, address, note and time, all read-only strings.
 */
package com.obrilin.ziwo.net.result;

public class SosListItem {
	private String nikename;
	private String mobile;
	private String addr;
	private String note;
	private String regdate;

	public String getNikename() {
		return nikename;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddr() {
		return addr;
	}

	public String getNote() {
		return note;
	}

	public String getRegdate() {
		return regdate;
	}
}
