package com.ixlalor.lightsout.code;

import android.os.SystemClock;

/**
 * Measures the time of a game in whole seconds, on the same clock as the activity's ticks.
 */
public class StopWatch {
	private long mStartTime = 0;
	private long mStopTime = 0;
	private boolean mRunning = false;

	public void start() {
		mStartTime = SystemClock.elapsedRealtime();
		mRunning = true;
	}

	public void stop() {
		mStopTime = SystemClock.elapsedRealtime();
		mRunning = false;
	}

	public long getElapsedTimeSecs() {
		// Once stopped, the time stays fixed at the time from start to stop.
		long end = mRunning ? SystemClock.elapsedRealtime() : mStopTime;
		return (end - mStartTime) / 1000;
	}
}
