/*
 * Draws and runs the on-screen number pad, a square grid of 2x2, 3x3 or 4x4 buttons sized from
 * playfield.type, worked by touch or by a cursor moved with directional input. resize scales one
 * pair of up/down button bitmaps for each grid size and then calls actionDifficulty.
 * actionDifficulty lays out the centred pad and sets maxButton, maxX and maxY, which every
 * row-major index (x + y * maxX) depends on, so it must run before touch, cursor or draw calls. A
 * touch fills the playfield's current field, and both touches and selectNumber start a press
 * countdown that update runs down while redrawing the pressed buttons. For a preset current field
 * the pad shows that field's value instead of buttons, and handleTouch ignores touches.
 */
package com.qualedex.tvsudoku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

public class NumberPad {
	
	private Game app;
	/**
	 * Loop variable of handleTouch kept as a field; after a hit it holds the touched button's
	 * index.
	 */
	int touchIndex;
	private int updateIndex;
	private int maxX;
	private int maxY;
	/**
	 * Cursor column and row; the selected button's index is selectedFieldX + selectedFieldY *
	 * maxX.
	 */
	private int selectedFieldX;
	private int selectedFieldY;
	/**
	 * One rectangle per button in row-major order; only the first maxButton entries are laid out
	 * by actionDifficulty.
	 */
	public Rect buttonArea[];
	private GraphicsConstants gc;
	private Paint borderPaint;
	private Paint fieldPaint;
	private Paint textPaint;
	private Playfield playfield;
	/**
	 * Field the pad was last painted for; draw compares against it to skip repaints.
	 */
	private Field lastFieldPainted;
	/**
	 * Indexed 0 to 2 for grids of 2, 3 and 4 columns, matching playfield.type - 1 in drawButton.
	 */
	private Bitmap buttonUpBitmap[];
	private Bitmap buttonDownBitmap[];
	/**
	 * Per-button press countdown: 0 draws the button up, anything above 0 draws it down.
	 */
	private int pushCounter[];
	
	private Rect destRect;
	private Rect padArea;
	
	private String currentString;
	/**
	 * (type + 1) squared as set by actionDifficulty: 4, 9 or 16.
	 */
	private int maxButton;
	private int currentCount = 0;
	private String buttonString;
	
	
	NumberPad(Playfield pf, GraphicsConstants graphicsConstants, Game app, Rect area)
	{
		int r;
		
		playfield = pf;
		gc = graphicsConstants;
		this.app = app;
		buttonArea = new Rect[16];
		pushCounter = new int[16];
		for(r = 0; r < 16; r++)
		{
			buttonArea[r] = new Rect();
			pushCounter[r] = 0;
		}
		
		// padArea is the same Rect object as area, so actionDifficulty's padArea.set writes into
		// the caller's Rect; resize later replaces only destRect.
		destRect = area;
		padArea = destRect;
		
		buttonUpBitmap = new Bitmap[3];
		buttonDownBitmap = new Bitmap[3];
		
		createPaints();
	}
	
	public Bundle saveState()
	{
		Bundle map = new Bundle();
		
		map.putInt("selectedFieldX", selectedFieldX);
		map.putInt("selectedFieldY", selectedFieldY);
		
		return(map);
	}
	
	public void restoreState(Bundle map)
	{
		// Only the cursor position is saved, and a missing key falls back to 0.
		selectedFieldX = map.getInt("selectedFieldX", 0);
		selectedFieldY = map.getInt("selectedFieldY", 0);
	}
	
	public int getSelectedNumber()
	{
		// Row-major 0-based index, e.g. maxX 3, column 2, row 1 gives 5.
		return(selectedFieldX + selectedFieldY * maxX);
	}
	
	public void selectNumber(int number)
	{
		// Splits a 0-based button index into column and row for the grid size, e.g. 5 on 9 buttons
		// gives column 2, row 1; any size other than 9 or 16 is treated as 2 columns.
		switch(maxButton)
		{
			case 16: selectedFieldX = number % 4; selectedFieldY = (int)Math.floor(number / 4.0f); break;
			case 9: selectedFieldX = number % 3; selectedFieldY = (int)Math.floor(number / 3.0f); break;
			default: selectedFieldX = number % 2; selectedFieldY = (int)Math.floor(number / 2.0f); break;
		}
		
		GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
		push();
	}
	
