/*
 * Checks the main screen under Robolectric: launch, title blinking, the board-size preferences
 * dialog, the high score list and the menu item that clears it. Tests seed the database through DB
 * and the score helper before building the activity. They then read list rows through the adapter,
 * where position 0 is the header view, so an empty list has a count of 1. The two static helpers,
 * idle and text, are shared with GameBoardTest.
 */
package com.ixlalor.lightsout;

import static com.ixlalor.lightsout.data.DataTest.score;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlalor.lightsout.data.DB;
import com.ixlalor.lightsout.data.HighScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

	/**
	 * Runs the main looper for ms of simulated time and fires every posted or delayed task that
	 * falls due in that span; SystemClock.elapsedRealtime moves with it, and that is the clock the
	 * timers and the stopwatch read.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Finds id under parent and casts it, so the view must be a TextView or a subclass such as
	 * Button.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherOpensMainScreen() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The package's launcher intent must point at MainWindow, and the activity is then built
		// from that same intent.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(MainWindow.class.getName(), launch.getComponent().getClassName());
		MainWindow main = Robolectric.buildActivity(MainWindow.class, launch).setup().get();
		assertEquals("Lights Out", text(main.findViewById(android.R.id.content), R.id.title));
		assertEquals("Start Game", ((Button) main.findViewById(R.id.StartGame)).getText().toString());
		assertNotNull(main.findViewById(R.id.PreferencesBtn));
		ListView list = main.findViewById(R.id.highscores);
		assertEquals(1, list.getHeaderViewsCount());
		// In a fresh database the list holds only its one header, because the adapter count
		// includes header views.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void titleBlinksUntilPaused() {
		ActivityController<MainWindow> c = Robolectric.buildActivity(MainWindow.class).setup();
		TextView title = c.get().findViewById(R.id.title);
		// Sampled at 0.2, 1.2 and 2.2 s, the title goes black, yellow, black, which is about one
		// change per second; after pause it stays black through another 3 s.
		idle(200);
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		idle(1000);
		assertEquals(Color.YELLOW, title.getCurrentTextColor());
		idle(1000);
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		c.pause();
		idle(3000);
		assertEquals(Color.BLACK, title.getCurrentTextColor());
	}

	@Test
	public void preferencesDialogSavesOrCancelsBoardSize() {
		MainWindow main = Robolectric.buildActivity(MainWindow.class).setup().get();
		SharedPreferences prefs = main.getSharedPreferences("LightsOutPrefs", Context.MODE_PRIVATE);

		main.findViewById(R.id.PreferencesBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner cols = dialog.findViewById(R.id.spinCols);
		Spinner rows = dialog.findViewById(R.id.spinRows);
		// Both spinners start on "7" while nothing is saved, matching the default 7x7 board.
		assertEquals("7", cols.getSelectedItem());
		assertEquals("7", rows.getSelectedItem());
		cols.setSelection(1);
		// Cancel closes the dialog without writing either key, even though the column choice was
		// changed.
		dialog.findViewById(R.id.btnCancelPreferences).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(prefs.contains("cols") || prefs.contains("rows"));

		main.findViewById(R.id.PreferencesBtn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinCols)).setSelection(2);
		((Spinner) dialog.findViewById(R.id.spinRows)).setSelection(1);
		// Position 2 of the column spinner is saved as 5, and position 1 of the row spinner as 4.
		dialog.findViewById(R.id.btnSavePreferences).performClick();
		assertEquals(5, prefs.getInt("cols", 0));
		assertEquals(4, prefs.getInt("rows", 0));

		// A game started afterwards uses these values, with rows and columns kept the right way
		// round.
		main.findViewById(R.id.StartGame).performClick();
		Intent game = shadowOf(main).getNextStartedActivity();
		GameBoardView board = Robolectric.buildActivity(GameBoardActivity.class, game).setup().get().mGameBoardView;
		assertEquals(4, board.mRows);
		assertEquals(5, board.mCols);
	}

	@Test
	public void highScoresListedBestFirstAndRefilledAfterGame() {
		DB db = new DB(RuntimeEnvironment.getApplication());
		// Ann is inserted second but has the higher score, so she is listed first, at row 1 just
		// after the header.
		HighScore low = db.InsertHighScore(score("Bob", 4, 5, 10, 125));
		db.InsertHighScore(score("Ann", 7, 7, 20, 100));
		MainWindow main = Robolectric.buildActivity(MainWindow.class).setup().get();
		ListView list = main.findViewById(R.id.highscores);
		assertEquals(3, list.getAdapter().getCount());

		View best = list.getAdapter().getView(1, null, list);
		assertEquals("Ann", text(best, R.id.name));
		assertEquals("7x7", text(best, R.id.board));
		assertEquals("80673", text(best, R.id.score));
		// 100 s displays as 1:40 and 125 s as 2:05, joined to the move count with " - ".
		assertEquals("20 - 1:40", text(best, R.id.moves_time));
		View next = list.getAdapter().getView(2, null, list);
		assertEquals("4x5", text(next, R.id.board));
		assertEquals("" + low.getScore(), text(next, R.id.score));
		assertEquals("10 - 2:05", text(next, R.id.moves_time));

		main.findViewById(R.id.StartGame).performClick();
		// This score is added while the game is open; delivering the game's result, even a
		// cancelled one, reloads the list to the header plus three rows.
		db.InsertHighScore(score("Cy", 3, 3, 5, 9));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void clearHighScoresMenuEmptiesListAndDatabase() {
		DB db = new DB(RuntimeEnvironment.getApplication());
		db.InsertHighScore(score("Ann", 7, 7, 20, 100));
		MainWindow main = Robolectric.buildActivity(MainWindow.class).setup().get();
		ListView list = main.findViewById(R.id.highscores);
		assertEquals(2, list.getAdapter().getCount());

		// The options item is invoked through the window, and true means it was handled;
		// afterwards the list falls back to its header and the table is empty.
		assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.ClearHighScores, 0));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(db.GetHighScores().isEmpty());
	}
}
