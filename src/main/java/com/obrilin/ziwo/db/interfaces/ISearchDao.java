/*
 * Operations on stored SearchDao rows: insert, list all, find one by search text, delete one, and
 * delete a given list.
 */
package com.obrilin.ziwo.db.interfaces;

import com.obrilin.ziwo.db.dao.SearchDao;

import java.util.ArrayList;

public interface ISearchDao {

	public int create(SearchDao data);
	
	public ArrayList<SearchDao> queryForAll();
	
	public SearchDao queryForSearch(String search);
	
	public int delete(SearchDao data);
	
	public void deteleAll(ArrayList<SearchDao> all);
}
