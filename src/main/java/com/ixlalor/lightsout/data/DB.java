/*
 * Stores high scores in a local SQLite database through OpenDBHelper and reads them back; the
 * helper builds or upgrades the HighScores table when the database is first opened. Each method
 * gets a database from the helper and closes it before returning. GameDate is written as text with
 * mDateformat and parsed back with the same pattern.
 */
package com.ixlalor.lightsout.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DB {
	
	private OpenDBHelper helper;
	private static final String DB_NAME = "aylodb";
	private static final int DB_VERSION = 4;
	/**
	 * Writes GameDate on insert and parses it on read, so changing this pattern makes dates stored
	 * earlier fail to parse.
	 */
	private SimpleDateFormat mDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	public DB(Context ctx){
		helper = new OpenDBHelper(ctx,DB_NAME,null,DB_VERSION);
	}
	
	public HighScore InsertHighScore(HighScore hs){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		Date date = new Date();
		ContentValues vals = new ContentValues();
		vals.put("Name", hs.Name);
		vals.put("ElapsedTime", hs.ElapsedTime);
		vals.put("Moves", hs.Moves);
		vals.put("GameDate", mDateformat.format(date));
		vals.put("Rows", hs.Rows);
		vals.put("Cols", hs.Cols);
		
		// insert returns the new row id, or -1 if the row could not be written, and the caller
		// gets the same object back carrying that id.
		hs._id = db.insert(OpenDBHelper.DB_HIGHSCORES_TABLENAME, null, vals);
		db.close();
		
		return hs;
		
	}
	
	public List<HighScore> GetHighScores()
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		List<HighScore> scores = new ArrayList<HighScore>();
		
		Cursor c = null;
		try{
			c = db.query(OpenDBHelper.DB_HIGHSCORES_TABLENAME,
					new String[]{"_id","Name","ElapsedTime","Moves","GameDate","Rows","Cols"},
					null,null,null,null,null);
			
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i=0; i < numRows; i++){
				HighScore row = new HighScore();
				row._id = c.getLong(0);
				row.Name = c.getString(1);
				row.ElapsedTime = c.getInt(2);
				row.Moves = c.getInt(3);
				String dt = c.getString(4);
				row.Rows = c.getInt(5);
				row.Cols = c.getInt(6);
				// A parse failure jumps to the catch, so the returned list keeps only the rows
				// read before the bad one.
				row.GameDate = mDateformat.parse(dt);
				
				scores.add(row);
				c.moveToNext();
				
			}
		}
		catch (Exception e){
			Log.e("ERROR: ", e.toString());
		}
		finally{
			if (c != null) c.close();
			db.close();
		}
		
		return scores;
	}
	
	public void ClearHighScores()
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete(OpenDBHelper.DB_HIGHSCORES_TABLENAME, null, null);
		db.close();
		
	}

}
