/*
 * Tests the data layer directly: the score rule, the two comparators, inserting, reading and
 * clearing through DB, and upgrading a version 3 database file. The static score helper builds a
 * HighScore from a name, board size, moves and seconds, and the other test classes reuse it.
 */
package com.ixlalor.lightsout.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * The helper leaves _id and GameDate unset; the insert test below shows the returned object
	 * gets an id and the row read back has a date.
	 */
	public static HighScore score(String name, int rows, int cols, int moves, int secs) {
		HighScore hs = new HighScore();
		hs.Name = name;
		hs.Rows = rows;
		hs.Cols = cols;
		hs.Moves = moves;
		hs.ElapsedTime = secs;
		return hs;
	}

	@Test
	public void scoreRuleAndZeroMovesAndTime() {
		// A 7x7 game in 20 moves and 100 s scores 80673; zero moves and zero seconds must still
		// give a number, 2689120.
		assertEquals(80673, score("a", 7, 7, 20, 100).getScore());
		assertEquals(2689120, score("a", 7, 7, 0, 0).getScore());
	}

	@Test
	public void comparatorsOrderByScore() {
		// Moves and time are equal, so only board size differs, and the scores order as 3x3 < 5x5
		// < 7x7; equal inputs compare as 0 in both directions.
		HighScore low = score("low", 3, 3, 10, 10), mid = score("mid", 5, 5, 10, 10);
		HighScore high = score("high", 7, 7, 10, 10), same = score("same", 7, 7, 10, 10);
		List<HighScore> list = new ArrayList<HighScore>(Arrays.asList(mid, high, low));
		Collections.sort(list, new HighScoreComparator());
		assertEquals(Arrays.asList(low, mid, high), list);
		Collections.sort(list, new ReverseHighScoreComparator());
		assertEquals(Arrays.asList(high, mid, low), list);
		assertEquals(0, new HighScoreComparator().compare(high, same));
		assertEquals(0, new ReverseHighScoreComparator().compare(high, same));
	}

	@Test
	public void insertReadBackAndClear() {
		DB db = new DB(RuntimeEnvironment.getApplication());
		// The start time is rounded down to a whole second, so a stored date without milliseconds
		// is still not earlier than it.
		long before = System.currentTimeMillis() / 1000 * 1000;
		HighScore hs = db.InsertHighScore(score("Ann", 4, 5, 20, 100));
		assertTrue(hs._id > 0);
		List<HighScore> read = db.GetHighScores();
		assertEquals(1, read.size());
		HighScore row = read.get(0);
		assertEquals(hs._id, row._id);
		// All five written fields come back unchanged, joined into one string so a single
		// comparison checks them.
		assertEquals("Ann 4 5 20 100", row.Name + " " + row.Rows + " " + row.Cols + " " + row.Moves + " " + row.ElapsedTime);
		assertNotNull(row.GameDate);
		assertTrue(row.GameDate.getTime() >= before && row.GameDate.getTime() <= System.currentTimeMillis());
		db.ClearHighScores();
		assertTrue(db.GetHighScores().isEmpty());
	}

	@Test
	public void versionThreeDatabaseUpgradesKeepingRowsAsSevenBySeven() {
		Context ctx = RuntimeEnvironment.getApplication();
		// openOrCreateDatabase needs the databases directory to exist, and it may not exist yet.
		ctx.getDatabasePath("aylodb").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("aylodb"), null);
		// This older table has no Rows or Cols columns; marking it version 3 makes DB upgrade the
		// file the next time it opens it.
		old.execSQL("CREATE TABLE HighScores (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL,"
				+ " ElapsedTime INTEGER NOT NULL, Moves INTEGER NOT NULL, GameDate TEXT NOT NULL)");
		old.execSQL("INSERT INTO HighScores (Name, ElapsedTime, Moves, GameDate) VALUES (?, ?, ?, ?)",
				new Object[] { "Old", 100, 20, "2011-05-06 07:08:09" });
		old.setVersion(3);
		old.close();

		// The old row survives the upgrade, with 7 filled in for both rows and columns.
		List<HighScore> read = new DB(ctx).GetHighScores();
		assertEquals(1, read.size());
		assertEquals("Old 7 7 20 100", read.get(0).Name + " " + read.get(0).Rows + " " + read.get(0).Cols
				+ " " + read.get(0).Moves + " " + read.get(0).ElapsedTime);
	}
}