	public void select()
	{
		switch(maxButton)
		{
			// Default cursor per grid size: the centre of 3x3, column 1 row 2 of 4x4, column 0 row
			// 1 of 2x2.
			case 9:	selectedFieldX = 1; selectedFieldY = 1; break;
			case 16: selectedFieldX = 1; selectedFieldY = 2; break;
			default: selectedFieldX = 0; selectedFieldY = 1; break;
		}
	}
	
	public void push()
	{
		// PUSH_DURATION is a countdown that update reduces by the elapsed game time; the button is drawn
		// pressed until it reaches 0.
		pushCounter[selectedFieldX + selectedFieldY * maxX] = GraphicsConstants.PUSH_DURATION;
	}
	
	public void toFirstLine()
	{
		selectedFieldY = 0;
	}
	
	/**
	 * Moves the cursor within the limits of the button pad, wrapping around at the sides.
	 * Moving down past the last row hands the focus over to the button pad.
	 * 
	 * @param x The number of fields to move the cursor horizontally.
	 * @param y The number of fields to move the cursor vertically.
	 * @return Always returns true.
	 */
	public boolean moveCursor(int x, int y)
	{
		// The exit check runs before the move and leaves the cursor where it was. Only downward
		// moves exit, while upward moves past row 0 wrap. Left columns go to PENCIL_IN and the
		// rest to CLEAR: with 4 columns that is 0-1 against 2-3, and with 3 columns maxX / 2 is 1,
		// so the extra clause adds column 1, giving 0-1 against 2.
		if(selectedFieldY + y >= maxY)
		{
			// Player attempts to exit - set active button accordingly
			
			if(selectedFieldX < maxX / 2 || (maxX == 3 && selectedFieldX < 2))
			{
				gc.buttonPad.selectedButton = ButtonPad.PENCIL_IN;
			}
			else
			{
				gc.buttonPad.selectedButton = ButtonPad.CLEAR;
			}

			GameConstants.selectedInterface = GameConstants.NUMBER_PAD_BUTTONS;
			
			return(true);
		}
		
		if(selectedFieldX < 0 || selectedFieldX >= maxX || selectedFieldY < 0 || selectedFieldY >= maxY)
		{
			// Player has wrong position values
			
			selectedFieldX = 0;
			selectedFieldY = 0;
			
			return(true);
		}
		
		selectedFieldX += x;
		selectedFieldY += y;
		
		// Wrapping adds or subtracts a single grid width, so a step is expected to be no larger
		// than maxX or maxY, e.g. x = -1 at column 0 of 3 gives column 2.
		if(selectedFieldX < 0)
		{
			selectedFieldX += maxX;
		}
		else if(selectedFieldX >= maxX)
		{
			selectedFieldX -= maxX;
		}
		
		if(selectedFieldY < 0)
		{
			selectedFieldY += maxY;
		}
		else if(selectedFieldY >= maxY)
		{
			selectedFieldY -= maxY;
		}
		
		return(true);
	}
	
	public boolean handleTouch(int x, int y)
	{
		// isPreSet is called on the current field directly, so a current field must exist when
		// touches arrive.
		if(playfield.getCurrentField().isPreSet() == true)
		{
			return(false);
		}
		
		// The first laid-out rectangle containing the point wins.
		for(touchIndex = 0; touchIndex < maxButton; touchIndex++)
		{
			if(buttonArea[touchIndex].contains(x, y))
			{
				selectedFieldX = touchIndex % maxX;
				selectedFieldY = touchIndex / maxX;
				
				// Passes the button's 0-based index, the same value getSelectedNumber gives for
				// the cursor.
				app.playfield.fillSelectedField(getSelectedNumber());
				push();
				
				// With pencil-in pressed, focus stays on the pad; otherwise it returns to the
				// playfield and, outside the tutorial, the solve check runs.
				if(!app.getGc().buttonPad.pencilInPressed())
				{
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
					
					if(GameConstants.gameStatus != GameConstants.IN_TUTORIAL)
					{
						// We don't do checks during the tutorial
						
						app.checkIfSolved();
					}
				}
				
				// The tutorial advances on every hit, in pencil mode or not.
				if(GameConstants.gameStatus == GameConstants.IN_TUTORIAL)
				{
					app.tutorial.next(app);
				}
				
				return(true);
			}
		}
		
		return(false);
	}
	
