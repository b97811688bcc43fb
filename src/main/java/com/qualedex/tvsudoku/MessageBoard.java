/*
 * Draws a centered message box with a fixed number of text lines over a gradient background with a
 * white frame. generateScaledImages must run before drawBackground or draw, because it builds
 * messageRect, the line height and text size, and loads the background drawable. Callers fill
 * messageBoardText and may set titleLine; each line is drawn as a black shadow with a white copy
 * on top, and the title line's copy uses its own paint.
 */
package com.qualedex.tvsudoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * The class to create message box type screens. 
 *
 */
public class MessageBoard {

	/**
	 * Message screen color definition for blue background.
	 */
	public static final int MESSAGE_BOARD_COLOR_BLUE = 0;
	
	/**
	 * Message screen color definition for the green gradient background.
	 */
	public static final int MESSAGE_BOARD_COLOR_GREEN = 1;
	
	private static final float MESSAGE_BOARD_ASPECT_RATIO = 16.0f/9.0f;
	
	/**
	 * Sample sentence the text size is shrunk against until it fits 90% of the box width.
	 */
	public String MESSAGE_BOARD_MEASURE_TEXT = "The quick brown fox jumps over the lazy dog.";

    /**
     * The text contained in the message box.
     */
    public String [] messageBoardText;
    
    public Rect messageRect;
    public Rect innerMessageRect;
    
    private Paint.FontMetrics fontMetrics;
    
    public Paint messageFramePaint;
    public Paint messageTextPaint;
    public Paint messageShaderPaint;
    public Paint rainbowShaderPaint;
    public Paint.FontMetrics messageFontMetrics;
    
    private int messageBoardLines;
    private float messageBoardSize;
    private int backgroundColor = MESSAGE_BOARD_COLOR_BLUE;
    
    private Drawable background;
    
    private int lineHeight;
    private int textYOffset;
    private int drawIndex;
    
    /**
     * Index of the line drawn with rainbowShaderPaint; -1 means no line.
     */
    public int titleLine;
    
    /**
     * lines sets how many text slots exist and how the box height is divided; an unknown
     * background value falls back to blue when loading.
     */
    public MessageBoard(int lines, float size, int background) {
    	messageBoardLines = lines;
    	messageBoardSize = size;
    	backgroundColor = background;
    	messageBoardText = new String[messageBoardLines];
    	titleLine = -1;
    	createPaints();
    }
    
    /**
     * The frame is drawn on innerMessageRect so the stroke stays inside the gradient.
     */
    public void drawBackground(Canvas canvas, GraphicsConstants gc) {
		background.draw(canvas);
		canvas.drawRect(innerMessageRect, messageFramePaint);
	}

	
	/**
	 * Null lines are skipped but still take their slot, so the other lines keep their positions.
	 */
	public void draw(Canvas canvas, GraphicsConstants gc) {
		for (drawIndex=0; drawIndex<messageBoardLines; drawIndex++) {
			if (messageBoardText[drawIndex] != null) {
				// Line i's baseline is textYOffset + i*lineHeight, plus the centering term; the
				// shadow is offset by small_padding.
				canvas.drawText(messageBoardText[drawIndex], messageRect.left+(messageRect.width()-messageTextPaint.measureText(messageBoardText[drawIndex]))/2+gc.small_padding, textYOffset+drawIndex*lineHeight+(lineHeight-(messageFontMetrics.ascent+messageFontMetrics.descent))/2+gc.small_padding, messageTextPaint);
				if (drawIndex==titleLine) {
					canvas.drawText(messageBoardText[drawIndex], messageRect.left+(messageRect.width()-messageTextPaint.measureText(messageBoardText[drawIndex]))/2, textYOffset+drawIndex*lineHeight+(lineHeight-(messageFontMetrics.ascent+messageFontMetrics.descent))/2, rainbowShaderPaint);
				} else {
					canvas.drawText(messageBoardText[drawIndex], messageRect.left+(messageRect.width()-messageTextPaint.measureText(messageBoardText[drawIndex]))/2, textYOffset+drawIndex*lineHeight+(lineHeight-(messageFontMetrics.ascent+messageFontMetrics.descent))/2, messageShaderPaint);
				}
			}
		}
	}
	
