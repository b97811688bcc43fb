/*
 * Renders the game's screens onto an Android Canvas, choosing the screen by a status code. Each
 * screen paints its static parts into a shared buffer bitmap only when needsFullPaint reports a
 * status change or a pending request. It then copies that buffer to the canvas and draws the
 * animated parts, cursors and text on top. Incremental playfield and number-pad changes go into
 * the buffer, so they persist between frames. performGameStatusSpecificAction advances the intro
 * stars before calling the inherited lockCanvasAndDraw. requestFullPaint and lastPaintedStatus
 * carry state from one frame to the next.
 */
package com.qualedex.tvsudoku;

import android.graphics.Canvas;
import android.util.Log;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGraphicsConstants;
import com.qualedex.gameWithAds.BaseGameThreadWithAds;

class GameThread extends BaseGameThreadWithAds
{
	/**
	 * Loop counter for the after-game star loop in drawPlayfield, kept apart from actionStarIndex
	 * so the two star loops never share one counter.
	 */
	private int drawStarIndex;
	private int actionStarIndex;
	/**
	 * Set to true to force the next frame to repaint the buffer's background; needsFullPaint
	 * clears it after reading it, so each request is honoured once.
	 */
	public boolean requestFullPaint = false;
	
	
	public GameThread(App app, Storage storage, String logName, boolean showLog)
	{
		super(app, storage, logName, showLog);
	}
	
	/**
	 * These accessors narrow the base-class results by casting, so they throw ClassCastException
	 * if the base holds other types.
	 */
	public GameView getGameView()
	{
		return (GameView)super.getGameView();
	}

	public Game getApp()
	{
		return (Game) super.getApp();
	}
	
	public GraphicsConstants getGc()
	{
		return (GraphicsConstants)super.getGc();
	}
	
	public void init(App ga, BaseGraphicsConstants bgc)
	{
		//Initialize GameThread
		super.init(ga, bgc);

	}
	
	/**
	 * Centres the text on the canvas. The x position is (canvas width minus text width) / 2, and
	 * the baseline is (height minus (ascent plus descent)) / 2, where ascent is negative. For
	 * example, height 100, ascent -30 and descent 10 give a baseline at 60. The shared
	 * basicTextPaint keeps the new colour and size afterwards.
	 */
	private void drawText(Canvas c, String drawText)
    {
    	getGc().basicTextPaint.setColor(0xFF0000FF);
    	getGc().basicTextPaint.setTextSize(getGc().headingTextSize);
    	getGc().basicTextFontMetrics = getGc().basicTextPaint.getFontMetrics();
    	c.drawText(drawText, (c.getWidth() - getGc().basicTextPaint.measureText(drawText))/2, (c.getHeight() - (getGc().basicTextFontMetrics.ascent + getGc().basicTextFontMetrics.descent))/2, getGc().basicTextPaint);
    }
	
	/**
	 * Paints into whichever canvas is passed; drawPlayfield passes the buffer canvas, so this runs
	 * only on a full repaint.
	 */
	private void drawLevelSelectBackground(Canvas c)
	{
		//Level Select screen
		
		//Draw Background
		c.drawBitmap(getGc().playfieldBackground, getGc().playfield.left, getGc().playfield.top, getGc().cPaint);
		c.drawBitmap(getGc().titleBackground, getGc().title.left, getGc().title.top, getGc().cPaint);
		
		getGc().levelSelectLayout.drawBackground(c,getApp());
	}
	
	/**
	 * Draws in layers: backgrounds first, then the playfield grid into area[4], the static part of
	 * the number pad, the score and time backgrounds, and finally the button pad. A later step can
	 * cover an earlier one.
	 */
	private void drawGameBackground(Canvas c)
	{
		//Draw Background
		c.drawBitmap(getGc().titleBackground, getGc().title.left, getGc().title.top, getGc().cPaint);
		c.drawBitmap(getGc().playfieldBackground, getGc().playfield.left, getGc().playfield.top, getGc().cPaint);
		
		//Draw Playfield
		getApp().playfield.drawBackground(c, getGc().area[4]);
		
		//Draw Numberpad
		getApp().numberPad.draw(c, true);
		
		//Draw score display background
		c.drawBitmap(getGc().scoreDisplayBitmap, getGc().area[9].left, getGc().area[9].top, getGc().cPaint);
		
		//Draw time display background
		if(GameConstants.gameStatus != GameConstants.IN_AFTER_GAME || !getGc().portrait_mode)
		{
			// The time background is left out only on the after-game screen in portrait mode; both
			// conditions must hold to omit it.
			c.drawBitmap(getGc().timeDisplayBitmap, getGc().area[5].left, getGc().area[5].top, getGc().cPaint);
		}
		
		//Draw Button pad
		getGc().buttonPad.drawBackground(c, getApp());
	}