	public void resize(Context context, Rect area)
	{
		int smallestVal;
		int h;
		Bitmap tmpBitmap;
		
		destRect = area;

		for(h = 0; h < 3; h++)
		{
			// Reduces to width / (h + 2) in integer arithmetic, e.g. width 301 and h = 1 give 100
			// for the 3-column grid.
			smallestVal = destRect.width() / (h + 2) * (h + 2);
			smallestVal = smallestVal / (h + 2);
			
			tmpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_button_up, gc.bitmapOptions);
			buttonUpBitmap[h] = Bitmap.createScaledBitmap(tmpBitmap, smallestVal, smallestVal, true);
			// createScaledBitmap can return its source when no scaling is needed, so the source is
			// recycled only when a new bitmap was made.
			if(tmpBitmap != buttonUpBitmap[h])
			{
				tmpBitmap.recycle();
			}
			
			gc.plusPercent();
			
			tmpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_button_down, gc.bitmapOptions);
			buttonDownBitmap[h] = Bitmap.createScaledBitmap(tmpBitmap, smallestVal, smallestVal, true);
			if(tmpBitmap != buttonDownBitmap[h])
			{
				tmpBitmap.recycle();
			}
			
			gc.plusPercent();
		}
		
		// The layout depends on destRect, so it is rebuilt after every resize.
		actionDifficulty();
	}
	
	public void actionDifficulty()
	{
		int fieldSize;
		int buttonSize;
		int i;
		int j;
		int buttonNum;
		
		// fieldSize is the width rounded down to a multiple of the column count, and the pad is
		// centred in destRect; e.g. width 301 with type 2 gives fieldSize 300, 100-pixel buttons
		// and a left offset of 0.
		fieldSize = destRect.width() / (playfield.type + 1) * (playfield.type + 1);
		buttonSize = fieldSize / (playfield.type + 1);
		
		padArea.set(destRect.left + (destRect.width() - fieldSize) / 2, destRect.top + (destRect.height() - fieldSize) / 2, destRect.left + (destRect.width() - fieldSize) / 2 + fieldSize, destRect.top + (destRect.height() - fieldSize) / 2 + fieldSize);

		buttonNum = 0;
		
		for(i = 0; i <= playfield.type; i++)
		{
			for(j = 0; j <= playfield.type; j++)
			{
				buttonArea[buttonNum].set(padArea.left + j * buttonSize, padArea.top + i * buttonSize, padArea.left + (j + 1) * buttonSize, padArea.top + (i + 1) * buttonSize);
				buttonNum++;
			}
		}
		
		maxButton = buttonNum;
		
		// maxX and maxY change only for 4, 9 or 16 buttons; any other count keeps the previous
		// values.
		if(maxButton == 4)
		{
			maxX = 2;
			maxY = 2;
		}
		else if(maxButton == 9)
		{
			maxX = 3;
			maxY = 3;
		}
		else if(maxButton == 16)
		{
			maxX = 4;
			maxY = 4;
		}
	}
	
	public void createPaints()
	{
		borderPaint = new Paint();
		borderPaint.setAntiAlias(false);
		borderPaint.setDither(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		fieldPaint = new Paint();
		fieldPaint.setAntiAlias(false);
		fieldPaint.setDither(true);
		fieldPaint.setStyle(Paint.Style.FILL);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setStyle(Paint.Style.FILL);
	}
	
	public void destroy()
	{
		borderPaint = null;
		fieldPaint = null;
		textPaint = null;
		playfield = null;
		buttonArea = null;
		gc = null;
		app = null;
	}
	
	/**
	 * Draws the up or down bitmap from the countdown, then the label from intToFieldString: black
	 * when the current field has the value user-excluded, blue otherwise, and smaller while
	 * pressed. It finishes with an inner border.
	 */
	private void drawButton(Canvas canvas, int r)
	{
		if(pushCounter[r] == 0)
		{
			canvas.drawBitmap(buttonUpBitmap[playfield.type - 1], buttonArea[r].left, buttonArea[r].top, gc.cPaint);
		}
		else
		{
			canvas.drawBitmap(buttonDownBitmap[playfield.type - 1], buttonArea[r].left, buttonArea[r].top, gc.cPaint);
		}
		
		buttonString = GameConstants.intToFieldString(r);
		if(app.playfield.getCurrentField() != null && app.playfield.getCurrentField().isUserExcluded(r))
		{
			textPaint.setShader(gc.blackTextShader);
		}
		else
		{
			textPaint.setShader(gc.blueTextShader);
		}
		
		if(pushCounter[r] == 0)
		{
			// All buttons share one size, so button 0's height sets every label.
			textPaint.setTextSize(buttonArea[0].height() * 0.9f);
		}
		else
		{
			textPaint.setTextSize(buttonArea[0].height() * 0.8f);
		}
		
		// Ascent is negative, so halving height minus (ascent + descent) places the baseline where
		// the glyphs sit mid-button.
		canvas.drawText(buttonString, buttonArea[r].left + (buttonArea[r].width() - textPaint.measureText(buttonString)) / 2, buttonArea[r].top + (buttonArea[r].height() - (textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent)) / 2, textPaint);
		
		borderPaint.setColor(app.getResources().getColor(R.color.numberpad_border_inner));
		borderPaint.setStrokeWidth(gc.strokeMultiplier * 2);
		canvas.drawRect(buttonArea[r], borderPaint);
	}
	
	public void requestFullPaint()
	{
		lastFieldPainted = null;
	}
	
	public void draw(Canvas canvas, boolean dontCheck)
	{
		// Skips the repaint when the current field is unchanged unless dontCheck is set;
		// requestFullPaint clears lastFieldPainted so the next check fails for any non-null field.
		if(playfield.getCurrentField() == lastFieldPainted && !dontCheck)
		{
			return;
		}
		
		if(playfield.getCurrentField() == null || playfield.getCurrentField().isPreSet() == false)
		{
			fieldPaint.setColor(app.getResources().getColor(R.color.field_regular));
			canvas.drawRect(padArea, fieldPaint);

			textPaint.setTypeface(gc.FONT_MONO_BOLD);

			for(currentCount = 0; currentCount < (playfield.type + 1) * (playfield.type + 1); currentCount++)
			{
				drawButton(canvas, currentCount);
			}
		}
		else if(playfield.getCurrentField().isPreSet() == true)
		{
			fieldPaint.setColor(app.getResources().getColor(R.color.field_preset));
			canvas.drawRect(padArea, fieldPaint);

			// A preset field's value fills the whole pad in black at 90% of its height.
			currentString = playfield.getCurrentField().getFieldString();
			textPaint.setTypeface(gc.FONT_MONO_BOLD);
			textPaint.setTextSize(padArea.height() * 0.9f);
			textPaint.setShader(gc.blackTextShader);
			canvas.drawText(currentString, padArea.left + (padArea.width() - textPaint.measureText(currentString)) / 2, padArea.top + (padArea.height() - (textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent)) / 2, textPaint);
		}
		
		borderPaint.setColor(app.getResources().getColor(R.color.numberpad_border_outer));
		borderPaint.setStrokeWidth(gc.strokeMultiplier * 4);
		canvas.drawRect(padArea, borderPaint);
		
		lastFieldPainted = playfield.getCurrentField();
	}
	
	public void update(Canvas canvas, long gameTime)
	{
		// The clamp to 0 happens before the redraw, so the last update draws the button up, e.g.
		// 30 left with gameTime 50 becomes 0 and is drawn up.
		if(playfield.getCurrentField() == null || playfield.getCurrentField().isPreSet() == false)
		{
			// Only redraw buttons that are still shown as pushed
			
			for(updateIndex = 0; updateIndex < maxButton; updateIndex++)
			{
				if(pushCounter[updateIndex] > 0)
				{
					pushCounter[updateIndex] = pushCounter[updateIndex] - (int)gameTime;
					if(pushCounter[updateIndex] < 0)
					{
						pushCounter[updateIndex] = 0;
					}
					
					drawButton(canvas, updateIndex);
				}
			}
		}
	}
	
	public void drawCursor(Canvas canvas)
	{
		// Outlines the cursor's button only for a non-preset or absent field and only when its
		// index lies within 0 to maxButton - 1.
		if((playfield.getCurrentField() == null || playfield.getCurrentField().isPreSet() == false) && selectedFieldY * maxX + selectedFieldX >= 0 && selectedFieldY * maxX + selectedFieldX < maxButton)
		{
			canvas.drawRect(buttonArea[selectedFieldX + selectedFieldY * maxX], gc.highlightBorderPaint);
		}
	}
}
