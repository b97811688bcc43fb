/*
 * Draws one line of text centred in a rectangle. createPaints must run before resize, which stores
 * the rectangle and sets the paint's size and shader, and both must precede draw. setText may
 * change the text without another resize.
 */
package com.qualedex.tvsudoku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Title {
	
	private Rect titleRect;
	public Paint titleTextPaint;
	private String text;
	
	private static final String MEASURE_TEXT = "----- Welcome to TVSudoku -----";
	
	Title()
	{
		titleRect = new Rect();
		
		text = "";
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public String getText()
	{
		return text;
	}

	public void createPaints(GraphicsConstants gc)
	{
		titleTextPaint = new Paint();
		titleTextPaint.setAntiAlias(true);
		titleTextPaint.setDither(true);
		titleTextPaint.setFilterBitmap(true);
		titleTextPaint.setTypeface(gc.FONT_BOLD);
	}
	
	public void releasePaints()
	{
		titleTextPaint = null;
	}
	
	public void resize(Rect rect, GraphicsConstants gc)
	{
		titleRect.set(rect);
		
		// The paint starts at 90% of the height; gc.calculateTextSize then gets 90% of both
		// dimensions and MEASURE_TEXT, not the current text.
		titleTextPaint.setTextSize(rect.height() * 0.9f);
		gc.calculateTextSize(rect.width() * 0.9f, rect.height() * 0.9f, titleTextPaint, MEASURE_TEXT);
		
		titleTextPaint.setShader(gc.textShaderWhite[0]);
	}
	
	public void draw(Canvas canvas)
	{
		// Centres horizontally by measured width and vertically through ascent + descent, ascent
		// being negative.
		canvas.drawText(text, titleRect.left + (titleRect.width() - titleTextPaint.measureText(text)) / 2, titleRect.top + (titleRect.height() - (titleTextPaint.getFontMetrics().ascent + titleTextPaint.getFontMetrics().descent)) / 2, titleTextPaint);
	}

}