	/**
	 * A cursor is drawn when no browser is available or when the d-pad has been used.
	 */
	private boolean shouldDrawCursor()
    {
        return !this.getApp().getBrowserAvailable() || this.getApp().dPadUsed;
    }

    /**
     * Has a side effect: it clears requestFullPaint, so it should be called once per frame. It
     * returns true if a repaint was requested or the status differs from lastPaintedStatus. For
     * example, two IN_GAME frames in a row with no request give false on the second.
     */
    private boolean needsFullPaint(int status)
    {
        boolean fullPaintNeeded = this.requestFullPaint;

        if(this.requestFullPaint)
        {
            this.requestFullPaint = false;
        }

        return fullPaintNeeded || lastPaintedStatus != status;
    }

	private void drawGame(Canvas canvas, int status)
	{
        // Advances the graphics state by this.elapsed before anything is drawn, so the frame uses
        // the updated values.
        this.getGc().update(this.elapsed);

		//Create buffer bitmap from back-end holder
		if (this.needsFullPaint(status))
		{
			//Draw background to holder
			this.drawGameBackground(this.getGc().bufferCanvas);

			//Draw Highscore List
			this.getGc().highscoreText.draw(this.getGc().bufferCanvas, (this.getApp().playfield.realDifficulty - 1), -1);

            // Centres the cart bitmap in area[9]: x = left + (area width minus bitmap width) / 2,
            // and y is found the same way.
            if(GameConstants.IS_LOCKED)
            {
                //Draw purchasing info
                this.getGc().bufferCanvas.drawBitmap(
                        getGc().cartBitmap,
                        this.getGc().area[9].left + (this.getGc().area[9].width() - this.getGc().cartBitmap.getWidth()) / 2,
                        this.getGc().area[9].top + (this.getGc().area[9].height() - this.getGc().cartBitmap.getHeight()) / 2,
                        this.getGc().cPaint);
            }

			// Recording the status here stops later frames with the same status from repainting
			// the background.
			this.lastPaintedStatus = status;
			Log.i(GameConstants.LOG_NAME, "Game Buffer Canvas Cleared");
		}

        //Draw Playfield
		this.getApp().playfield.drawUpdate(this.getGc().bufferCanvas);
		//Draw Numberpad
		this.getApp().numberPad.draw(this.getGc().bufferCanvas, false);
		// The number pad's timed update also draws into the buffer, so its result persists like
		// the playfield changes above.
		this.getApp().numberPad.update(this.getGc().bufferCanvas, this.elapsed);

		//Render buffer bitmap to foreground canvas
		canvas.drawBitmap(this.getGc().bufferBitmap, 0, 0, this.getGc().cPaint);
			
		//Draw cursors
		if(this.shouldDrawCursor())
		{
			// Only one cursor owner is drawn here. The number-pad modes then also draw the
			// playfield cursor with the true flag, and when no cursor is drawn the playfield
			// cursor is still drawn with true.
			if (GameConstants.selectedInterface == GameConstants.PLAYFIELD)
			{
				//Draw playfield cursor
				this.getApp().playfield.drawCursor(canvas, false);
			}								
			else if(GameConstants.selectedInterface == GameConstants.NUMBER_PAD)
			{										
				//Draw Numberpad cursor
				this.getApp().numberPad.drawCursor(canvas);
			}
			else if(GameConstants.selectedInterface == GameConstants.BUTTON_PAD || GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS)
			{
				//Draw button pad cursor
				this.getGc().buttonPad.drawCursor(canvas);										
			}
		
			//Draw playfield cursor if necessary
			if(GameConstants.selectedInterface == GameConstants.NUMBER_PAD || GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS)
			{
				//Draw playfield cursor
				this.getApp().playfield.drawCursor(canvas, true);
			}

		}
		else
		{
			this.getApp().playfield.drawCursor(canvas, true);
		}
	
		//Draw Button pad
		this.getGc().buttonPad.update(canvas, this.getApp(), this.elapsed);

		//Draw Time
		this.getGc().drawTime(canvas, (System.currentTimeMillis() - this.getApp().gameStartTime), this.getApp());
		
		//Draw title text
		this.getGc().titleText.draw(canvas);
	}
		
