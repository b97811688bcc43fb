/*
 * Lays out, draws and navigates a level select screen of six panels, one per level. resize must
 * run before any drawing, touch or cursor call: it builds levelRect, which stays null until then,
 * sets the grid to 2 columns by 3 rows in portrait or 3 by 2 in landscape, and sizes every paint
 * from the first panel. draw renders the labels and big numbers, while drawBackground and
 * drawCursor are separate calls. cursorX and cursorY together with the current column count give
 * the selected level through getLevel, which drawCursor also uses to pick the panel to outline.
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

import com.qualedex.framework.Layouter;

/**
 * Class to manage the level select screen.
 *
 */
public class LevelSelectLayout {
	
	/**
	 * Panel bounds in level order, filled by resize; index i shows level i+1, as drawNumber and
	 * getLevel use it.
	 */
	public Rect [] levelRect;
	/**
	 * Panels inset by half the frame stroke so a stroke of framePaint's width stays inside each
	 * panel.
	 */
	private Rect [] innerRect;
	public static final int LEVEL_PER_SELECTSCREEN = 6;
	/**
	 * Sample label that resize shrinks the label font against, so labels fit 90% of a panel's
	 * width.
	 */
	private String LEVEL_SELECT_MEASURE_TEXT = "-Wahnsinn - 16x16-";
	
	private int textIndex;
	private String text;
	private int drawIndex;
	
	private Rect sourceRect;
	
    private Paint messageTextPaint;
    private Paint messageShaderPaint;
    private Paint.FontMetrics messageTextMetrics;

    private Paint numberTextPaint;
    private Paint numberShaderPaint;
    private Paint.FontMetrics numberTextMetrics;
    
    private Paint framePaint;
    
    private int lineHeight;
    private int innerTextYOffset;
    
    private int numberIndex;
    private String numberText;
    private int numberHeight;
    
    private Drawable background;
    private Drawable backgroundGreen;
    
	public int cursorX;
	public int cursorY;
	
	/**
	 * Grid columns and rows; maxX * maxY must equal LEVEL_PER_SELECTSCREEN, and resize resets both
	 * for the orientation.
	 */
	private int maxX = 3;
	private int maxY = 2;
	
	private Layouter layouter = new Layouter();
	
	private String upperText;
	
	/**
	 * Only drawables and paints are prepared here; levelRect is still null until resize runs.
	 */
	LevelSelectLayout(Context context) {
		background = context.getResources().getDrawable(R.drawable.boardgradientblue); 
		background.setDither(true);
		backgroundGreen = context.getResources().getDrawable(R.drawable.boardgradientgreen); 
		backgroundGreen.setDither(true);
		innerRect = new Rect[LEVEL_PER_SELECTSCREEN];
		createPaints();
	}

	/**
	 * Moves the cursor in the direction given by the parameters.
	 * @param dx Is 1 to move right, -1 to move left and 0 otherwise.
	 * @param dy Is 1 to move down, -1 to move up and 0 otherwise.
	 * @return true, if the cursor has moved.
	 */
    public boolean moveCursor(int dx, int dy) {
    	// Wraps around the edges; for example cursorX 2 with maxX 3 and dx 1 becomes 3 and then 0.
    	cursorX += dx;
    	cursorY += dy;
    	
    	if (cursorX<0) {
    		// Any negative value lands on the last column, whatever the size of the step.
    		cursorX = maxX-1;
    	} else if (cursorX>=maxX) {
    		cursorX -= maxX;
    	}
    	
    	if (cursorY<0) {
    		cursorY = maxY-1;
    	} else if (cursorY>=maxY) {
    		cursorY -= maxY;
    	}
    	
    	
    	// Reports movement even on a wrap, so callers cannot tell a blocked move from a real one.
    	return true;
    }
    
