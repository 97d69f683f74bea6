/*
 * Runs a Lights Out game screen. It reads the board size from shared preferences, using 7x7 when
 * unset, passes it to the board view, and shows a move counter and an m:ss clock. The view calls
 * UpdateMoves and replaces or stops the public mStopwatch. A Handler task reads that stopwatch
 * every 200 ms on the main thread; pausing stops it and resuming restarts it.
 */
package com.ixlalor.lightsout;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlalor.lightsout.code.StopWatch;

public class GameBoardActivity extends Activity {
	/**
	 * Public because the board view swaps in a new stopwatch on reset and stops it on a win; the
	 * clock task reads whichever instance is current at each tick.
	 */
	public StopWatch mStopwatch;
	private TextView tvMoves, tvTime;

	GameBoardView mGameBoardView;
	
	private Handler mHandler = new Handler();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.board);        
        Button btnReset = (Button) findViewById(R.id.newgame);

        tvMoves = (TextView) findViewById(R.id.txtMoves);
        tvTime = (TextView) findViewById(R.id.txtTime);

        
        SharedPreferences prefs = getSharedPreferences("LightsOutPrefs", MODE_PRIVATE);
        int pcols = prefs.getInt("cols", 7);
        int prows = prefs.getInt("rows", 7);
        
        mGameBoardView = (GameBoardView) findViewById(R.id.gameBoardView);
        mGameBoardView.Init(this, prows, pcols);
        
        btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetGame();
			}        	
		});
        
        ResetGame();
	}
	
    @Override
    protected void onPause() {
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	super.onPause();
    }

    @Override
    protected void onResume() {
       	// The task reposts itself, so removing any pending copy first keeps a single update chain
       	// instead of doubling the rate.
       	mHandler.removeCallbacks(mUpdateTimeTask);
       	mHandler.postDelayed(mUpdateTimeTask, 200);
    	super.onResume();
    }
    
    /**
     * The view's own reset replaces this stopwatch again once the board is scrambled.
     */
    public void ResetGame() {
    	mStopwatch = new StopWatch();
    	mStopwatch.start();
       	mHandler.removeCallbacks(mUpdateTimeTask);
       	mHandler.postDelayed(mUpdateTimeTask, 200);

    	mGameBoardView.ResetGame();
    }
    
    private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// For example, 125 s gives m=2 and s=5, and the zero pad shows "2:05".
			long time = mStopwatch.getElapsedTimeSecs();
			long m = time / 60;
			long s = time % 60;
			if (s < 10)
				tvTime.setText("" + m + ":0" + s);
			else
				tvTime.setText("" + m + ":"  + s);
	           
			// Reschedule the next redraw
			mHandler.postAtTime(this,
					SystemClock.uptimeMillis() + 200);
		}
	};

	public void UpdateMoves(int moves) {
		tvMoves.setText("Moves: " + moves);
	}
	
	@Override
    protected void onDestroy() {
        if (mGameBoardView != null && mGameBoardView.mLightBitmap != null)
        	mGameBoardView.mLightBitmap.recycle();
        System.gc();
        super.onDestroy();
    }
}
