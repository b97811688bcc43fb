/*
 * Keeps up to MAX_UNDO pairs of board and exclude strings in a circular buffer, so once it is full
 * the newest pair overwrites the oldest. addUndo writes at currentUndo and advances it,
 * getLastField and getLastExcludes read the slot just behind it, and reduceUndos steps back one
 * slot, so an undo reads both strings before dropping them. The counters and every slot can be
 * copied to SharedPreferences or to a Bundle, with a different key prefix for each.
 */
package com.qualedex.tvsudoku;

import android.content.SharedPreferences;
import android.os.Bundle;

public class Undo {
	private String[] field;
	private String[] excludes;
	/**
	 * Index of the next slot to write; the newest entry sits one slot behind it, wrapping to
	 * MAX_UNDO - 1 when this is 0.
	 */
	private int currentUndo;
	/**
	 * Number of slots holding usable entries, from 0 up to MAX_UNDO.
	 */
	private int undosStored;

	public static final int MAX_UNDO = 20;

	Undo() {
		field = new String[MAX_UNDO];
		excludes = new String[MAX_UNDO];

		currentUndo = 0;
		undosStored = 0;
	}

	 public void reset() {
		 currentUndo = 0;
		 undosStored = 0;
	}

	public void saveStateToPreferences(SharedPreferences.Editor editor) {
		// save number of undo steps
		editor.putInt("currentUndo", currentUndo);
		editor.putInt("undosStored", undosStored);
		
		for (int a = 0; a < MAX_UNDO; a++) {
			editor.putString("undoField" + String.valueOf(a), field[a]);
			editor.putString("undoExcludes" + String.valueOf(a), excludes[a]);
		}
	}

	public boolean restoreStateFromPreferences(SharedPreferences preferences) {
		// load number of undo steps
		currentUndo = preferences.getInt("currentUndo", 0);
		undosStored = preferences.getInt("undosStored", 0);
		
		for (int a = 0; a < MAX_UNDO; a++) {
			field[a] = preferences.getString("undoField" + String.valueOf(a),
					"");
			excludes[a] = preferences.getString("undoExcludes"
					+ String.valueOf(a), "");
		}
		
		return true;
	}

	public Bundle saveState() {
		Bundle state = new Bundle();
		
		state.putInt("currentUndo", currentUndo);
		state.putInt("undosStored", undosStored);
		
		for (int a = 0; a < MAX_UNDO; a++) {
			state.putString("field" + String.valueOf(a), field[a]);
			state.putString("excludes" + String.valueOf(a), excludes[a]);
		}
		
		return state;
	}
	
	public void restoreState(Bundle savedState) {
		currentUndo = savedState.getInt("currentUndo", 0);
		undosStored = savedState.getInt("undosStored");

		for (int a=0; a<MAX_UNDO; a++) {
			field[a] = savedState.getString("field"+String.valueOf(a),"");
			excludes[a] = savedState.getString("excludes"+String.valueOf(a),"");
		}
	}
	
	public void addUndo(String undoField, String undoExcludes) {
		field[currentUndo] = undoField;
		excludes[currentUndo] = undoExcludes;

		currentUndo++;
		// Starting empty, 21 calls leave currentUndo at 1 and undosStored at 20, with slot 0
		// holding the newest pair and the first pair lost.
		if (currentUndo >= MAX_UNDO)
			currentUndo = 0;

		if (undosStored < MAX_UNDO)
			undosStored++;
	}

	public String getLastField() {
		if (undosStored == 0)
			return "";

		String lastField = "";
		if (currentUndo == 0)
			lastField = field[MAX_UNDO - 1];
		else
			lastField = field[currentUndo - 1];

		return lastField;
	}

	public String getLastExcludes() {
		if (undosStored == 0)
			return "";

		String lastExcludes = "";
		if (currentUndo == 0)
			lastExcludes = excludes[MAX_UNDO - 1];
		else
			lastExcludes = excludes[currentUndo - 1];

		return lastExcludes;
	}

	/**
	 * Reverses one addUndo by moving back onto the newest slot, so the next getLast calls return
	 * the pair stored before it.
	 */
	public void reduceUndos() {
		undosStored--;

		currentUndo--;
		if (currentUndo < 0)
			currentUndo = MAX_UNDO - 1;
	}

	public boolean undoLeft() {
		if (undosStored > 0)
			return true;
		else
			return false;
	}
}
