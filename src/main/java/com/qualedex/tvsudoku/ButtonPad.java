/*
 * Keeps the state of a sudoku game's on-screen buttons and draws them on a Canvas. moveCursor
 * turns a one-step dx/dy input into a new selected button, and hands off to moveCursorPortrait in
 * portrait mode. Either method can pass focus to another interface by writing
 * GameConstants.selectedInterface. push starts a countdown for the selected button or toggles
 * pencil-in, and update runs those countdowns down by the frame's elapsed time, redrawing each
 * pressed button until it is released. Which buttons appear depends on gc.portrait_mode and on
 * whether GameConstants.gameStatus is IN_AFTER_GAME, and gc.area gives each button's rectangle by
 * ID. generateScaledImages must run before any drawing, because it creates the bitmaps and paints
 * that the draw methods use.
 */
package com.qualedex.tvsudoku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

/**
 * This class represents the buttonpad on the bottom of the screen.<br/>
 */
public class ButtonPad {
	// Button-IDs
	static public final int SOLVE = 0;
	static public final int HELP = 1;
	static public final int RESET = 2;
	static public final int UNDO = 3;
	static public final int FIELD = 4;
	static public final int KEYPAD = 6;
	static public final int CLEAR = 8;
	/**
	 * MENU shares index 0 with SOLVE, so in portrait mode the same slot and area are drawn with
	 * the menu label instead of solve.
	 */
	static public final int MENU = 0;
	
	static public final int PENCIL_IN = 7;
	static public final int LOCK = 9;
	static public final int NEW_GAME = 10;
	static public final int LEVEL_SELECT = 11;
	static public final int MORE_GAMES = 12;
	
	private GraphicsConstants gc;
	// Small buttons
	public Bitmap smallButtonUp;
    public Bitmap smallButtonDown;
    public Bitmap smallYellowButtonDown;
    // Big buttons
	private Bitmap bigButtonUp;
    private Bitmap bigButtonDown;
	// Text on buttons
	private Paint textPaint;
	private Paint shaderPaint;
	/**
	 * Pressed buttons use this smaller size, 90% of textSize, so the label looks sunk in.
	 */
	private float smallTextSize;
	private float textSize;
	/**
	 * Refilled from the paint on every text draw, since ascent and descent change with the text
	 * size.
	 */
	private Paint.FontMetrics fontMetrics;
	/**
	 * The size search in generateScaledImages shrinks the font until this string fits the width of
	 * the RESET area.
	 */
	private final String MEASURE_TEXT = "-RESTART--";	// Used to calculate the text-size
	// Push-buttons
	private final int maxButton = 13;
	/**
	 * IDs below this value are treated as in-game and IDs from it up to 12 as after-game by update
	 * and adjustSelectedButton, so LOCK (9) counts as after-game there.
	 */
	private final int gameButtons = 9;
	/**
	 * Remaining press time per button, indexed by button ID; a value above zero means the button
	 * is drawn pressed.
	 */
	private int[] pushCounter;
	/**
	 * Pencil-in is a toggle rather than a timed press, so its state lives here instead of in
	 * pushCounter.
	 */
	private boolean pencilInPressed;
	/**
	 * ID under the cursor; it indexes pushCounter and gc.area, so it must lie between 0 and 12.
	 */
	public int selectedButton;
	/**
	 * Records whether the left column (SOLVE/RESET) or the right column (HELP/UNDO) was left when
	 * landscape navigation jumped onto LOCK, so leaving LOCK vertically returns to the same
	 * column.
	 */
	private boolean previousWasLeft;
	private int updateIndex;
	
	// ------------------------------------------------------------------
	// <CLASS METHODS>
	// ------------------------------------------------------------------
	
    public ButtonPad(GraphicsConstants graphicsConstants) {
    	// pushCounter starts all zero, so no button is drawn pressed; selectedButton defaults to
    	// 0, which is SOLVE/MENU.
    	this.gc = graphicsConstants;
    	pushCounter = new int[maxButton];
    	this.pencilInPressed = false;
    }

