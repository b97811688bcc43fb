package com.qualedex.tvsudoku;

/**
 * A cell position on the board, x the column and y the row.
 */
public class Coordinates {
	private int x;
	private int y;
	
	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public void clear() {
		x = 0;
		y = 0;
	}
}
