/*
 * Declares the HighScores table and its migration for SQLiteOpenHelper, which calls onCreate for a
 * new database and onUpgrade when the stored version is below the one given to the constructor; DB
 * passes 4.
 */
package com.ixlalor.lightsout.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OpenDBHelper extends SQLiteOpenHelper {

	public static final String DB_HIGHSCORES_TABLENAME = "HighScores";
	
	public OpenDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("DATABASE","Creating table...");

		// Dropping first means creation always starts from an empty table, even if one is left
		// over.
		db.execSQL("DROP TABLE IF EXISTS "+DB_HIGHSCORES_TABLENAME+";");
		
		String strCreate="";
		
		strCreate = "CREATE TABLE IF NOT EXISTS "+DB_HIGHSCORES_TABLENAME+
									" ( _id INTEGER PRIMARY KEY AUTOINCREMENT" +
									", Name TEXT NOT NULL" +
									",ElapsedTime INTEGER NOT NULL" +
									",Moves INTEGER NOT NULL" +
									",GameDate TEXT NOT NULL" +
									",Rows INTEGER NOT NULL" +
									",Cols INTEGER NOT NULL" +
									");";
		
		db.execSQL(strCreate);
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("Info", "Old version: " + Integer.toString(oldVersion));
		Log.i("Info", "New version: " + Integer.toString(newVersion));
		
		// Treat version 0 as version 1
		if (((oldVersion==0) ? 1 : oldVersion)<4 && newVersion==4){
			
			// Runs only when moving to version 4 from an earlier one, and existing rows get 7 for
			// both Rows and Cols; for example, old 2 to new 4 adds the columns, while a new
			// version of 5 adds nothing.
			String sql = "ALTER TABLE "+DB_HIGHSCORES_TABLENAME+" ADD Rows INTEGER DEFAULT 7 NOT NULL";
			db.execSQL(sql);
			sql = "ALTER TABLE "+DB_HIGHSCORES_TABLENAME+" ADD Cols INTEGER DEFAULT 7 NOT NULL";
			db.execSQL(sql);
			
		}
		
	}
}