	public void createPaints() {
		messageTextPaint = new Paint();
		messageTextPaint.setAntiAlias(true);
		messageTextPaint.setDither(true);
		messageTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		messageTextPaint.setColor(Color.BLACK);
		messageTextPaint.setTypeface(Typeface.SERIF);

		messageShaderPaint = new Paint();
		messageShaderPaint.setAntiAlias(true);
		messageShaderPaint.setDither(true);
		messageShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		messageShaderPaint.setColor(Color.WHITE);
		messageShaderPaint.setTypeface(Typeface.SERIF);

		rainbowShaderPaint = new Paint();
		rainbowShaderPaint.setAntiAlias(true);
		rainbowShaderPaint.setDither(true);
		rainbowShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		rainbowShaderPaint.setColor(Color.WHITE);
		rainbowShaderPaint.setTypeface(Typeface.SERIF);

		messageFramePaint = new Paint();
		messageFramePaint.setAntiAlias(false);
		messageFramePaint.setDither(true);
		messageFramePaint.setStyle(Paint.Style.STROKE);
		messageFramePaint.setColor(Color.WHITE);
	}
	
	/**
	 * createPaints must run again before generateScaledImages or draw.
	 */
	public void releasePaints() {
		messageTextPaint = null;
		messageShaderPaint = null;
		rainbowShaderPaint = null;
	}

	/**
	 * generateScaledImages loads the background again.
	 */
	public void releaseAll() {
		background = null;
	}

    /**
     * Calculates the layout and text sizes of this message screen and loads its background.
     * @param width Width for the message screen.
     * @param height Height for the message screen.
     * @param appContext Application context needed for the drawable classes.
     * @param gc GraphicsConstants class. 
     */
	public void generateScaledImages(int width, int height, Context appContext, GraphicsConstants gc) {
		int possibleWidth;
		int possibleHeight;
		
    	// Portrait takes 80% of the width by 40% of the height, landscape 60% by 60%; a 1280 by
    	// 720 landscape area gives a 768 by 432 box.
    	if (gc.portrait_mode) {
    		possibleWidth = Math.round(0.8f * width);
    		possibleHeight = Math.round(0.4f * height);
    	} else {
    		possibleWidth = Math.round(0.6f * width);
    		possibleHeight = Math.round(0.6f * height);
    	}
    	
    	// Centered: the 768 by 432 box starts at left 256 and top 144.
    	messageRect = new Rect((width-possibleWidth)/2, (height-possibleHeight)/2, possibleWidth+(width-possibleWidth)/2, possibleHeight+(height-possibleHeight)/2);
    	    	
    	// 90% of the box height is split among the lines below a 5% top margin; 432 with 6 lines
    	// gives lineHeight 65 and textYOffset 166.
    	lineHeight = Math.round(0.9f * messageRect.height() / messageBoardLines);
    	textYOffset = messageRect.top+Math.round(0.05f * messageRect.height());
		
		// Frame stroke of 2.5% of the height, 11 for 432, with an integer inset of 5.
		int edge = Math.round(messageRect.height()*0.025f);
		
		innerMessageRect = new Rect(messageRect.left+edge/2, messageRect.top+edge/2, messageRect.right-edge/2, messageRect.bottom-edge/2); 
		messageFramePaint.setStrokeWidth(edge);
    	 	
		float textSize;
		// Starts from one line's height minus twice small_padding, then shrinks by 0.5 until the
		// sample sentence fits.
		float availableSize = 0.9f * messageRect.height() / messageBoardLines - (2.0f * gc.small_padding);
		
		textSize = availableSize;
		messageTextPaint.setTextSize(textSize);
		Log.i("TVSudoku", "MessageBoard: textSize="+String.valueOf(textSize));
		// shrink the text until the measure text fits into the board
		while (messageTextPaint.measureText(MESSAGE_BOARD_MEASURE_TEXT) > 0.9f * messageRect.width()) {
			textSize = textSize - 0.5f;
			messageTextPaint.setTextSize(textSize);
		}
		
		messageShaderPaint.setTextSize(textSize);
		rainbowShaderPaint.setTextSize(textSize);
		
		// Metrics are read after the final size because draw centers every line with them.
		messageFontMetrics = messageTextPaint.getFontMetrics();
		
		if (backgroundColor == MESSAGE_BOARD_COLOR_BLUE) {
			background = appContext.getResources().getDrawable(R.drawable.boardgradientblue); 
		} else if (backgroundColor == MESSAGE_BOARD_COLOR_GREEN) {
			background = appContext.getResources().getDrawable(R.drawable.boardgradientgreen); 
		} else {
			background = appContext.getResources().getDrawable(R.drawable.boardgradientblue); 
		}
		// Bounds match messageRect so drawBackground fills exactly the box.
		background.setBounds(messageRect);
		background.setDither(true);
	}
	
}
