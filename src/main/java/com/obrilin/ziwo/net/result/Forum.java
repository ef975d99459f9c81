/*
 * Wraps one list of ForumItem entries, null until setList stores a reference.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class Forum {

	private ArrayList<ForumItem> list;

	public ArrayList<ForumItem> getList() {
		return list;
	}

	public void setList(ArrayList<ForumItem> list) {
		this.list = list;
	}

}
