/*
 * Maps one row of search history for ORMLite and carries the search text. Equality ignores the
 * generated id, so a list can find or remove an entry by its text alone.
 */
package com.obrilin.ziwo.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obrilin.ziwo.db.impl.SearchDaoImpl;

/**
 * 搜索历史（search.db 中的一行）。DatabaseHelper 把 DAO 转成 SearchDaoImpl，所以 daoClass 必须指向它。
 */
@DatabaseTable(daoClass = SearchDaoImpl.class)
public class SearchDao {

	/**
	 * Set by ORMLite on create; an object that was never stored keeps 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "search")
	private String search;

	public int getId() {
		return id;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	// 同一个搜索词视为同一条记录，列表 remove 时按内容比较
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SearchDao)) {
			return false;
		}
		String s = ((SearchDao) o).search;
		return search == null ? s == null : search.equals(s);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null search hashes to 0, and two entries with null text compare equal.
		return search == null ? 0 : search.hashCode();
	}
}