    /**
     * Returns the level selected by the cursor.
     * @return The selected level. Ranges from 1 to 6 inclusive.
     */
    public int getLevel() {
    	// Row-major numbering from 1: landscape (1,1) gives 1 + 1*3 + 1 = 5, portrait (1,2) gives
    	// 1 + 2*2 + 1 = 6.
    	return cursorX + cursorY*maxX + 1;
    }
    
	/**
	 * Processes the event when the user finger moves on the touch screen.
	 * @param x The x position of the finger.
	 * @param y The y position of the finger.
	 * @return The panel number 0-5 hit by the finger. -1 otherwise.
	 */
	public int panelTouched(int x, int y) {
		// Stays -1 when no panel contains the point.
		int hitRect = -1;
		
		for (int index=0; index<LEVEL_PER_SELECTSCREEN; index++) {
	    	// The first panel containing the point wins.
	    	if (levelRect[index].contains(x, y)) {
	    		hitRect = index;
	    		break;
	    	}
    	}
		
		return hitRect;
	}
	
	/**
	 * Recomputes the grid, panel rectangles, frame stroke, line metrics and text sizes for the
	 * current playfield; call it after every size or orientation change and before any drawing.
	 */
	public void resize(GraphicsConstants gc) {
    	int padding = 0;
    	
    	if (gc.portrait_mode) {
    		// The padding is 2.5% of the long side: a landscape playfield 800 wide gives a padding
    		// of 20.
    		padding = Math.round(gc.playfield.height()*0.025f);
    		maxX = 2;
    		maxY = 3;
    	} else {
    		padding = Math.round(gc.playfield.width()*0.025f);
    		maxX = 3;
    		maxY = 2;
    	}
		// Asks the layouter for LEVEL_PER_SELECTSCREEN rectangles inside the playfield minus the
		// padding on every side, also passing the padding as its last argument.
		levelRect = layouter.doLayout(gc.playfield.width()-2*padding, gc.playfield.height()-2*padding, 
				gc.playfield.left+padding, gc.playfield.top+padding, LEVEL_PER_SELECTSCREEN, padding);
		
    	// The frame stroke is 2.5% of a panel's height, so a panel 200 high gets a stroke of 5.
    	int strokeWidth = Math.round(levelRect[0].height()*0.025f);
    	framePaint.setStrokeWidth(strokeWidth);
    	
    	// calculate inner rect
		for (int index=0; index<LEVEL_PER_SELECTSCREEN; index++) {
			// The integer half-stroke inset is 5/2 = 2 for a stroke of 5.
			innerRect[index] = new Rect(levelRect[index].left+strokeWidth/2,levelRect[index].top+strokeWidth/2,levelRect[index].right-strokeWidth/2,levelRect[index].bottom-strokeWidth/2);
		}

    	// 80% of the panel height is split into five text lines below a 10% top offset; a height
    	// of 200 gives lineHeight 32, offset 20 and numberHeight 64.
    	lineHeight = Math.round((levelRect[0].height()*0.8f)/5.0f);
		innerTextYOffset = Math.round(levelRect[0].height()*0.1f);
    	numberHeight = 2*lineHeight;
    	
		float textSize;
		float availableLevelSelectSize = levelRect[0].width()*0.9f;
		
		textSize = lineHeight;
    	messageTextPaint.setTextSize(textSize);
		Log.i("TVSudoku", "LevelSelectRect: textSize="+String.valueOf(textSize));
		// shrink the text until the widest label fits into a panel
		while (messageTextPaint.measureText(LEVEL_SELECT_MEASURE_TEXT) > availableLevelSelectSize) {
			textSize = textSize - 0.5f;
	    	messageTextPaint.setTextSize(textSize);
		}
		
		// The white overlay must share the shadow's size so both copies line up.
		messageShaderPaint.setTextSize(textSize);
		
		numberTextPaint.setTextSize(2*lineHeight);
        numberShaderPaint.setTextSize(2*lineHeight);
		
    	// Metrics are read only after the final sizes are set, because every vertical centering in
    	// the draw methods uses them.
    	numberTextMetrics = numberTextPaint.getFontMetrics();
    	messageTextMetrics = messageTextPaint.getFontMetrics();
	}
	
