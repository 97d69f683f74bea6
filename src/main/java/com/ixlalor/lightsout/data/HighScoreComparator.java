package com.ixlalor.lightsout.data;

import java.util.Comparator;

/**
 * Comparator class which compares two high scores by score.  
 * The HighScore with the highest score has a higher value than
 * one with a lower score.
 *
 */
public class HighScoreComparator implements Comparator<HighScore> { 

	/**
	 * Orders ascending by getScore, so sorting puts the lowest score first; comparing rather than
	 * subtracting avoids int overflow.
	 */
	@Override
	public int compare(HighScore hs1,HighScore hs2) {
		// Get the high score values of both 
		int score1 = hs1.getScore();
		int score2 = hs2.getScore();
		
		if (score1 > score2)
			return 1;
		else if (score1 < score2)
			return -1;
		else
			return 0;
	}

}
