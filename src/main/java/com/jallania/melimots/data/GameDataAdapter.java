/*
 * Reads game data from a SQLite database held by DatabaseManager: a game's letters, its accepted
 * answers sorted by length then alphabetically, its answer counts per length and its max score,
 * and it hands out game ids in rotation through shared preferences. The query methods each run a
 * raw query, copy the cursor rows into a Java value and close the cursor. On SQLException they log
 * it and return the default (0 or an empty collection), except countGames, which rethrows.
 * nextGameId depends on countGames to wrap the stored id back to 1.
 */
package com.jallania.melimots.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.jallania.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class GameDataAdapter extends DatabaseManager {
	 
	// Constructor
	public GameDataAdapter(Context context) { super(context); }

	// Get next game ID
	public final int nextGameId() {
		
		// Mode 0 is MODE_PRIVATE; the stored id defaults to 1 on first run.
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		int currentGameId = prefs.getInt("CurrentGameId" ,1);
		int nextGameId = currentGameId + 1;
		// Wraps around: with 3 games and stored id 3, next is 4 > 3, so 1 is stored while 3 is
		// returned. A failure in countGames propagates out of this method, since android's
		// SQLException is unchecked.
		if (nextGameId > countGames()) { nextGameId = 1; }
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("CurrentGameId", nextGameId);
		// apply writes asynchronously; the caller gets the id stored before this call, so ids are
		// served 1, 2, ..., n, 1.
		editor.apply();
		
		return currentGameId;
	}
	
	// Get max score
	public final Integer getScoreMax(int gameId) {
		
		Integer scoreMax = 0;
		
		try {			
			String sql = "SELECT score_max FROM jeu where id = " + gameId;			    
		    Cursor mCur = database.rawQuery(sql, null);
		    // Stays 0 when no row matches gameId.
		    if (mCur != null && mCur.moveToFirst()) { scoreMax = mCur.getInt(0); }
		    if (mCur != null) { mCur.close(); }
		} 
		catch (SQLException mSQLException) { Log.e("DataAdapter", "getTestData >>"+ mSQLException.toString());  }
		
		return scoreMax;
	}
	
	
	// Get solutions
	public final ArrayList<String> getResponses(int gameId) { 
	  
		ArrayList<String> responses = new ArrayList<String>();
		
		try {			
			// Shortest answers first, ties in alphabetical order, e.g. "ami", "eau", "lait".
			String sql ="SELECT reponse FROM jeu_reponse where id_jeu = " + gameId + " order by length(reponse) asc, reponse asc";		    
		    Cursor mCur = database.rawQuery(sql, null);
		    if (mCur != null && mCur.moveToFirst()) {		    	
		    	do { 
		    		responses.add(mCur.getString(0)); 
		    	} 
		    	while (mCur.moveToNext()); 
		    }
		    if (mCur != null) { mCur.close(); }
		} 
		catch (SQLException mSQLException) { Log.e("DataAdapter", "getTestData >>" + mSQLException.toString());  }
		
		return responses; 
	}
	
	
	// Get game characters
	public final ArrayList<String> getLetters(int gameId) {
		
		ArrayList<String> letters = new ArrayList<String>();
		try {			
			String sql ="SELECT lettres FROM jeu where id = " + gameId;			    
		    Cursor mCur = database.rawQuery(sql, null);
		    if (mCur != null && mCur.moveToFirst()) {		    	
		    	String l = mCur.getString(0);
		    	// The lettres column holds letters separated by ';', so "A;B;C" becomes [A, B, C];
		    	// copying into a new ArrayList makes the list resizable. With no matching row the
		    	// list stays empty.
		    	letters = new ArrayList<String>(Arrays.asList(l.split(";")));
		    }
		    if (mCur != null) { mCur.close(); }
		} 
		catch (SQLException mSQLException) { Log.e("DataAdapter", "getTestData >>"+ mSQLException.toString());  }
		
		return letters;
	}

	// Get game responses length 
	public final Map<Integer, Integer> getResponseLengthCounts(int gameId) {
		
		Map<Integer, Integer> stats = new HashMap<Integer, Integer>();
		
		try {			
				
			// One row per distinct answer length, with column 0 the count and column 1 the length,
			// so two 4-letter and one 5-letter answers give {4=2, 5=1}.
			String sql ="SELECT count(reponse) as count, length(reponse) as length_reponse FROM jeu_reponse where id_jeu = " + gameId + " group by length_reponse order by length_reponse asc";		    
		    Cursor mCur = database.rawQuery(sql, null);
		    if (mCur != null && mCur.moveToFirst()) {
		    	do { 
		    		int length = mCur.getInt(1); 
		    		int count = mCur.getInt(0); 
		    		stats.put(length, count); 
		    	} 
		    	while (mCur.moveToNext()); 
		    }
		    if (mCur != null) { mCur.close(); }
		} 
		catch (SQLException mSQLException) { Log.e("DataAdapter", "getTestData >>"+ mSQLException.toString());  }
		
		return stats; 
	}
	
	
	// Count games
	private int countGames() {
		
		int count = 0;
	
		// Unlike the other queries, a failure here is logged and then rethrown to the caller.
		try {				
			String sql ="SELECT count(*) FROM jeu";			    
		    Cursor mCur = database.rawQuery(sql, null);
		    if (mCur != null) {
		    	mCur.moveToFirst();
		    	// count(*) returns exactly one row, even for an empty table.
		    	count = mCur.getInt(0);
		    	mCur.close();
		    }	
		} 
		catch (SQLException mSQLException) { Log.e("DataAdapter", "getTestData >>"+ mSQLException.toString()); throw mSQLException; }
		
		return count;
	}

}
