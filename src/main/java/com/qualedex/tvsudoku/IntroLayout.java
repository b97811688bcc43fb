/*
 * Builds and draws the intro screen: a TV-set image framing a sudoku grid and a title logo, with a
 * sound toggle icon and a question-mark info icon beside it. generateScaledBitmaps must run before
 * any drawing. It decodes and scales six bitmaps for the current orientation, fixes tvRect and the
 * icon positions, and calls gfxConst.plusPercent after each bitmap. In landscape the icons sit in
 * the margins left and right of the TV; in portrait they sit below it. A horizontal cursor cycles
 * over sound, TV and info, and drawCursor outlines the matching rectangle.
 */
package com.qualedex.tvsudoku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class IntroLayout {
	public Paint tvPaint;
	/**
	 * These are null until generateScaledBitmaps runs and again after releaseScaledBitmaps; the
	 * draw methods dereference them without checks.
	 */
	Bitmap tvBitmap, gridBitmap, titleLogoBitmap, soundOnBitmap, soundOffBitmap, questionmarkBitmap;
	private Rect backgroundRect;
	/**
	 * tvRect is the TV image's on-screen box; sound and info are built from the icon positions and
	 * are the rectangles drawCursor outlines.
	 */
	public Rect tvRect, sound, info;
    /**
     * Fade length in milliseconds, matching the updateDurationMillis added to the elapsed
     * counters.
     */
    private float logoDuration = 500f;
    /**
     * Both counters are reset to zero in drawBackground and advanced together in
     * drawLogoAnimation.
     */
    private long logoTotalElapsed, logoTotalElapsed2;
    private int logoAlphaValue, nextDuration;
	public int soundX, soundY, questionmarkX, questionmarkY;
	IntroLayout() {}
    
    /**
     * Call before drawing, since drawLogoAnimation and logoBackgroundDraw use tvPaint. Bitmap
     * filtering keeps the scaled title logo smooth when it is drawn through this paint.
     */
    public void createPaints() {
        tvPaint = new Paint();
        tvPaint.setAntiAlias(false);
        tvPaint.setDither(false);
        tvPaint.setFilterBitmap(true);
        tvPaint.setStyle(Paint.Style.FILL);
        tvPaint.setColor(Color.BLACK);
    }

	private void generateBitmapsLandscape(Context context, GraphicsConstants gfxConst) {
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tv_set_transparent, gfxConst.bitmapOptions);
        // The aspect ratio is width over height, so the scaled height is width / factor. For
        // example, an 800x600 source with a 1280-wide game gives a 768x576 TV.
        float factor = (float) tempBitmap.getWidth() / tempBitmap.getHeight();
        tvBitmap = Bitmap.createScaledBitmap(tempBitmap, Math.round(0.6f * gfxConst.gameWidth), Math.round(0.6f * gfxConst.gameWidth / factor), true);
        // createScaledBitmap can return the source itself when no resize is needed, so recycling
        // it then would destroy the result; every decode below repeats this guard.
        if (tempBitmap != tvBitmap) {
            tempBitmap.recycle();
        }
        // The box is centred vertically and centred horizontally, then pushed right by 7% of the
        // TV width. The half margin is integer-divided before the float shift. With 1280x720 and a
        // 768x576 TV: left = 256 + 53.76 → 310, top = 72.
        tvRect = new Rect(Math.round((gfxConst.gameWidth - tvBitmap.getWidth()) / 2 + 0.07f * tvBitmap.getWidth()), (gfxConst.gameHeight - tvBitmap.getHeight()) / 2, Math.round((gfxConst.gameWidth - tvBitmap.getWidth()) / 2 + 0.07f * tvBitmap.getWidth()) + tvBitmap.getWidth(), (gfxConst.gameHeight - tvBitmap.getHeight()) / 2 + tvBitmap.getHeight());
        gfxConst.plusPercent();
        
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sudoku_title, gfxConst.bitmapOptions);
        // The title is 60% of the TV width with its aspect kept, so it fits inside the TV screen
        // area.
        titleLogoBitmap = Bitmap.createScaledBitmap(tempBitmap, Math.round(0.6f * tvBitmap.getWidth()), Math.round(0.6f * tvBitmap.getWidth() * tempBitmap.getHeight() / tempBitmap.getWidth()), true);
        if (tempBitmap != titleLogoBitmap) {
            tempBitmap.recycle();
        }
        gfxConst.plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sudoku_field, gfxConst.bitmapOptions);
        // The grid is sized by height, at 60% of the TV height, and its width follows the source
        // aspect.
        gridBitmap = Bitmap.createScaledBitmap(tempBitmap, Math.round(0.6f * tvBitmap.getHeight() * tempBitmap.getWidth() / tempBitmap.getHeight()), Math.round(0.6f * tvBitmap.getHeight()), true);
        if (tempBitmap != gridBitmap) {
            tempBitmap.recycle();
        }
        gfxConst.plusPercent();
        
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.questionmark, gfxConst.bitmapOptions);
        // Icon width is 10% of the total space left and right of the TV; with 1280 and 768 that is
        // 51 px, and the height follows the question mark's aspect.
        int iconWidth = Math.round(0.1f * (gfxConst.gameWidth - tvBitmap.getWidth()));
        int iconHeight = Math.round((float) iconWidth * tempBitmap.getHeight() / tempBitmap.getWidth());
		questionmarkBitmap = Bitmap.createScaledBitmap(tempBitmap, iconWidth, iconHeight, true);
		if (tempBitmap != questionmarkBitmap) {
            tempBitmap.recycle();
        }
		gfxConst.plusPercent();

		// sound icons are square, sized to the question mark's height
		tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound_on, gfxConst.bitmapOptions);
		soundOnBitmap = Bitmap.createScaledBitmap(tempBitmap, iconHeight, iconHeight, true);
		if (tempBitmap != soundOnBitmap) {
            tempBitmap.recycle();
        }
		gfxConst.plusPercent();

		tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound_off, gfxConst.bitmapOptions);
		soundOffBitmap = Bitmap.createScaledBitmap(tempBitmap, iconHeight, iconHeight, true);
		if (tempBitmap != soundOffBitmap) {
            tempBitmap.recycle();
        }
		gfxConst.plusPercent();

		// This centres the square sound icon in the left margin, using the question mark's height
		// as its width. With a 256 px margin and a 51 px icon, soundX = 102.
		soundX = ((gfxConst.gameWidth - tvBitmap.getWidth()) / 2 - questionmarkBitmap.getHeight()) / 2;
		soundY = (gfxConst.gameHeight - questionmarkBitmap.getHeight()) / 2;

		// This centres the question mark in the right margin, measured from the unshifted TV
		// position (margin + TV width), not from tvRect.
		questionmarkX = (gfxConst.gameWidth - tvBitmap.getWidth()) / 2 + tvBitmap.getWidth() + ((gfxConst.gameWidth - tvBitmap.getWidth()) / 2 - questionmarkBitmap.getWidth()) / 2;
		questionmarkY = soundY;
	}

	private void generateBitmapsPortrait(Context context, GraphicsConstants gfxConst) {
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tv_set_transparent, gfxConst.bitmapOptions);
        float factor = (float) tempBitmap.getWidth() / tempBitmap.getHeight();
        // Portrait gives the TV 75% of the game width instead of 60%.
        tvBitmap = Bitmap.createScaledBitmap(tempBitmap, Math.round(0.75f * gfxConst.gameWidth), Math.round(0.75f * gfxConst.gameWidth / factor), true);
        if (tempBitmap != tvBitmap) {
            tempBitmap.recycle();
        }
        // There is no horizontal shift here. The TV is centred across the width and vertically
        // within the top two thirds of the screen, leaving the bottom third for the icons.
        tvRect = new Rect(Math.round((gfxConst.gameWidth - tvBitmap.getWidth()) / 2.0f), Math.round((gfxConst.gameHeight * 2.0f / 3.0f - tvBitmap.getHeight()) / 2.0f), Math.round((gfxConst.gameWidth - tvBitmap.getWidth()) / 2.0f) + tvBitmap.getWidth(), Math.round((gfxConst.gameHeight * 2.0f / 3.0f - tvBitmap.getHeight()) / 2f) + tvBitmap.getHeight());
        gfxConst.plusPercent();

        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sudoku_title, gfxConst.bitmapOptions);
        titleLogoBitmap = Bitmap.createScaledBitmap(tempBitmap, Math.round(0.6f * tvBitmap.getWidth()), Math.round(0.6f * tvBitmap.getWidth() * tempBitmap.getHeight() / tempBitmap.getWidth()), true);
        if (tempBitmap != titleLogoBitmap) {
            tempBitmap.recycle();
        }
        gfxConst.plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sudoku_field, gfxConst.bitmapOptions);
        gridBitmap = Bitmap.createScaledBitmap(tempBitmap, Math.round(0.6f * tvBitmap.getHeight() * tempBitmap.getWidth() / tempBitmap.getHeight()), Math.round(0.6f * tvBitmap.getHeight()), true);
        if (tempBitmap != gridBitmap) {
            tempBitmap.recycle();
        }
        gfxConst.plusPercent();

        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.questionmark, gfxConst.bitmapOptions);
        // Portrait sizes icons from the screen height (10%) and derives the width from the
        // question mark's aspect.
        int iconHeight = Math.round(0.1f * gfxConst.gameHeight);
        int iconWidth = Math.round((float) iconHeight * tempBitmap.getWidth() / tempBitmap.getHeight());
		questionmarkBitmap = Bitmap.createScaledBitmap(tempBitmap, iconWidth, iconHeight, true);
		if (tempBitmap != questionmarkBitmap) {
        	tempBitmap.recycle();
        }
		gfxConst.plusPercent();

		// sound icons are square, sized to the question mark's height
		tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound_on, gfxConst.bitmapOptions);
		soundOnBitmap = Bitmap.createScaledBitmap(tempBitmap, iconHeight, iconHeight, true);
		if (tempBitmap != soundOnBitmap) {
        	tempBitmap.recycle();
        }
		gfxConst.plusPercent();

		tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound_off, gfxConst.bitmapOptions);
		soundOffBitmap = Bitmap.createScaledBitmap(tempBitmap, iconHeight, iconHeight, true);
		if (tempBitmap != soundOffBitmap) {
        	tempBitmap.recycle();
        }
		gfxConst.plusPercent();

		// The icons are aligned to the TV's left and right edges and centred vertically in the
		// space between tvRect.bottom and the screen bottom.
		soundX = tvRect.left;
		soundY = tvRect.bottom + (gfxConst.gameHeight - tvRect.bottom - questionmarkBitmap.getHeight()) / 2;

		questionmarkX = tvRect.right - questionmarkBitmap.getWidth();
		questionmarkY = soundY;
	}

	/**
	 * The sound and info rectangles are built only after the orientation branch, because they read
	 * the positions and icon bitmaps that branch sets.
	 */
	public void generateScaledBitmaps(Context context, GraphicsConstants gfxConst) {
    	if (gfxConst.portrait_mode) {
    		generateBitmapsPortrait(context, gfxConst);
    	} else {
    		generateBitmapsLandscape(context, gfxConst);
    	}
    	
		sound = new Rect(soundX , soundY, soundX + soundOnBitmap.getWidth() , soundY + soundOnBitmap.getHeight());
		info = new Rect(questionmarkX , questionmarkY, questionmarkX + questionmarkBitmap.getWidth() , questionmarkY + questionmarkBitmap.getHeight());
	}
	
	/**
	 * Each bitmap is recycled only if present and then nulled, so a second call does nothing;
	 * generateScaledBitmaps must run again before anything is drawn.
	 */
	public void releaseScaledBitmaps() {
        if (tvBitmap != null) {
            tvBitmap.recycle();
        }
        tvBitmap = null;
        if (titleLogoBitmap != null) {
            titleLogoBitmap.recycle();
        }
		titleLogoBitmap = null;
        if (soundOnBitmap != null) {
            soundOnBitmap.recycle();
        }
		soundOnBitmap = null;
        if (soundOffBitmap != null) {
            soundOffBitmap.recycle();
        }
		soundOffBitmap = null;
        if (gridBitmap != null) {
            gridBitmap.recycle();
        }
        gridBitmap = null;
        if (questionmarkBitmap != null) {
            questionmarkBitmap.recycle();
        }
        questionmarkBitmap = null;
	}
	
	/**
	 * Each frame draws the grid, then a black rectangle over tvRect whose alpha falls from 255 to
	 * 0 over logoDuration, revealing the grid, then the TV frame. The title's alpha is computed
	 * from the second counter shifted by one logoDuration, so it rises from 0 at 500 ms to 255 at
	 * 1000 ms.
	 */
	private void drawLogoAnimation(Canvas canvas, long updateDurationMillis, GraphicsConstants gfxConst) {
		logoTotalElapsed += updateDurationMillis;
		canvas.drawBitmap(gridBitmap, (gfxConst.gameWidth - gridBitmap.getWidth()) / 2 , (gfxConst.gameHeight - gridBitmap.getHeight()) / 2, gfxConst.cPaint);
		// The float division keeps fractions: 250 ms elapsed gives round(0.5 × 255) = 128, so the
		// cover rectangle is drawn at alpha 127.
		logoAlphaValue = Math.round((logoTotalElapsed / logoDuration) * 255);
		if (logoAlphaValue > 255)
			logoAlphaValue = 255;
		tvPaint.setAlpha(255 - logoAlphaValue);
        canvas.drawRect(tvRect, tvPaint);
		canvas.drawBitmap(tvBitmap, (gfxConst.gameWidth - tvBitmap.getWidth()) / 2 + 0.07f * tvBitmap.getWidth(), (gfxConst.gameHeight - tvBitmap.getHeight()) / 2, gfxConst.cPaint);
		logoTotalElapsed2 += updateDurationMillis;
		logoAlphaValue = Math.round(((logoTotalElapsed2 - logoDuration) / logoDuration) * 255);
		if (logoAlphaValue > 255)
			logoAlphaValue = 255;
        tvPaint.setAlpha(logoAlphaValue);
        canvas.drawBitmap(titleLogoBitmap, (gfxConst.gameWidth - titleLogoBitmap.getWidth()) / 2, (gfxConst.gameHeight - titleLogoBitmap.getHeight()) / 2, tvPaint);
	}
	
	/**
	 * Draws the finished logo frame with grid, TV and title all vertically centred in tvRect. In
	 * both orientations the grid and title are offset 7% of the TV width to the left of the TV,
	 * matching the TV image's screen area. The title goes through tvPaint, so it picks up whatever
	 * alpha that paint last had.
	 */
	public void logoBackgroundDraw(Canvas canvas, GraphicsConstants gfxConst) {
    	if (gfxConst.portrait_mode) {
    		canvas.drawBitmap(gridBitmap, (gfxConst.gameWidth - gridBitmap.getWidth()) / 2 - 0.07f * tvBitmap.getWidth(), tvRect.top + (tvRect.height() - gridBitmap.getHeight()) / 2, gfxConst.cPaint);
    		canvas.drawBitmap(tvBitmap, (gfxConst.gameWidth - tvBitmap.getWidth()) / 2, tvRect.top + (tvRect.height() - tvBitmap.getHeight()) / 2, gfxConst.cPaint);
    		canvas.drawBitmap(titleLogoBitmap, (gfxConst.gameWidth - titleLogoBitmap.getWidth()) / 2 - 0.07f * tvBitmap.getWidth(), tvRect.top + (tvRect.height() - titleLogoBitmap.getHeight()) / 2, tvPaint);
    	} else {
    		canvas.drawBitmap(gridBitmap, (gfxConst.gameWidth - gridBitmap.getWidth()) / 2 , tvRect.top + (tvRect.height() - gridBitmap.getHeight()) / 2, gfxConst.cPaint);
    		canvas.drawBitmap(tvBitmap, (gfxConst.gameWidth - tvBitmap.getWidth()) / 2 + 0.07f * tvBitmap.getWidth(), tvRect.top + (tvRect.height() - tvBitmap.getHeight()) / 2, gfxConst.cPaint);
    		canvas.drawBitmap(titleLogoBitmap, (gfxConst.gameWidth - titleLogoBitmap.getWidth()) / 2, tvRect.top + (tvRect.height() - titleLogoBitmap.getHeight()) / 2, tvPaint);
    	}
	}
	
	/**
	 * Only the sound icon is drawn here, chosen by GameConstants.playSFX, so toggling that flag
	 * changes the icon on the next frame.
	 */
	public void draw(Canvas canvas, long updateDurationMillis, GraphicsConstants gfxConst) {
		if (GameConstants.playSFX)
			canvas.drawBitmap(soundOnBitmap, soundX, soundY, gfxConst.cPaint);
		else
			canvas.drawBitmap(soundOffBitmap, soundX, soundY, gfxConst.cPaint);
	}
	
    /**
     * The rectangle is allocated once and then resized to the actual canvas on every call. This
     * also sets the shared basicTextPaint to white as a side effect, resets the logo animation
     * counters and draws the info icon.
     */
    public void drawBackground(Canvas canvas, GraphicsConstants gfxConst) {
		if (backgroundRect == null) {
			backgroundRect = new Rect(0, 0, gfxConst.gameWidth, gfxConst.gameHeight);
		}
		backgroundRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
		gfxConst.basicTextPaint.setColor(Color.WHITE);
		canvas.drawRect(backgroundRect, gfxConst.basicTextPaint);
		
		logoTotalElapsed = 0;
		logoTotalElapsed2 = 0;
		nextDuration = Math.round(logoDuration);
        
		canvas.drawBitmap(questionmarkBitmap, questionmarkX, questionmarkY, gfxConst.cPaint);
	}
	
	// cursor wraps around between sound (0), TV (1) and info (2)
	public boolean moveCursor(int horizontal, int vertical) {
		// Vertical input is ignored and false is returned, so callers can tell whether the cursor
		// moved. Wrapping resets to the far end rather than taking a modulo: from 0, a move of -1
		// gives 2, and from 1, a move of +3 gives 4, which becomes 0.
		if (horizontal != 0) {
			cursorPos += horizontal;
			if (cursorPos < 0)
				cursorPos = 2;
			else if (cursorPos > 2)
				cursorPos = 0;
			return true;
		}
		return false;
	}
	
	public int getCursorPos() {
		return cursorPos;
	}
	
	/**
	 * The cursor starts on the TV (1).
	 */
	private int cursorPos = 1;
	
	/**
	 * Each cursor value draws a border around its own rectangle, and moveCursor keeps the value
	 * within 0–2.
	 */
	public void drawCursor(Canvas canvas, GraphicsConstants gfxConst) {
		if (cursorPos == 0)
			canvas.drawRect(sound, gfxConst.highlightBorderPaint);
		else if (cursorPos == 1) {
			canvas.drawRect(tvRect, gfxConst.highlightBorderPaint);
		} else if (cursorPos == 2)
			canvas.drawRect(info, gfxConst.highlightBorderPaint);
	}
}
