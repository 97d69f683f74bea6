/*
 * Drives the game screen through Robolectric: each test opens it the way the main screen does,
 * taps cells by pixel position, advances the simulated main-looper clock with idle, and then reads
 * the board array, labels, drawn pixels, preferences and stored scores. The copy and changed
 * helpers are used as a pair: copy snapshots the board before an action, and changed lists the
 * cells that action flipped. The win helper plants a board one tap from solved, so the win dialog
 * and score saving can be tested without solving a random board.
 */
package com.ixlalor.lightsout;

import static com.ixlalor.lightsout.MainWindowTest.idle;
import static com.ixlalor.lightsout.MainWindowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixlalor.lightsout.code.StopWatch;
import com.ixlalor.lightsout.data.DB;
import com.ixlalor.lightsout.data.DataTest;
import com.ixlalor.lightsout.data.HighScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

	/** Opens the game as the main screen's Start Game button does. */
	static ActivityController<GameBoardActivity> startGame() {
		// setup runs create, start and resume, so the main screen is fully shown before its button
		// is clicked.
		MainWindow main = Robolectric.buildActivity(MainWindow.class).setup().get();
		main.findViewById(R.id.StartGame).performClick();
		// The game is built from the exact intent the click started, so it receives whatever the
		// main screen put into that intent.
		return Robolectric.buildActivity(GameBoardActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Sends only a lift event, at the centre of the cell: with a step of 60 pixels, column 3 lands
	 * at x = 180 + 30 = 210.
	 */
	static void tap(GameBoardView v, int col, int row) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				col * v.mStepX + v.mStepX / 2, row * v.mStepY + v.mStepY / 2, 0));
	}

	/** The cells that differ between two boards, as "row,col" in reading order. */
	static String changed(int[][] a, int[][] b) {
		// Walks the cells using a's shape, so b needs at least as many rows and columns; identical
		// boards give an empty string.
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < a.length; r++)
			for (int c = 0; c < a[r].length; c++)
				if (a[r][c] != b[r][c])
					sb.append(r).append(',').append(c).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Each row is cloned because the view flips cells in place; copying only the outer array would
	 * share the rows, and the snapshot would change along with the board.
	 */
	static int[][] copy(int[][] board) {
		int[][] out = new int[board.length][];
		for (int r = 0; r < board.length; r++)
			out[r] = board[r].clone();
		return out;
	}

	@Test
	public void newGameOpensScrambledSevenBySeven() {
		GameBoardActivity game = startGame().get();
		GameBoardView v = game.mGameBoardView;
		assertEquals(7, v.mRows);
		assertEquals(7, v.mCols);
		assertEquals("Moves: 0", text(game.getWindow().getDecorView(), R.id.txtMoves));
		// The board string must contain a 1, so a new game starts with at least one lit cell.
		assertTrue(Arrays.deepToString(v.mBoard).contains("1"));
		idle(200);
		assertEquals("0:00", text(game.getWindow().getDecorView(), R.id.txtTime));
	}

	@Test
	public void tapTogglesCellAndNeighboursOnly() {
		GameBoardActivity game = startGame().get();
		GameBoardView v = game.mGameBoardView;
		int[][] before = copy(v.mBoard);
		tap(v, 3, 2);
		// Column 3, row 2 flips itself and the cells above, left, right and below it, listed here
		// as row,col.
		assertEquals("1,3 2,2 2,3 2,4 3,3", changed(before, v.mBoard));
		assertEquals("Moves: 1", text(game.getWindow().getDecorView(), R.id.txtMoves));

		before = copy(v.mBoard);
		tap(v, 6, 6);
		// A corner cell has only two neighbours on the board, so three cells flip and nothing
		// wraps around.
		assertEquals("5,6 6,5 6,6", changed(before, v.mBoard));

		before = copy(v.mBoard);
		// Column 7 is one past the last of seven columns, so this tap misses the board: no cell
		// flips and the move count stays at 2.
		tap(v, 7, 0);
		assertEquals("", changed(before, v.mBoard));
		assertEquals("Moves: 2", text(game.getWindow().getDecorView(), R.id.txtMoves));
	}

	@Test
	public void timerShowsElapsedTimeUntilPaused() {
		ActivityController<GameBoardActivity> c = startGame();
		// 5000 ms shows as 0:05, and 125 s in total shows as 2:05; after pause the label stops
		// advancing while the looper still runs.
		idle(5000);
		assertEquals("0:05", text(c.get().getWindow().getDecorView(), R.id.txtTime));
		idle(120000);
		assertEquals("2:05", text(c.get().getWindow().getDecorView(), R.id.txtTime));
		c.pause();
		idle(5000);
		assertEquals("2:05", text(c.get().getWindow().getDecorView(), R.id.txtTime));
	}

	@Test
	public void newGameButtonRestarts() {
		GameBoardActivity game = startGame().get();
		tap(game.mGameBoardView, 0, 0);
		idle(3000);
		int[][] before = copy(game.mGameBoardView.mBoard);
		game.findViewById(R.id.newgame).performClick();
		// The new board only has to differ in at least one cell; the move count and the clock both
		// start again.
		assertNotEquals("", changed(before, game.mGameBoardView.mBoard));
		assertEquals("Moves: 0", text(game.getWindow().getDecorView(), R.id.txtMoves));
		idle(200);
		assertEquals("0:00", text(game.getWindow().getDecorView(), R.id.txtTime));
	}

	/**
	 * NATIVE graphics mode makes Canvas drawing produce real pixels that getPixel can read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawFillsLitCellsAndOutlinesDarkOnes() {
		GameBoardView v = startGame().get().mGameBoardView;
		// Only cell 0,0 is lit, so every other sampled point falls in a dark cell.
		v.mBoard = new int[7][7];
		v.mBoard[0][0] = 1;
		Bitmap bmp = Bitmap.createBitmap(v.mBoardWidth + 2, v.mBoardHeight + 2, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		// The lit cell's centre is yellow, and the dark cells at 1,0 and 6,6 have black centres; 2
		// pixels inside the left edge of cell 1,0 is not black, which picks up the outline around
		// dark cells.
		assertEquals(Color.YELLOW, bmp.getPixel(v.mStepX / 2, v.mStepY / 2));
		assertEquals(Color.BLACK, bmp.getPixel(v.mStepX * 3 / 2, v.mStepY / 2));
		assertNotEquals(Color.BLACK, bmp.getPixel(v.mStepX + 2, v.mStepY / 2));
		assertEquals(Color.BLACK, bmp.getPixel(v.mStepX * 13 / 2, v.mStepY * 13 / 2));
	}

	/** Leaves the board one tap away from dark, lets the clock run and takes that tap. */
	static Dialog win(GameBoardActivity game) {
		GameBoardView v = game.mGameBoardView;
		v.mBoard = new int[7][7];
		// Lighting 0,0 and its two neighbours means the next tap on 0,0 turns all three off,
		// leaving an all-dark board after one move.
		v.mBoard[0][0] = v.mBoard[0][1] = v.mBoard[1][0] = 1;
		// Three seconds pass before the winning tap, which gives the 3 s game time the score test
		// expects.
		idle(3000);
		tap(v, 0, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void winStoresNamedScoreOnlyAndClosesGame() {
		GameBoardActivity game = startGame().get();
		SharedPreferences prefs = game.getSharedPreferences("LightsOutPrefs", Context.MODE_PRIVATE);
		prefs.edit().putString("LastUsedName", "Ann").commit();
		Dialog dialog = win(game);
		assertTrue(dialog.isShowing());
		// Four more seconds after the win still leave the watch at 3, so it stopped on the winning
		// tap.
		idle(4000);
		assertEquals(3, game.mStopwatch.getElapsedTimeSecs());
		// The name is null because only the score number is compared, for a 7x7 board won in 1
		// move and 3 seconds.
		HighScore expected = DataTest.score(null, 7, 7, 1, 3);
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.text).contains("" + expected.getScore()));
		EditText name = dialog.findViewById(R.id.Name);
		assertEquals("Ann", name.getText().toString());
		// The database keeps the name with its spaces, while the remembered last name is stored
		// trimmed, as "Bo".
		name.setText(" Bo ");
		dialog.findViewById(R.id.btnSaveHighScore).performClick();
		assertTrue(game.isFinishing());
		assertEquals("Bo", prefs.getString("LastUsedName", ""));

		// A second win with a blank name still closes the game and leaves the remembered name
		// alone; the count of 1 below shows it stored no score.
		GameBoardActivity blank = startGame().get();
		dialog = win(blank);
		((EditText) dialog.findViewById(R.id.Name)).setText("  ");
		dialog.findViewById(R.id.btnSaveHighScore).performClick();
		assertTrue(blank.isFinishing());
		assertEquals("Bo", prefs.getString("LastUsedName", ""));

		List<HighScore> saved = new DB(game).GetHighScores();
		assertEquals(1, saved.size());
		assertEquals(" Bo ", saved.get(0).Name);
		assertEquals(expected.getScore(), saved.get(0).getScore());
	}

	@Test
	public void stopWatchCountsWholeSecondsUntilStopped() {
		StopWatch watch = new StopWatch();
		watch.start();
		// 2900 ms counts as 2 whole seconds because the division truncates; stopping at 3100 ms
		// then holds the value at 3 while the clock runs on.
		idle(2900);
		assertEquals(2, watch.getElapsedTimeSecs());
		idle(200);
		watch.stop();
		idle(5000);
		assertEquals(3, watch.getElapsedTimeSecs());
	}
}
