package com.ixlalor.lightsout.data;

import java.util.Comparator;

/**
 * Comparator class which compares two high scores by score.  
 * The HighScore with the highest score has a lower value than
 * one with a lower score.
 *
 */
public class ReverseHighScoreComparator implements Comparator<HighScore> { 

	/**
	 * Orders descending by getScore, so sorting puts the highest score first; equal scores compare
	 * as 0.
	 */
	@Override
	public int compare(HighScore hs1,HighScore hs2) {
		// Get the high score values of both 
		int score1 = hs1.getScore();
		int score2 = hs2.getScore();
		
		if (score1 > score2)
			return -1;
		else if (score1 < score2)
			return 1;
		else
			return 0;
	}

}
