/*
 * Opens the SQLite database search.db through ORMLite and manages the SearchDao table and its DAO.
 * onCreate makes the table if it is absent, and onUpgrade drops and recreates it only when moving
 * from version 1 to 2. getmSearchDaoImpl builds the DAO on first use, and close clears that cached
 * DAO so the next call builds a new one.
 */
package com.obrilin.ziwo.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obrilin.ziwo.db.dao.SearchDao;
import com.obrilin.ziwo.db.impl.SearchDaoImpl;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private SearchDaoImpl mSearchDaoImpl;
	
    private static final String TAG = "DatabaseHelper";
    
    public static final String DATABASE_NAME = "search.db";
    
    private static int DATABASE_VERSION = 1;
    
    public DatabaseHelper(Context mContext) {
    	
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        
        mSearchDaoImpl = null;
        
        // Replaces the connection source set up by the parent constructor with a new
        // AndroidConnectionSource over this helper.
        connectionSource = new AndroidConnectionSource(this);
    }
    
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        
    	try {
    		
            // Errors are only printed; onCreate does not rethrow.
            TableUtils.createTableIfNotExists(connectionSource, SearchDao.class);
            
        } catch (Exception e) {
        	
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        
    	// Any other version pair leaves the schema untouched.
    	if (oldVer == 1 && newVer == 2) {
			try {
				
				// With ignoreErrors set to true, the drop passes even when the table is missing;
				// onCreate(sqliteDatabase) then rebuilds it, discarding all stored rows.
				TableUtils.dropTable(connectionSource, SearchDao.class, true);
				
				onCreate(sqliteDatabase);
				
			} catch (SQLException e) {
				
				Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer,
						e);
				
			} catch (java.sql.SQLException e) {
				
				Log.e(TAG, e.toString());
				
				e.printStackTrace();
			}
    	}
    }

    public SearchDaoImpl getmSearchDaoImpl() {
    	
    	// On failure the field stays null and null is returned, so the next call tries again.
    	if(mSearchDaoImpl == null) {
    		
    		try {
    			
    			mSearchDaoImpl = DaoManager.createDao(this.connectionSource, SearchDao.class);
    			
			} catch (java.sql.SQLException e) {

				e.printStackTrace();
			}
    	}
		
		return mSearchDaoImpl;
	}

	@Override
    public void close() {
		
    	super.close();
    	
    	mSearchDaoImpl = null;
    }
}
