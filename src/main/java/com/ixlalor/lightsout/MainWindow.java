/*
 * Runs the start screen: it lists saved high scores, opens the game screen, lets the player pick
 * board rows and columns, and blinks the title. High scores come from the database, are sorted
 * with the reverse comparator and are bound to list rows through a SimpleAdapter. The list is
 * rebuilt on create, whenever the game screen returns and after scores are cleared. Rows and
 * columns chosen here are stored under the same preference keys the game screen reads when it
 * starts.
 */
package com.ixlalor.lightsout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlalor.lightsout.data.DB;
import com.ixlalor.lightsout.data.HighScore;
import com.ixlalor.lightsout.data.ReverseHighScoreComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainWindow extends Activity {
    private ListView mHighScores;
    private TextView mTitle;

	private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        Button btnStartBtn = new Button(this);
        btnStartBtn.setText(R.string.start_game_text);
        
        mHighScores = (ListView) findViewById(R.id.highscores);
        Button btnStartGame = (Button) findViewById(R.id.StartGame);
        ImageButton btnShowPreferences = (ImageButton) findViewById(R.id.PreferencesBtn);
        mTitle = (TextView) findViewById(R.id.title);
        
        LayoutInflater inflater = getLayoutInflater();
        //Get list item for header
        View header = inflater.inflate(R.layout.highscore_list_item_header, null);
        // The header is added before FillHighScoresTable sets the adapter.
        mHighScores.addHeaderView(header);
        FillHighScoresTable();
        
        btnStartGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainWindow.this, GameBoardActivity.class);
				// Started for a result so that onActivityResult fires when the game screen
				// finishes and the table is refreshed; the request code is never checked.
				MainWindow.this.startActivityForResult(intent, 0);
			}        	
		});

        btnShowPreferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        SharedPreferences prefs = getSharedPreferences("LightsOutPrefs", MODE_PRIVATE);
		        int pcols = prefs.getInt("cols", 7);
		        int prows = prefs.getInt("rows", 7);

				final Dialog dialog = new Dialog(MainWindow.this);

				dialog.setContentView(R.layout.preferences);
				dialog.setTitle("Preferences");

				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelPreferences);
				Button btnSave = (Button) dialog.findViewById(R.id.btnSavePreferences);
				
				Spinner spinCols = (Spinner) dialog.findViewById(R.id.spinCols);
				Spinner spinRows = (Spinner) dialog.findViewById(R.id.spinRows);
				// Spinner positions are offset by 3, so position 0 means 3; a stored 7 selects
				// position 4, and Save adds the 3 back.
				spinCols.setSelection(pcols - 3);
				spinRows.setSelection(prows - 3);

				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				btnSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int col = spinCols.getSelectedItemPosition() + 3;
						int row = spinRows.getSelectedItemPosition() + 3;
						
				        // The new size applies from the next game screen on, since
				        // GameBoardActivity reads these keys only in onCreate.
				        SharedPreferences.Editor e = prefs.edit();
				        e.putInt("rows", row);
				        e.putInt("cols", col);
				        e.apply();
				        
				        Log.i("Info", "(r, c) = (" + row + ", " + col + ")");
						dialog.dismiss();
					}
				});
		
				dialog.show();
			}        	
		});

       	mHandler.removeCallbacks(mBlinkTitleTask);
       	// onResume runs right after onCreate and removes this 2000 ms post, replacing it with a
       	// 200 ms one; removing first keeps one self-rescheduling chain.
       	mHandler.postDelayed(mBlinkTitleTask, 2000);
    }
    
    @Override
    protected void onPause() {
    	mHandler.removeCallbacks(mBlinkTitleTask);
    	super.onPause();
    }

    @Override
    protected void onResume() {
       	mHandler.removeCallbacks(mBlinkTitleTask);
       	mHandler.postDelayed(mBlinkTitleTask, 200);
    	super.onResume();
    }
    
    private Runnable mBlinkTitleTask = new Runnable() {
		public void run() {
	           int color = mTitle.getCurrentTextColor();
	           Log.i("COLOR", "" + color);
	           // Any colour other than black switches to black, so from whatever colour the layout
	           // starts with, the title settles into a one-second black and yellow cycle.
	           mTitle.setTextColor(color == Color.BLACK ? Color.YELLOW : Color.BLACK); 
	           
			// Reschedule the next redraw
			mHandler.postAtTime(this,
					SystemClock.uptimeMillis() + 1000);
		}
	};
	
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Runs for every returning activity whatever the result code, picking up any score the win
    	// dialog saved.
    	FillHighScoresTable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.game_menu, menu);
        return true;    	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
    	
        switch (item.getItemId()) {
        case R.id.ClearHighScores:
			DB db = new DB(MainWindow.this);
			db.ClearHighScores();
			FillHighScoresTable();
			result = true;
			break;
        default:
        	result = super.onOptionsItemSelected(item);
        	break;
        }

        return result;
    }
    
    private void FillHighScoresTable() {
		DB db = new DB(MainWindow.this);
        List<HighScore> hss = db.GetHighScores();
        
        Comparator<HighScore> comp = new ReverseHighScoreComparator();
        Collections.sort(hss, comp);
        
        // Keys in from line up by index with view ids in to, e.g. "size" fills R.id.board with
        // text such as "7x5".
        final String[] from = new String[] { "name", "size", "score", "moves_time" };
        final int[] to = new int[] { R.id.name, R.id.board, R.id.score, R.id.moves_time};

        final List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        final GregorianCalendar calendar = new GregorianCalendar();
        final SimpleDateFormat sdf = new SimpleDateFormat("m:ss", Locale.getDefault());
     
        for (HighScore hs : hss)
        {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", hs.Name);
            map.put("size", hs.Rows + "x" + hs.Cols);
            map.put("score", "" + hs.getScore());

            // Sets the seconds to the elapsed time and lets the lenient calendar roll them into
            // minutes; e.g. 75 s becomes minute 1, second 15, and "m:ss" prints "1:15", showing
            // only the minute within the hour.
            calendar.set(1, 1, 1, 1, 0, hs.ElapsedTime);
            map.put("moves_time", hs.Moves + " - " + sdf.format(calendar.getTime()));
            fillMaps.add(map);
        }

        final SimpleAdapter adapter = new SimpleAdapter(this, fillMaps, R.layout.highscore_list_item, from, to);
        mHighScores.setAdapter(adapter);
    }
}
