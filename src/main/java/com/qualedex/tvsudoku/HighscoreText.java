/*
 * Draws a highscore table inside a given rectangle: an underlined title, then one row per
 * highscore with the name at the left edge and the time at the right. The height is split into 11
 * equal line slots. One row, chosen by rainbowIndex, uses the public rainbowPaint, and updateDraw
 * repaints only that row.
 */
package com.qualedex.tvsudoku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

public class HighscoreText {

	private Game app;
	private TextPaint textPaint;
	public TextPaint rainbowPaint;
	private float lineHeight, lineOffset;
	private int row;

	private int timeXOffset;
	
	private int height;
	private int width;
	private int xOffset;
	private int yOffset;
	
	HighscoreText(Game app, GraphicsConstants gc, int width, int height, int xOffset, int yOffset) {

		
		// With height 440 each slot is 40 pixels and the text size 32.
		lineHeight =  height / 11.0f;
		
		float textHeight = lineHeight * 0.8f;
		
		textPaint =  new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textHeight);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(gc.FONT_MONOSPACE);
		
		rainbowPaint =  new TextPaint();
		rainbowPaint.setAntiAlias(true);
		rainbowPaint.setTextSize(textHeight);
		rainbowPaint.setColor(Color.WHITE);
		rainbowPaint.setTypeface(gc.FONT_MONOSPACE);
		
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		float offset = fontMetrics.ascent + fontMetrics.descent;
		
		
		// Ascent is negative, so with ascent -30 and descent 8 the sum is -22 and lineOffset is
		// (40 + 22) / 2 = 31, the baseline within a slot.
		lineOffset =  (lineHeight - offset) / 2.0f;
		
		float len = textPaint.measureText("99:99:99");
		// The time column starts where a "99:99:99" string would end flush with the right edge;
		// the monospace font keeps every time the same width.
		timeXOffset = Math.round(width - len);
		
		
		this.app = app;
		this.height = height;
		this.width = width;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}
	
	private void drawText(Canvas canvas, int level, Paint p) {

		// Reads the row field, so it must only run from the loops below that set it; row + 1
		// places the first entry one slot below the title, and the centering term is about zero
		// because lineHeight came from the same height.
		String name = app.highscore.getName(level, row);
		canvas.drawText(name, 
						xOffset, 						
						yOffset + ((height - (lineHeight * 11.0f)) / 2.0f) + lineOffset + (lineHeight * (row+1)), 						
						p);

		String score = GameConstants.longTimeToString(app.highscore.getScore(level, row));
		
		canvas.drawText(score, 
						xOffset + timeXOffset, 
						yOffset + ((height - (lineHeight * 11.0f)) / 2.0f) + lineOffset + (lineHeight * (row+1)), 
						p);
		
	}
	
	public void draw(Canvas canvas, int level, int rainbowIndex) {

		// The underline is switched on only for the title, since textPaint is shared with the
		// rows.
		textPaint.setUnderlineText(true);
		
		canvas.drawText(app.getRString(R.string.topTimes), 
						xOffset + ((width - textPaint.measureText(app.getRString(R.string.topTimes))) / 2.0f),
					    
						yOffset + ((height - (lineHeight * 11.0f)) / 2.0f) + lineOffset, 
						textPaint);
		
		textPaint.setUnderlineText(false);

		for (row=0;row<GameConstants.NUMBER_OF_HIGHSCORES;row++) {
			
			if (row != rainbowIndex) {
				drawText(canvas, level, textPaint);
			} else {
				drawText(canvas, level, rainbowPaint);
			}

		}
		
	}
	
	public void updateDraw(Canvas canvas, int level, int rainbowIndex) {

		// -1 means no highlighted row, so nothing is drawn.
		if (rainbowIndex == -1) return;
		
		textPaint.setUnderlineText(false);

		for (row=0;row<GameConstants.NUMBER_OF_HIGHSCORES;row++) {
			
			if (row == rainbowIndex) {
				drawText(canvas, level, rainbowPaint);
			}

		}
		
	}
}