    /**
     * Reset pushstatus of buttons
     */
    public void reset() {
    	// Clears every running press countdown and turns pencil-in off; selectedButton and
    	// previousWasLeft keep their values.
    	for (int i=0; i<maxButton; i++) pushCounter[i] = 0;
    	this.pencilInPressed = false;
    }

    public boolean pencilInPressed() {
    	return pencilInPressed;
    }
    
    /**
     * Push currently selected button.
     */
    public void push() {
    	// Pencil-in flips its flag and is not timed; any other button gets a full PUSH_DURATION
    	// countdown that update consumes. An out-of-range selectedButton makes the array write
    	// throw.
    	if (selectedButton == ButtonPad.PENCIL_IN)
    		pencilInPressed = !pencilInPressed;
    	else
    		pushCounter[selectedButton] = GraphicsConstants.PUSH_DURATION;
    }
    
    /**
     * Select the button with ID buttonID.
     */
    public void selectButton(int buttonID) {
    	this.selectedButton = buttonID;
    }
    
    // Dependent on a solved game we have to adjust the selected button
    public void adjustSelectedButton() {
    	// After a solve, any in-game ID (below 9) moves the cursor to NEW_GAME; during a game, any
    	// ID of 9 or more, LOCK included, falls back to MENU.
    	if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
    		if (this.selectedButton < gameButtons) this.selectedButton = ButtonPad.NEW_GAME;
    	} else {
    		if (this.selectedButton >= gameButtons) this.selectedButton = ButtonPad.MENU;
    	}
    }
    
    /**
     * In the after-game pad, NEW_GAME and LEVEL_SELECT swap on a horizontal step. A vertical step
     * from either goes to LOCK, and from LOCK back to NEW_GAME. Any other selection snaps to
     * NEW_GAME. Both dx and dy are applied here, so a diagonal from NEW_GAME ends on LOCK.
     */
    public boolean moveCursorPortrait(Game game, int dx, int dy) {
    	if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
    		// With solved-game
    		if (this.selectedButton == ButtonPad.NEW_GAME) {
    			if (dx == 1 || dx == -1) this.selectedButton = ButtonPad.LEVEL_SELECT;
    			if (dy == 1 || dy == -1) this.selectedButton = ButtonPad.LOCK;
    		} else if (this.selectedButton == ButtonPad.LEVEL_SELECT) {
    			if (dx == 1 || dx == -1) this.selectedButton = ButtonPad.NEW_GAME;
    			if (dy == 1 || dy == -1) this.selectedButton = ButtonPad.LOCK;
    		} else if (this.selectedButton == ButtonPad.LOCK) {
    			if (dy == 1 || dy == -1) this.selectedButton = ButtonPad.NEW_GAME;
    		} else this.selectedButton = ButtonPad.NEW_GAME;
    	} else {
    		// Without solved-game
    		if (GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS) {
    			// In-game steps form an else-if chain, so only one of dx and dy is acted on, with
    			// dx first. Left from any button other than CLEAR or LOCK lands on MENU, and LOCK
    			// passes focus to the number pad on a horizontal step.
    			if (dx == -1) {
    				// To the left
					if (this.selectedButton == ButtonPad.CLEAR) this.selectedButton = ButtonPad.PENCIL_IN;
					else if (this.selectedButton == ButtonPad.LOCK) GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
					else this.selectedButton = ButtonPad.MENU;
    			} else if (dx == 1) {
    				// To the right
    				if (this.selectedButton == ButtonPad.PENCIL_IN) this.selectedButton = ButtonPad.CLEAR;
    				else if (this.selectedButton == ButtonPad.LOCK) GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
    				else if (this.selectedButton == ButtonPad.MENU) this.selectedButton = ButtonPad.PENCIL_IN;
    			} else if (dy == -1) {
    				// Up
    				if (this.selectedButton == ButtonPad.MENU) this.selectedButton = ButtonPad.LOCK;
    				else if (this.selectedButton == ButtonPad.LOCK) this.selectedButton = ButtonPad.MENU;
    				else GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
    			} else if (dy == 1) {
    				// Down
    				if (this.selectedButton == ButtonPad.MENU) this.selectedButton = ButtonPad.LOCK;
    				else if (this.selectedButton == ButtonPad.LOCK) this.selectedButton = ButtonPad.MENU;
    				else {
    					// Continue on the first line of the numberPad
    					game.numberPad.toFirstLine();
    					// Going down from the PENCIL_IN/CLEAR row moves the number pad to its
    					// first row before focus passes to it.
    					GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
    				}
    			}
    		} else {
    			// With focus outside the button row, MENU steps to CLEAR on the left and to
    			// PENCIL_IN on the right, LOCK steps horizontally to the number pad, and a
    			// vertical step toggles MENU and LOCK.
    			if (dx == -1) {
    				// To the left
    				if (this.selectedButton == ButtonPad.MENU) this.selectedButton = ButtonPad.CLEAR;
    				else if (this.selectedButton == ButtonPad.LOCK) GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
    			} else if (dx == 1) {
    				// To the right
    				if (this.selectedButton == ButtonPad.MENU) this.selectedButton = ButtonPad.PENCIL_IN;
    				else if (this.selectedButton == ButtonPad.LOCK) GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
    			} else if (dy != 0) {
    				// Up or down
    				if (this.selectedButton == ButtonPad.MENU) this.selectedButton = ButtonPad.LOCK;
    				else if (this.selectedButton == ButtonPad.LOCK) this.selectedButton = ButtonPad.MENU;
    			}
    		}
    	}
    	// Returns true whatever the step did.
    	return true;
    }
    
    /**
     * Moves the cursor from one button to another.
     */
    public boolean moveCursor(Game game, int dx, int dy) {
    	// Portrait mode has its own layout and navigation, handled entirely by moveCursorPortrait.
    	if (gc.portrait_mode) return moveCursorPortrait(game, dx, dy);
    	if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
    		// After a solve in landscape, a horizontal step jumps between MORE_GAMES and the
    		// NEW_GAME/LEVEL_SELECT/LOCK column, entering that column at LEVEL_SELECT.
    		if (dx == -1 || dx == 1) {
    			if (this.selectedButton == ButtonPad.NEW_GAME || this.selectedButton == ButtonPad.LEVEL_SELECT || this.selectedButton == ButtonPad.LOCK) this.selectedButton = ButtonPad.MORE_GAMES;
    			else this.selectedButton = ButtonPad.LEVEL_SELECT;
    		} else if (dy == -1) {
    			// Up cycles NEW_GAME to LEVEL_SELECT to LOCK and back to NEW_GAME, and down runs
    			// the same cycle backwards; with MORE_GAMES selected, a vertical step does
    			// nothing.
    			if (this.selectedButton == ButtonPad.NEW_GAME) this.selectedButton = ButtonPad.LEVEL_SELECT;
    			else if (this.selectedButton == ButtonPad.LEVEL_SELECT) this.selectedButton = ButtonPad.LOCK;
    			else if (this.selectedButton == ButtonPad.LOCK) this.selectedButton = ButtonPad.NEW_GAME;
    		} else if (dy == 1) {
    			if (this.selectedButton == ButtonPad.NEW_GAME) this.selectedButton = ButtonPad.LOCK;
    			else if (this.selectedButton == ButtonPad.LOCK) this.selectedButton = ButtonPad.LEVEL_SELECT;
    			else if (this.selectedButton == ButtonPad.LEVEL_SELECT) this.selectedButton = ButtonPad.NEW_GAME;
    		}
    	} else {
    		// On the PENCIL_IN/CLEAR pair, left from PENCIL_IN returns focus to the playfield and
    		// right from CLEAR plays the conflict sound as an edge signal. Up or down passes focus
    		// to the number pad.
    		if (GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS) {
    			if (dx == -1) {
    				if (this.selectedButton == ButtonPad.CLEAR) this.selectedButton = ButtonPad.PENCIL_IN;
    				else GameConstants.selectedInterface = GameConstants.PLAYFIELD;
    			} else if (dx == 1) {
    				if (this.selectedButton == ButtonPad.PENCIL_IN) this.selectedButton = ButtonPad.CLEAR;
    				else game.getSc().playSound[game.getSc().CONFLICT_SOUND] = true;
    			} else if (dy == -1) {
    				GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
    			} else if (dy == 1) {
    				// Continue on the first line of the numberPad
    				game.numberPad.toFirstLine();
    				GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
    			}
    		} else {
    			// Otherwise the cursor moves in a SOLVE/HELP over RESET/UNDO grid, with LOCK
    			// between the rows in navigation order. Horizontal steps stay within a row;
    			// stepping right past the right column or from LOCK goes to the playfield, and
    			// stepping left past the left column or from LOCK plays the conflict sound.
    			if (dx == -1) {
    				if (this.selectedButton == ButtonPad.UNDO) this.selectedButton = ButtonPad.RESET;
    				else if (this.selectedButton == ButtonPad.HELP) this.selectedButton = ButtonPad.SOLVE;
    				else game.getSc().playSound[game.getSc().CONFLICT_SOUND] = true;
    			} else if (dx == 1) {
    				if (this.selectedButton == ButtonPad.RESET) this.selectedButton = ButtonPad.UNDO;
    				else if (this.selectedButton == ButtonPad.SOLVE) this.selectedButton = ButtonPad.HELP;
    				else GameConstants.selectedInterface = GameConstants.PLAYFIELD;
    			} else if (dy == -1) {
    				// Example: from UNDO, up stores previousWasLeft false and selects LOCK, and up
    				// again selects HELP, keeping the right column. Up from the top row plays the
    				// conflict sound.
    				if (this.selectedButton == ButtonPad.RESET || this.selectedButton == ButtonPad.UNDO) {
    					// Change to LOCK-Button
    					previousWasLeft = (this.selectedButton == ButtonPad.RESET ? true : false);
    					this.selectedButton = ButtonPad.LOCK;
    				} else if (this.selectedButton == ButtonPad.LOCK) {
    					// Change back from LOCK
    					if (previousWasLeft) this.selectedButton = ButtonPad.SOLVE;
    					else this.selectedButton = ButtonPad.HELP;
    				} else game.getSc().playSound[game.getSc().CONFLICT_SOUND] = true;
    			} else if (dy == 1) {
    				// Down mirrors up: the top row steps to LOCK, LOCK steps to RESET or UNDO by
    				// the saved column, and down from the bottom row plays the conflict sound.
    				if (this.selectedButton == ButtonPad.SOLVE || this.selectedButton == ButtonPad.HELP) {
    					// Change to LOCK-Button
    					previousWasLeft = (this.selectedButton == ButtonPad.SOLVE ? true : false);
    					this.selectedButton = ButtonPad.LOCK;
    				} else if (this.selectedButton == ButtonPad.LOCK) {
    					// Change back from LOCK
    					if (previousWasLeft) this.selectedButton = ButtonPad.RESET;
    					else this.selectedButton = ButtonPad.UNDO;
    				} else game.getSc().playSound[game.getSc().CONFLICT_SOUND] = true;
    			}
    		}
    	}
    	return true;
    }

    /**
     * Centres the text in the button area. x splits the spare width evenly, and because ascent is
     * negative, subtracting ascent + descent from the height centres the glyph box. Example:
     * height 40, ascent -30 and descent 8 put the baseline 31 below the top. Both coordinates move
     * by shift.
     */
    private void innerDrawButtonText(Canvas canvas, int buttonID, String text, int shift, Paint paint) {
    	fontMetrics = paint.getFontMetrics();
		float x = gc.area[buttonID].left + (gc.area[buttonID].width() - paint.measureText(text)) / 2;
        float y = gc.area[buttonID].top + (gc.area[buttonID].height() - (fontMetrics.ascent + fontMetrics.descent)) / 2;
        canvas.drawText(text, Math.round(x) + shift, Math.round(y) + shift, paint);
    }
    
    /**
     * The black pass is offset by 2 pixels and drawn first, so the shaded text drawn over it
     * leaves only the offset edge visible as a shadow. Both paints must already carry the wanted
     * text size.
     */
    public void drawButtonText(Canvas canvas, int buttonID, String text) {
    	// Draw shadow
    	innerDrawButtonText(canvas, buttonID, text, 2, textPaint);
    	// Draw text
    	innerDrawButtonText(canvas, buttonID, text, 0, shaderPaint);
    }
    
    /**
     * Landscape shows every button. Portrait hides MORE_GAMES after a solve, and HELP, RESET and
     * UNDO during a game; slot 0 stays and is labelled MENU.
     */
    public boolean isValidButton(int id) {
    	if (!gc.portrait_mode) return true;
    	if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
    		if (id != ButtonPad.MORE_GAMES) return true;
    	} else {
    		if (id != ButtonPad.HELP && id != ButtonPad.RESET && id != ButtonPad.UNDO) return true;
    	}
    	return false;
    }
    
    /**
     * Draws one button in its current state with its label, and skips hidden buttons. After a
     * solve the big bitmaps are used, otherwise the small ones. The text size set here stays on
     * both paints, and drawBackground resets it before drawing.
     */
    public void drawButton(Canvas canvas, Game game, int id) {
    	if (!isValidButton(id)) return;
    	if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
    		if (pushCounter[id] > 0) {
    			canvas.drawBitmap(bigButtonDown, gc.area[id].left, gc.area[id].top, gc.cPaint);
    			textPaint.setTextSize(smallTextSize);
    			shaderPaint.setTextSize(smallTextSize);
    		} else {
    			canvas.drawBitmap(bigButtonUp, gc.area[id].left, gc.area[id].top, gc.cPaint);
    			textPaint.setTextSize(textSize);
    			shaderPaint.setTextSize(textSize);
    		}
    	} else {
    		// Normal game
    		if (pushCounter[id] > 0 || (id == PENCIL_IN && pencilInPressed) || (id == HELP && game.helpMode)) {
    			// Active modes use the yellow pressed image; a timed press of any other button
    			// uses the plain pressed image.
    			if (id == PENCIL_IN || (id == HELP && game.helpMode)) canvas.drawBitmap(smallYellowButtonDown, gc.area[id].left, gc.area[id].top, gc.cPaint);
    			else canvas.drawBitmap(smallButtonDown, gc.area[id].left, gc.area[id].top, gc.cPaint);
    			textPaint.setTextSize(smallTextSize);
    			shaderPaint.setTextSize(smallTextSize);
    		} else {
    			canvas.drawBitmap(smallButtonUp, gc.area[id].left, gc.area[id].top, gc.cPaint);
    			textPaint.setTextSize(textSize);
    			shaderPaint.setTextSize(textSize);
    		}
    	}
    	if (id == SOLVE) {
    		// Slot 0 reads menu in portrait and solve in landscape.
    		if (gc.portrait_mode) drawButtonText(canvas, SOLVE, game.getRString(R.string.menu));
    		else drawButtonText(canvas, SOLVE, game.getRString(R.string.solve));
    	} else if (id == HELP) {
    		drawButtonText(canvas, HELP, game.getRString(R.string.help));
    	} else if (id == RESET) {
    		drawButtonText(canvas, RESET, game.getRString(R.string.restart));
    	} else if (id == UNDO) {
    		drawButtonText(canvas, UNDO, game.getRString(R.string.undo));
    	} else if (id == PENCIL_IN) {
    		drawButtonText(canvas, PENCIL_IN, game.getRString(R.string.note));
    	} else if (id == CLEAR) {
    		drawButtonText(canvas, CLEAR, game.getRString(R.string.clear));
    	} else if (id == NEW_GAME) {
    		drawButtonText(canvas, NEW_GAME, game.getRString(R.string.newGame));
    	} else if (id == LEVEL_SELECT) {
    		drawButtonText(canvas, LEVEL_SELECT, game.getRString(R.string.levelSelectButton));
    	} else if (id == MORE_GAMES) {
    		drawButtonText(canvas, MORE_GAMES, game.getRString(R.string.moreGames));
    	}
    }
    
    /**
     * Draws every visible button released at full text size, following the same hiding rules as
     * isValidButton; pressed looks come from drawButton, which update calls.
     */
    public void drawBackground(Canvas canvas, Game game) {
    	// Text-size is the same for all buttons
    	textPaint.setTextSize(textSize);
    	shaderPaint.setTextSize(textSize);
    	
    	if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
	    	// Draw NEW GAME
	    	canvas.drawBitmap(bigButtonUp, gc.area[NEW_GAME].left, gc.area[NEW_GAME].top, gc.cPaint);
	        drawButtonText(canvas, NEW_GAME, game.getRString(R.string.newGame));
	    	// Draw LEVEL SELECT
	    	canvas.drawBitmap(bigButtonUp, gc.area[LEVEL_SELECT].left, gc.area[LEVEL_SELECT].top, gc.cPaint);
	        drawButtonText(canvas, LEVEL_SELECT, game.getRString(R.string.levelSelectButton));
	        // Draw MORE GAMES
	        if (!gc.portrait_mode) {
	        	// MORE_GAMES appears only in landscape.
	        	canvas.drawBitmap(bigButtonUp, gc.area[MORE_GAMES].left, gc.area[MORE_GAMES].top, gc.cPaint);
	        	drawButtonText(canvas, MORE_GAMES, game.getRString(R.string.moreGames));
	        }
    	} else {
    		// Normal game
        	if (!gc.portrait_mode) {
        		// Draw SOLVE
        		canvas.drawBitmap(smallButtonUp, gc.area[SOLVE].left, gc.area[SOLVE].top, gc.cPaint);
            	drawButtonText(canvas, SOLVE, game.getRString(R.string.solve));
            	// Draw HELP
            	canvas.drawBitmap(smallButtonUp, gc.area[HELP].left, gc.area[HELP].top, gc.cPaint);
            	drawButtonText(canvas, HELP, game.getRString(R.string.help));
            	// Draw RESET
            	canvas.drawBitmap(smallButtonUp, gc.area[RESET].left, gc.area[RESET].top, gc.cPaint);
            	drawButtonText(canvas, RESET, game.getRString(R.string.restart));
            	// Draw UNDO
            	canvas.drawBitmap(smallButtonUp, gc.area[UNDO].left, gc.area[UNDO].top, gc.cPaint);
            	drawButtonText(canvas, UNDO, game.getRString(R.string.undo));
        	} else {
        		// Draw MENU
        		canvas.drawBitmap(smallButtonUp, gc.area[MENU].left, gc.area[MENU].top, gc.cPaint);
        		drawButtonText(canvas, MENU, game.getRString(R.string.menu));
        	}
        	// Both modes
	        // Draw PENCIL IN
	        canvas.drawBitmap(smallButtonUp, gc.area[PENCIL_IN].left, gc.area[PENCIL_IN].top, gc.cPaint);
	        drawButtonText(canvas, PENCIL_IN, game.getRString(R.string.note));
	        // Draw CLEAR
	        canvas.drawBitmap(smallButtonUp, gc.area[CLEAR].left, gc.area[CLEAR].top, gc.cPaint);
	        drawButtonText(canvas, CLEAR, game.getRString(R.string.clear));
      	}
    }
    
    /**
     * Recycles and drops all five scaled bitmaps, so generateScaledImages must run again before
     * any button is drawn. The null checks let this run twice without error.
     */
    public void releaseScaledBitmaps() {
    	if (bigButtonUp != null) bigButtonUp.recycle();
		bigButtonUp = null;
		if (bigButtonDown != null) bigButtonDown.recycle();
		bigButtonDown = null;
		if (smallButtonUp != null) smallButtonUp.recycle();
		smallButtonUp = null;
		if (smallButtonDown != null) smallButtonDown.recycle();
		smallButtonDown = null;
		if (smallYellowButtonDown != null) smallYellowButtonDown.recycle();
		smallYellowButtonDown = null;
    }
    
    /**
     * Decodes each button image and scales it to its area. Big images take the NEW_GAME size and
     * small ones the RESET size, so all big buttons share one size and so do all small ones.
     * gc.plusPercent is called after each image, five times in all.
     */
    public void generateScaledImages(Context context) {
		Bitmap tempBitmap;
		// Create images for BUTTON-PAD
		tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.big_white_button_up, gc.bitmapOptions);
		bigButtonUp = Bitmap.createScaledBitmap(tempBitmap, gc.area[NEW_GAME].width(), gc.area[NEW_GAME].height(), true);
		// createScaledBitmap can return its source when the size already matches; recycling it
		// then would destroy the bitmap just stored.
		if (tempBitmap != bigButtonUp) tempBitmap.recycle();
		
		gc.plusPercent();
		tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.big_white_button_down, gc.bitmapOptions);
		bigButtonDown = Bitmap.createScaledBitmap(tempBitmap, gc.area[NEW_GAME].width(), gc.area[NEW_GAME].height(), true);
		if (tempBitmap != bigButtonDown) tempBitmap.recycle();
		
		gc.plusPercent();
		tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_white_button_up, gc.bitmapOptions);
		smallButtonUp = Bitmap.createScaledBitmap(tempBitmap, gc.area[RESET].width(), gc.area[RESET].height(), true);
		if (tempBitmap != smallButtonUp) tempBitmap.recycle();
		
		gc.plusPercent();
		tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_white_button_down, gc.bitmapOptions);
		smallButtonDown = Bitmap.createScaledBitmap(tempBitmap, gc.area[RESET].width(), gc.area[RESET].height(), true);
		if (tempBitmap != smallButtonDown) tempBitmap.recycle();
		
		gc.plusPercent();
		tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_yellow_button_down, gc.bitmapOptions);
		smallYellowButtonDown = Bitmap.createScaledBitmap(tempBitmap, gc.area[RESET].width(), gc.area[RESET].height(), true);
		if (tempBitmap != smallYellowButtonDown) tempBitmap.recycle();
		
		gc.plusPercent();
		// Text fields
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(gc.FONT_NORMAL);
        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setDither(true);
        shaderPaint.setFilterBitmap(true);
        shaderPaint.setShader(gc.blueTextShader);
        shaderPaint.setTypeface(gc.FONT_NORMAL);
        // Calculate text-size
        textSize = gc.area[SOLVE].height() * 0.80F;
        textPaint.setTextSize(textSize);
        Log.i("TVSudoku", "ButtonTextSize=" + String.valueOf(textSize));
        while (textPaint.measureText(MEASURE_TEXT) > gc.area[RESET].width()) {
        	textSize -= 0.5F;
        	textPaint.setTextSize(textSize);
        }
        // Only textPaint is measured; shaderPaint takes the final size, which is valid because
        // both use the same typeface.
        shaderPaint.setTextSize(textSize);
        smallTextSize = textSize * 0.90F;
    }
    
    /**
     * Advances the press animations by elapsedTime and redraws only the affected buttons. After a
     * solve only IDs 9 to 12 are handled, otherwise 0 to 8.
     */
    public void update(Canvas canvas, Game game, long elapsedTime) {
    	if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
    		for (updateIndex=gameButtons; updateIndex < maxButton; updateIndex++) {
    			if (pushCounter[updateIndex] > 0) {
	    			// The decrement comes before the draw, so the frame where a countdown reaches
	    			// zero repaints the button released.
	    			pushCounter[updateIndex] -= (int) elapsedTime;
	    			if (pushCounter[updateIndex] < 0) pushCounter[updateIndex] = 0;
					drawButton(canvas, game, updateIndex);
    			}
	    	}
    	} else {
    		for (updateIndex=0; updateIndex < gameButtons; updateIndex++) {
    			// PENCIL_IN is skipped because its pressed look comes from the toggle; it is
    			// redrawn below every frame while on, as HELP is in help mode.
    			if (pushCounter[updateIndex] > 0 && updateIndex != ButtonPad.PENCIL_IN) {
	    			pushCounter[updateIndex] -= (int) elapsedTime;
	    			if (pushCounter[updateIndex] < 0) pushCounter[updateIndex] = 0;
					drawButton(canvas, game, updateIndex);
    			}
	    	}
    		if (pencilInPressed) drawButton(canvas, game, ButtonPad.PENCIL_IN);
    		if (game.helpMode) drawButton(canvas, game, ButtonPad.HELP);
    	}
    }
    
    /**
     * Outlines the selected button's area; selectedButton must be a valid index into gc.area.
     */
    public void drawCursor(Canvas canvas) {
    	canvas.drawRect(gc.area[selectedButton], gc.highlightBorderPaint);
    }
    
    // ------------------------------------------------------------------
	// </CLASS METHODS>
	// ------------------------------------------------------------------
}
