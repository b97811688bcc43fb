package com.qualedex.framework;

import android.graphics.Rect;

/**
 * Splits a box into a grid of equal panels.
 */
public class Layouter {

	/**
	 * Returns count panels row by row, with padding between them. The longer side of the box
	 * takes ceil(sqrt(count)) panels: six panels are 3 columns x 2 rows in a box wider than high,
	 * else 2 x 3.
	 */
	public Rect [] doLayout(int width, int height, int left, int top, int count, int padding) {
		int longSide = (int) Math.ceil(Math.sqrt(count));
		int shortSide = (count + longSide - 1) / longSide;
		int columns = (width > height) ? longSide : shortSide;
		int rows = (width > height) ? shortSide : longSide;

		int panelWidth = (width - (columns-1)*padding) / columns;
		int panelHeight = (height - (rows-1)*padding) / rows;

		Rect [] rects = new Rect[count];
		for (int index=0; index<count; index++) {
			int x = left + (index % columns)*(panelWidth + padding);
			int y = top + (index / columns)*(panelHeight + padding);
			rects[index] = new Rect(x, y, x + panelWidth, y + panelHeight);
		}
		return rects;
	}
}
