/*
 * Wraps ORMLite's BaseDaoImpl for SearchDao rows keyed by Integer and turns each SQLException into
 * a plain return value. Failures give 0 for create and delete, null for the two queries, and only
 * a printed trace for deteleAll. Callers can therefore tell that a call failed only from those
 * values.
 */
package com.obrilin.ziwo.db.impl;

import com.obrilin.ziwo.db.dao.SearchDao;
import com.obrilin.ziwo.db.interfaces.ISearchDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;

public class SearchDaoImpl extends BaseDaoImpl<SearchDao, Integer> implements ISearchDao {

	public SearchDaoImpl(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, SearchDao.class);
    }

	@Override
	public int create(SearchDao data) {
		try {
			
			// The number of rows added; 0 when the insert fails.
			return super.create(data);
			
		} catch (SQLException e) {
			
		}
		return 0;
	}

	@Override
	public ArrayList<SearchDao> queryForAll() {
		ArrayList<SearchDao> temp = null;
		
		try {
			
			// Stays null when the query fails.
			temp = (ArrayList<SearchDao>) super.queryForAll();
			
		} catch (SQLException e) {
			
		}
		return temp;
	}

	@Override
	public SearchDao queryForSearch(String search) {
		SearchDao temp = null;
		
		try {
			
			QueryBuilder<SearchDao, Integer> qb = this.queryBuilder();
			
			// Matches the column named search exactly; when several rows match, the first row the
			// query returns is used.
			qb.where().eq("search", search);
			
			PreparedQuery<SearchDao> preQuery = qb.prepare();
			
			// The method returns null both when nothing matches and when the query fails.
			if(query(preQuery).size() != 0) {
				
				temp = query(preQuery).get(0);
				
			}else {
				temp = null;
			} 
			
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
		return temp;
	}

	@Override
	public int delete(SearchDao data) {
		int i = 0;
		
		try {
			
			// Deletes by id only, so data must carry its id. Returns the number of rows removed,
			// or 0 on error.
			i = super.deleteById(data.getId());
			
		} catch (SQLException e) {
			
		}
		
		return i;
	}

	@Override
	public void deteleAll(ArrayList<SearchDao> all) {

		try {
			
			// Deletes all the given rows in one call; errors are printed and not reported to the
			// caller.
			super.delete(all);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
	}

}
