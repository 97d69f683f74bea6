/*
 * Holds the game as a rows-by-cols grid of 0/1 cells and draws it as tiles sized to the screen.
 * Init must run first: it fixes the grid size, the tile size and one reusable tile bitmap. A touch
 * maps to a cell, toggles it and its four neighbours, and reports the move count to the owning
 * activity. Once no cell is lit, it stops the activity's stopwatch and offers to save a high score
 * through the database, then closes the game screen.
 */
package com.ixlalor.lightsout;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlalor.lightsout.code.StopWatch;
import com.ixlalor.lightsout.data.DB;
import com.ixlalor.lightsout.data.HighScore;

import java.util.Random;

public class GameBoardView extends View {
	public GameBoardActivity mGameBoardActivity;
	public int mDeviceWidth, mDeviceHeight;
	public int mBoardWidth, mBoardHeight;
	public int mRows, mCols;
	public int[][] mBoard;
	public int mStepX, mStepY;
	public int mMoves;
	public Paint mPaint;
    public Bitmap mLightBitmap;
    public Canvas mLightCanvas;

	public GameBoardView(Context context) {
		super(context);
	}

	public GameBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void Init(GameBoardActivity context, int rows, int cols) {
		GameBoardView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mRows = rows;
		mCols = cols;
		mBoard = new int[mRows][mCols];

		mGameBoardActivity = context;
		mPaint = new Paint();
		mPaint.setColor(Color.YELLOW);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDeviceHeight = dm.heightPixels;
		mDeviceWidth = dm.widthPixels;

		// Each side is rounded down to a multiple of the cell count, then the min keeps the height
		// no taller than the width; e.g. 1080x1920 at 7x7 gives 1078 and 1918, so the height
		// becomes 1078 and each step is 154 px.
		mBoardWidth = (mDeviceWidth / mCols) * mCols;
		mBoardHeight = (mDeviceHeight / mRows) * mRows;
		
		mBoardHeight = Math.min(mBoardWidth, mBoardHeight);

		mStepX = mBoardWidth / mCols;
		mStepY = mBoardHeight / mRows;

        // A single cell-sized bitmap is redrawn and copied for every cell in onDraw instead of one
        // per cell.
        mLightBitmap = Bitmap.createBitmap(mStepX, mStepY, Bitmap.Config.RGB_565);
        mLightCanvas = new Canvas(mLightBitmap);

	}
	
	public void ResetGame() {
		// Reset board
		mBoard = new int[mRows][mCols];
		mGameBoardActivity.mStopwatch = new StopWatch();
		mMoves = 0;
		
		Random rnd = new Random();
		int r, c;
		// Scrambles with 200 random presses. Each press is its own inverse and presses commute, so
		// repeating the same presses clears the board, and every start position can be won.
		for (int i = 0; i < 200; i++) {
			r = rnd.nextInt(mRows);
			c = rnd.nextInt(mCols);
			
			updateBoard(r, c);
		}
		invalidate();
		mGameBoardActivity.UpdateMoves(mMoves);
		mGameBoardActivity.mStopwatch.start();
	}
	
	/**
	 * Flips the cell and its up, down, left and right neighbours; the bounds checks skip
	 * neighbours off the edge, so a corner press flips three cells.
	 */
	private void updateBoard(int r, int c) {
		mBoard[r][c] = mBoard[r][c] == 1 ? 0 : 1;
		if (r > 0)
			mBoard[r-1][c] = mBoard[r-1][c] == 1 ? 0 : 1;
		if (r < mRows - 1)
			mBoard[r+1][c] = mBoard[r+1][c] == 1 ? 0 : 1;
		if (c > 0)
			mBoard[r][c-1] = mBoard[r][c-1] == 1 ? 0 : 1;
		if (c < mCols - 1)
			mBoard[r][c+1] = mBoard[r][c+1] == 1 ? 0 : 1;

	}
	
	private boolean isWin() {
		boolean win = true;
		// Stops at the first lit cell; an all-zero grid returns true.
		for (int c = 0; c < mCols; c++) {
			for (int r = 0; r < mRows; r++) {
				if (mBoard[r][c] == 1) {
					win = false;
					break;
				}
			}
			if (win == false)
				break;
		}
		return win;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float ex, ey;
			ex = event.getX();
			ey = event.getY();
			boolean win = false;

			if (ex < 0 || ey < 0)
				return true;

			int x, y;
			// Integer division by the tile size picks the cell, e.g. x=400 with step 154 gives
			// column 2; taps past the last row or column count no move but still run the win
			// check.
			x = (int) (ex / mStepX);
			y = (int) (ey / mStepY);

			if (y < mRows && x < mCols) {
				mMoves++;
				mGameBoardActivity.UpdateMoves(mMoves);

				updateBoard(y, x);
				
				postInvalidate();
			}
			
			win = isWin();
			
			if (win)
				showWin();
		}
		return true;
	}

	protected void showWin() {
		mGameBoardActivity.mStopwatch.stop();
		final Dialog dialog = new Dialog(mGameBoardActivity);
		final HighScore hs = new HighScore();

		SharedPreferences prefs = getContext().getSharedPreferences("LightsOutPrefs", Context.MODE_PRIVATE);
        String name = prefs.getString("LastUsedName", "");

		hs.ElapsedTime = (int) mGameBoardActivity.mStopwatch.getElapsedTimeSecs();
		hs.Moves = mMoves;
		hs.Rows = mRows;
		hs.Cols = mCols;
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.winnerdialog);

		EditText edName = (EditText) dialog.findViewById(R.id.Name);
		edName.setText(name);

		Button btnSave = (Button) dialog.findViewById(R.id.btnSaveHighScore);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DB db = new DB(mGameBoardActivity);
				EditText edName = (EditText) dialog.findViewById(R.id.Name);
				hs.Name = edName.getText().toString();
				// A blank name saves nothing. Otherwise the trimmed name becomes the next default,
				// while the record keeps the text as typed; either way the game screen closes.
				if (hs.Name.trim().length() > 0) {
				    String n = hs.Name.trim();
			        SharedPreferences.Editor edit = prefs.edit();
			        edit.putString("LastUsedName",  n);
			        edit.apply();

			        db.InsertHighScore(hs);
				}

				dialog.dismiss();
				mGameBoardActivity.finish();
			}
		});
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(getContext()
				.getString(R.string.score_text, hs.getScore()));

		dialog.show();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int x = 0; x < mCols; x++) {
			for (int y = 0; y < mRows; y++) {
				// The +1 offset and the 1-pixel inset inside the tile leave a dark gap between
				// cells; lit cells are filled yellow, and unlit ones are only outlined.
				int sx = mStepX * x + 1;
				int sy = mStepY * y + 1;
				mLightCanvas.drawColor(Color.BLACK);
				if (mBoard[y][x] == 1) {
					mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					mLightCanvas.drawRect(1, 1, mStepX - 1, mStepY - 1, mPaint);
				} else {
					mPaint.setStyle(Paint.Style.STROKE);
					mLightCanvas.drawRect(1, 1, mStepX - 2, mStepY - 2, mPaint);
				}
				canvas.drawBitmap(mLightBitmap, sx, sy, mPaint);
			}
		}
	}

}