	public void drawTexts(Canvas canvas, GraphicsConstants gc, Game game) {
    	for (textIndex=0; textIndex<LEVEL_PER_SELECTSCREEN; textIndex++) {
    		
    		// Panel 0 is 4x4, panels 1 to 3 are 9x9 and panels 4 and 5 are 16x16.
    		if (textIndex==0) {
    			upperText="4x4";
    		} else if (textIndex<4) {
    			upperText="9x9";
    		} else {
    			upperText="16x16";
    		}
    		
    		upperText = game.playfield.difficultyText(textIndex+1)+" - "+upperText;
    		
    		// Clears any shader so the overlay draws in the paint's plain white.
    		messageShaderPaint.setShader(null);
			// The baseline is line top + (lineHeight - (ascent + descent)) / 2; with lineHeight
			// 32, ascent -24 and descent 6 that gives 25, which centers the glyphs in the line.
			canvas.drawText(upperText, levelRect[textIndex].left+(levelRect[textIndex].width()-messageTextPaint.measureText(upperText))/2+gc.small_padding, levelRect[textIndex].top+innerTextYOffset+(lineHeight-(messageTextMetrics.ascent+messageTextMetrics.descent))/2+gc.small_padding, messageTextPaint);
    		canvas.drawText(upperText, levelRect[textIndex].left+(levelRect[textIndex].width()-messageTextPaint.measureText(upperText))/2, levelRect[textIndex].top+innerTextYOffset+(lineHeight-(messageTextMetrics.ascent+messageTextMetrics.descent))/2, messageShaderPaint);
			
			// Best time of this level
    		text = GameConstants.longTimeToString(game.highscore.getScore(textIndex, 0));
    		canvas.drawText(text, levelRect[textIndex].left+(levelRect[textIndex].width()-messageTextPaint.measureText(text))/2+gc.small_padding, levelRect[textIndex].top+innerTextYOffset+4*lineHeight+(lineHeight-(messageTextMetrics.ascent+messageTextMetrics.descent))/2+gc.small_padding, messageTextPaint);
    		canvas.drawText(text, levelRect[textIndex].left+(levelRect[textIndex].width()-messageTextPaint.measureText(text))/2, levelRect[textIndex].top+innerTextYOffset+4*lineHeight+(lineHeight-(messageTextMetrics.ascent+messageTextMetrics.descent))/2, messageShaderPaint);
    	}
	}
	
	/**
	 * Centers the level number, in a font two lines high, in each whole panel, drawing a black
	 * shadow first and then a copy using the graphics' current white text shader.
	 */
	public void drawNumber(Canvas canvas, GraphicsConstants gc, Game game) {
    	for (numberIndex=0; numberIndex<LEVEL_PER_SELECTSCREEN; numberIndex++) {
    		numberText = String.valueOf(numberIndex+1);
			canvas.drawText(numberText, levelRect[numberIndex].left+(levelRect[numberIndex].width()-numberTextPaint.measureText(numberText))/2+gc.small_padding, levelRect[numberIndex].top+(levelRect[numberIndex].height()-(numberTextMetrics.ascent+numberTextMetrics.descent))/2+gc.small_padding, numberTextPaint);
    		// Set on every pass so the current shader selected in gc is used for each panel.
    		numberShaderPaint.setShader(gc.textShaderWhite[gc.currentShader]);
    		canvas.drawText(numberText, levelRect[numberIndex].left+(levelRect[numberIndex].width()-numberTextPaint.measureText(numberText))/2, levelRect[numberIndex].top+(levelRect[numberIndex].height()-(numberTextMetrics.ascent+numberTextMetrics.descent))/2, numberShaderPaint);
    	}
	}
	
