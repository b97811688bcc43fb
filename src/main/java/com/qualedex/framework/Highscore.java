package com.qualedex.framework;

import android.os.Bundle;

import com.qualedex.tvsudoku.GameConstants;

/**
 * Per level the fastest times in milliseconds with the players' names, fastest first. An empty
 * row has the name "" and the time -1. Levels and rows are 0-based.
 */
public class Highscore {

	// one row in the file line: the name padded with spaces, then the time plus one
	private static final int ROW_DIGITS = GameConstants.MAX_HIGHSCORE_NAME_LENGTH + GameConstants.LONG_DIGITS;

	private int levels;
	private int entries;
	private String [][] names;
	private long [][] scores;

	public Highscore(int levels, int entries) {
		this.levels = levels;
		this.entries = entries;
		names = new String[levels][entries];
		scores = new long[levels][entries];
		reset();
	}

	public void reset() {
		for (int l=0; l<levels; l++) {
			for (int row=0; row<entries; row++) {
				names[l][row] = "";
				scores[l][row] = -1;
			}
		}
	}

	/**
	 * true if the table of the level has a free row or its slowest time is slower than time.
	 */
	public boolean isHighscore(int level, long time) {
		return (scores[level][entries-1] == -1) || (time < scores[level][entries-1]);
	}

	/**
	 * Ranks the time behind all times that are not slower and shifts the slower rows down.
	 * @return The 0-based row of the new entry, -1 if it did not make the table.
	 */
	public int storeScore(int level, long time, String name) {
		if (!isHighscore(level, time)) return -1;

		int row = 0;
		while ((scores[level][row] != -1) && (scores[level][row] <= time)) {
			row++;
		}
		for (int index=entries-1; index>row; index--) {
			names[level][index] = names[level][index-1];
			scores[level][index] = scores[level][index-1];
		}
		names[level][row] = name;
		scores[level][row] = time;
		return row;
	}

	public String getName(int level, int row) {
		return names[level][row];
	}

	public long getScore(int level, int row) {
		return scores[level][row];
	}

	public Bundle saveState() {
		Bundle map = new Bundle();
		map.putString("highscore", toString());
		return map;
	}

	public void restoreState(Bundle aBundle) {
		if (aBundle != null) {
			fromString(aBundle.getString("highscore"));
		}
	}

	/**
	 * One line: levels and entries (INT_DIGITS each), then for every level and row the name
	 * padded with spaces to MAX_HIGHSCORE_NAME_LENGTH and the time plus one (LONG_DIGITS), so an
	 * empty row's -1 is stored as 0 and stays readable by stringToLong.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(GameConstants.intToString(levels) + GameConstants.intToString(entries));
		for (int l=0; l<levels; l++) {
			for (int row=0; row<entries; row++) {
				String name = names[l][row];
				while (name.length() < GameConstants.MAX_HIGHSCORE_NAME_LENGTH) {
					name = name + " ";
				}
				s.append(name).append(GameConstants.longToString(scores[l][row] + 1));
			}
		}
		return s.toString();
	}

	/**
	 * Reads a line written by toString. A null or broken line leaves an empty table.
	 */
	public void fromString(String s) {
		reset();
		int offset = 2*GameConstants.INT_DIGITS;
		if ((s == null) || (s.length() != offset + levels*entries*ROW_DIGITS)
				|| (GameConstants.stringToInt(s, 0, -1) != levels)
				|| (GameConstants.stringToInt(s, GameConstants.INT_DIGITS, -1) != entries)) {
			return;
		}
		for (int l=0; l<levels; l++) {
			for (int row=0; row<entries; row++) {
				long time = GameConstants.stringToLong(s, offset + GameConstants.MAX_HIGHSCORE_NAME_LENGTH, -1) - 1;
				if (time < -1) {
					reset();
					return;
				}
				names[l][row] = s.substring(offset, offset + GameConstants.MAX_HIGHSCORE_NAME_LENGTH).trim();
				scores[l][row] = time;
				offset += ROW_DIGITS;
			}
		}
	}
}
