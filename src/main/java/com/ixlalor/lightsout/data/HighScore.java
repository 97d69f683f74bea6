package com.ixlalor.lightsout.data;

import java.io.Serializable;
import java.util.Date;

public class HighScore implements Serializable {

	private static final long serialVersionUID = 4272755984236515556L;
	
	public long _id;
	
	public String Name;

	public int ElapsedTime;

	public int Moves;

	public int Rows;
	
	public int Cols;

	public Date GameDate;	
	
	public int Score;
	
	public int getScore(){
		// Scale by board size; fewer moves and less time give a higher score.
		int mult=(int)((Math.pow((Rows*Cols),2.5)*8000));
		// Try to eliminate possibility of dividing by zero
		int mvs=(Moves==0)? 1: Moves;
		int ms=(ElapsedTime==0)? 1: ElapsedTime;
		// For 7x7, 20 moves and 100 time: mult is 134456000, giving (6722800 + 1344560) / 100 =
		// 80673.
		int score = (int)((((1/(double)mvs)*mult)+((1/(double)ms)*mult))/100);
		
		return score;
	}


}