	/**
	 * Stretches the whole score display bitmap onto every panel; sourceRect is created once and
	 * reused on later frames.
	 */
	public void drawBackground(Canvas canvas, Game game) {
    	// Draw background
    	if (sourceRect==null) {
    		sourceRect = new Rect(); 
    	}
    	sourceRect.set(0,0,game.getGc().scoreDisplayBitmap.getWidth(),game.getGc().scoreDisplayBitmap.getHeight());
    	for (drawIndex=0; drawIndex<LEVEL_PER_SELECTSCREEN; drawIndex++) {
        	canvas.drawBitmap(game.getGc().scoreDisplayBitmap, sourceRect, levelRect[drawIndex], game.getGc().cPaint);
    	}
	}
	
	/**
	 * Centers the cart bitmap on panels 1, 3 and 5, which are levels 2, 4 and 6.
	 */
	private void drawCart(Canvas canvas, GraphicsConstants gc) {
    	canvas.drawBitmap(gc.levelCartBitmap, levelRect[1].left+(levelRect[1].width()-gc.levelCartBitmap.getWidth())/2, levelRect[1].top+(levelRect[1].height()-gc.levelCartBitmap.getHeight())/2, gc.cPaint);
    	canvas.drawBitmap(gc.levelCartBitmap, levelRect[3].left+(levelRect[3].width()-gc.levelCartBitmap.getWidth())/2, levelRect[3].top+(levelRect[3].height()-gc.levelCartBitmap.getHeight())/2, gc.cPaint);
    	canvas.drawBitmap(gc.levelCartBitmap, levelRect[5].left+(levelRect[5].width()-gc.levelCartBitmap.getWidth())/2, levelRect[5].top+(levelRect[5].height()-gc.levelCartBitmap.getHeight())/2, gc.cPaint);
	}
	
	/**
	 * Draws the level select screen.
	 * @param canvas The canvas to draw on.
	 * @param gc The graphics constants.
	 * @param game The game providing playfield and highscores.
	 */
    public void draw(Canvas canvas, GraphicsConstants gc, Game game) {
    	// Numbers are drawn after the labels, so they overlap on top.
    	drawTexts(canvas, gc, game);
    	drawNumber(canvas, gc, game);
    	// The carts appear only while the locked flag is set.
    	if (GameConstants.IS_LOCKED) {
    		drawCart(canvas, gc);
    	}
	}
	
	
	/**
	 * Black paints draw the shadows and white paints draw the overlays; text sizes and the frame
	 * stroke width are set later by resize.
	 */
	public void createPaints() {
		messageTextPaint = new Paint();
		messageTextPaint.setAntiAlias(true);
		messageTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		messageTextPaint.setColor(Color.BLACK);
		messageTextPaint.setTypeface(Typeface.SANS_SERIF);

		messageShaderPaint = new Paint();
		messageShaderPaint.setAntiAlias(true);
		messageShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		messageShaderPaint.setColor(Color.WHITE);
		messageShaderPaint.setTypeface(Typeface.SANS_SERIF);

		numberTextPaint = new Paint();
		numberTextPaint.setAntiAlias(true);
		numberTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		numberTextPaint.setColor(Color.BLACK);
		numberTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));

		numberShaderPaint = new Paint();
		numberShaderPaint.setAntiAlias(true);
		numberShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		numberShaderPaint.setColor(Color.WHITE);
		numberShaderPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
		
		framePaint = new Paint();
		framePaint.setAntiAlias(false);
		framePaint.setDither(true);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
	}
	
	/**
	 * createPaints must run again before resize or any draw call, since they all use these paints.
	 */
	public void releasePaints() {
		messageTextPaint = null;
		messageShaderPaint = null;
		numberTextPaint = null;
		numberShaderPaint = null;
		framePaint = null;
	}

	public void drawCursor(Canvas canvas, GraphicsConstants gc) {
		// Outlines the panel of the selected level, which is the level number minus 1.
		canvas.drawRect(levelRect[getLevel()-1], gc.highlightBorderPaint);
	}
}