	/**
	 * Picks the screen by the status parameter; every branch ends at the assignment of
	 * lastPaintedStatus below. The intro, level-select, generation and after-game branches advance
	 * the graphics state with elapsedTime, while the game and tutorial branches use this.elapsed
	 * through drawGame.
	 */
	public void drawPlayfield(Canvas canvas, int status, long elapsedTime)
	{
    	if(status == GameConstants.IN_INTRO)
    	{    		
    		//Start screen
            this.getGc().update(elapsedTime);

			//Create buffer bitmap from back-end holder
			if(this.needsFullPaint(status))
			{
				//Draw background to holder
				this.getGc().introLayout.drawBackground(this.getGc().bufferCanvas, this.getGc());

				//Draw logo background to holder
				this.getGc().introLayout.logoBackgroundDraw(this.getGc().bufferCanvas, this.getGc());

				this.lastPaintedStatus = status;
				Log.i(GameConstants.LOG_NAME, "Intro Buffer Canvas Cleared");
			}

			//Render buffer bitmap to foreground canvas
			canvas.drawBitmap(this.getGc().bufferBitmap, 0, 0, this.getGc().cPaint);

			//Draw the animated part of the screen
			this.getGc().introLayout.draw(canvas, elapsedTime, this.getGc());

			//Draw Cursor
			if(this.shouldDrawCursor())
			{
				this.getGc().introLayout.drawCursor(canvas, this.getGc());
			}
    	}
    	else if(status == GameConstants.IN_LEVEL_SELECT)
    	{
    		//Level select screen
            this.getGc().update(elapsedTime);

			// The title's rainbow shader is set only while the playfield is valid, using the
			// shader index read after update(elapsedTime).
			if(this.getApp().playfield.isValid)
			{
				this.getGc().titleText.titleTextPaint.setShader(this.getGc().rainbowTextShader[this.getGc().currentRainbowShaderCount]);
			}

			//Create buffer bitmap from back-end holder
			if(this.needsFullPaint(status))
			{
				//Draw the level select preparations to holder
				this.drawLevelSelectBackground(this.getGc().bufferCanvas);

				this.lastPaintedStatus = status;
				Log.i(GameConstants.LOG_NAME, "LevelSelect Buffer Canvas Cleared");
			}

			//Render buffer bitmap to foreground canvas
			canvas.drawBitmap(this.getGc().bufferBitmap, 0, 0, this.getGc().cPaint);

			//Draw the animated part of the screen
			this.getGc().levelSelectLayout.draw(canvas, this.getGc(), this.getApp());

			//Draw Cursor
            if(this.shouldDrawCursor())
            {
                this.getGc().levelSelectLayout.drawCursor(canvas, this.getGc());
            }

			//Draw foreground text
			this.getGc().titleText.draw(canvas);
    	}
    	else if(status == GameConstants.IN_GENERATION)
    	{
            // On a full repaint the game background is drawn, then the playfield in area[4] is
            // filled white and the logo is centred on it. The panels are also reset, so their
            // animation restarts whenever this screen is entered.
            this.getGc().update(elapsedTime);

			//Create buffer bitmap from back-end holder
			if(this.needsFullPaint(status))
			{
				//Level generation
				this.drawGameBackground(this.getGc().bufferCanvas);

                //Draw generation info text
                this.getGc().generateInfoText.draw(this.getGc().bufferCanvas, this.getGc().area[9]);

				//Reset panels
				this.getGc().panelHandler.reset();

				//Draw playfield in white
				this.getGc().cPaint.setColor(0xFFFFFFFF);
				this.getGc().bufferCanvas.drawRect(this.getGc().area[4], this.getGc().cPaint);

				//Draw logo
				this.getGc().bufferCanvas.drawBitmap(
						this.getGc().introLayout.titleLogoBitmap,
						this.getGc().area[4].left + (this.getGc().area[4].width() - this.getGc().introLayout.titleLogoBitmap.getWidth()) / 2,
						this.getGc().area[4].top + (this.getGc().area[4].height() - this.getGc().introLayout.titleLogoBitmap.getHeight()) / 2,
						this.getGc().cPaint);

				this.lastPaintedStatus = status;
				Log.i(GameConstants.LOG_NAME, "Generation Buffer Canvas Cleared");
			}

			//Render buffer bitmap to foreground canvas
			canvas.drawBitmap(this.getGc().bufferBitmap, 0, 0, this.getGc().cPaint);

			//Render panels
			this.getGc().panelHandler.update(elapsedTime);
			// The panels are updated and then drawn straight to the canvas each frame, on top of
			// the buffer copy.
			this.getGc().panelHandler.draw(canvas);

			//Draw title text
			this.getGc().titleText.draw(canvas);
    	}
		else if(status == GameConstants.IN_GAME)
		{
			//Game screen
			this.drawGame(canvas, status);
		}
		else if(status == GameConstants.IN_TUTORIAL)
		{
			//Tutorial steps
			this.drawGame(canvas, status);

			//Draw Rectangles
			if(this.getApp().tutorial.getStep() == 2)
			{
				//Explainations playfield
				canvas.drawRect(this.getGc().area[6], this.getGc().highlightBorderPaint);
			}
			else if(this.getApp().tutorial.getStep() == 4)
			{
				//Explainations help mode
				this.getGc().buttonPad.selectedButton = ButtonPad.PENCIL_IN;
				// Changing selectedButton before drawCursor makes the cursor mark that button; the
				// selection stays changed after this frame.
				this.getGc().buttonPad.drawCursor(canvas);
			}
			else if(this.getApp().tutorial.getStep() == 5)
			{
				//Explainations button pad
				canvas.drawRect(this.getGc().leftButtonPad, this.getGc().highlightBorderPaint);
			}
			else if(this.getApp().tutorial.getStep() == 6)
			{
				//Explaination add button
				this.getGc().buttonPad.selectedButton = ButtonPad.HELP;
				this.getGc().buttonPad.drawCursor(canvas);
			}
			else if(this.getApp().tutorial.getStep() == 10)
			{
				this.getGc().buttonPad.selectedButton = ButtonPad.UNDO;
				this.getGc().buttonPad.drawCursor(canvas);
			}
				
			//Draw tutorial text
			if(!this.getApp().tutorial.isActionStep())
			{
				// The message board covers the game only on steps that are not action steps, so
				// action steps leave the board free for input.
				this.getGc().noticeMessageBoard.drawBackground(canvas, this.getGc());
				this.getGc().noticeMessageBoard.draw(canvas, this.getGc());
			}
		}
		else if(status == GameConstants.IN_AFTER_GAME)
		{
            this.getGc().update(elapsedTime);

			// The title gets the rainbow shader only if the puzzle was not solved with the solve
			// button and help mode was not used; the highscore rainbow below is always applied.
			if(!this.getApp().solvePushed && !this.getApp().helpModeUsed)
			{
				this.getGc().titleText.titleTextPaint.setShader(this.getGc().rainbowTextShader[this.getGc().currentRainbowShaderCount]);
			}

			this.getGc().highscoreText.rainbowPaint.setShader(this.getGc().rainbowTextShader[this.getGc().currentRainbowShaderCount]);

			//Create buffer bitmap from back-end holder
			if(this.needsFullPaint(status))
			{
				//Score screen
				this.drawGameBackground(this.getGc().bufferCanvas);

				//Draw score display background
				this.getGc().bufferCanvas.drawBitmap(this.getGc().scoreDisplayBitmap, this.getGc().area[6].left, this.getGc().area[6].top, this.getGc().cPaint);

				//Draw Highscore List
				this.getGc().highscoreText.draw(this.getGc().bufferCanvas, (this.getApp().playfield.realDifficulty - 1), this.getApp().lastHighscorePosition);

				//Draw final solving time
				if(this.getApp().solvePushed)
				{
					// Passing -1L tells drawTime the game was solved with the solve button;
					// otherwise it gets the stop time minus the start time.
					this.getGc().drawTime(this.getGc().bufferCanvas, -1L, this.getApp());
				}
				else
				{
					this.getGc().drawTime(this.getGc().bufferCanvas, (this.getApp().gameStopTime - this.getApp().gameStartTime), this.getApp());
				}

                if(GameConstants.IS_LOCKED)
                {
                    //Draw purchasing info
                    this.getGc().purchaseInfoText.draw(this.getGc().bufferCanvas, this.getGc().area[6]);
                }

                //Reset the highlight surface
                this.getGc().yellowHighlight.reset();

                //Trigger stars
				if(!this.getApp().solvePushed && this.getApp().nameEntered)
				{
					// Stars are triggered only for a game not ended by the solve button, and only
					// after a name has been entered.
					this.getGc().triggerStars();
				}

                //Start game over star
                this.getGc().bigStar.start();

				this.lastPaintedStatus = status;
				Log.i(GameConstants.LOG_NAME, "After-Game Buffer Canvas Cleared");
			}

			//Render buffer bitmap to foreground canvas
			canvas.drawBitmap(this.getGc().bufferBitmap, 0, 0, this.getGc().cPaint);

			//Render the scoring buffer surface
            this.getGc().yellowHighlight.draw(canvas, elapsedTime);

			// Every slot up to MAX_STARS is updated and then drawn each frame. Unlike the intro
			// loop, there is no null check here, so every slot must be set.
			for(this.drawStarIndex = 0;this.drawStarIndex < GameConstants.MAX_STARS;this.drawStarIndex++)
			{
				this.getGc().stars[this.drawStarIndex].handleUpdates(elapsedTime);
				this.getGc().stars[this.drawStarIndex].draw(canvas);
			}

			//Draw Highscore List
			this.getGc().highscoreText.updateDraw(canvas, (this.getApp().playfield.realDifficulty - 1), this.getApp().lastHighscorePosition);

            // When the game is locked the cart bitmap is drawn over area[9] instead of the big
            // star, so the star is neither updated nor drawn.
            if(GameConstants.IS_LOCKED)
            {
                //Draw purchasing info
                canvas.drawBitmap(
                        getGc().cartBitmap,
                        this.getGc().area[9].left + (this.getGc().area[9].width() - this.getGc().cartBitmap.getWidth()) / 2,
                        this.getGc().area[9].top + (this.getGc().area[9].height() - this.getGc().cartBitmap.getHeight()) / 2,
                        this.getGc().cPaint);
            }
            else
            {
                //Render Game over star
                this.getGc().bigStar.handleUpdates(elapsedTime);
                this.getGc().bigStar.draw(canvas);
            }

			//Draw Button pad
			this.getGc().buttonPad.update(canvas, this.getApp(), elapsedTime);

			if(this.shouldDrawCursor())
			{
				//Draw button pad cursor
				this.getGc().buttonPad.drawCursor(canvas);
			}
			
			//Draw title text
			this.getGc().titleText.draw(canvas);
		}
    	else if(GameConstants.gameStatus == GameConstants.IN_INTERSTITIAL)
    	{
    		// Both remaining branches fill the full canvas size through blacken.
    		this.getGc().blacken(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0);
    	}
    	else
    	{
    		this.getGc().blacken(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0);
    	}
		
		// Recorded after every branch, including the blacken ones, so a return to any screen
		// counts as a status change and triggers a full repaint.
		this.lastPaintedStatus = status;
	}

    /**
     * Per-frame hook with no work in this game.
     */
    public void performStatusIndependentAction() {
        //Do nothing
    }

    /**
     * On the intro screen the star slots that are set are advanced by this.elapsed; after that,
     * every status goes on to lockCanvasAndDraw.
     */
    public void performGameStatusSpecificAction(int status)
    {
        if(status == GameConstants.IN_INTRO)
        {
            //Update background stars
            for(this.actionStarIndex = 0; this.actionStarIndex < GameConstants.MAX_STARS; this.actionStarIndex++)
            {
                if(this.getGc().stars[this.actionStarIndex] != null)
                {
                    this.getGc().stars[this.actionStarIndex].handleUpdates(this.elapsed);
                }
            }
        }

        lockCanvasAndDraw(status);
    }
}
