/*
 * Turns raw touch events into game actions by checking the global GameConstants.gameStatus and
 * then which layout rectangle of the graphics constants contains the release point. All work
 * happens on ACTION_UP; presses only record coordinates, and until the scaled images exist every
 * event is consumed without action. The view also supplies the game's own game, helper and sound
 * threads to the base view, and the overridden getters cast the base view's objects back to those
 * types. State is shared through the application object and static GameConstants fields such as
 * selectedInterface, which most in-game branches set after acting.
 */
package com.qualedex.tvsudoku;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGameView;

import java.util.Date;

public class GameView extends BaseGameView implements SurfaceHolder.Callback {
	
	/**
	 * Coordinates of the latest event, rounded to whole pixels; only onTouchEvent reads them.
	 */
	private int x,y;
	private int startTouchX = -1;
	private int startTouchY = -1;
	private int touchedSpinner = -1;

	Date date = new Date();
	long time = date.getTime();
	
	public GameView(Context context, Game game) {
		super(context, game);
	}

	@Override
	public GameThread createGameThread(App app, Storage storage,
			String logName, boolean showLog) {
		// Factory override so the base view builds the game-specific thread type.
		return new GameThread(app, storage, logName, showLog);
	}

	@Override
	public HelperThread createHelperThread() {
		return new HelperThread();
	}
	
	@Override
	public SoundThread createSoundThread() {
		SoundThread soundThread = new SoundThread();
		// The sound thread gets the application as its context before it is handed to the base
		// view.
		soundThread.context = getApplication();
		return soundThread;
	}
	
	@Override
	public SoundThread getSoundThread() {
		// The cast throws ClassCastException if the base view holds a sound thread of another
		// type.
		return (SoundThread) super.getSoundThread();
	}

	@Override
	public GameThread getGameThread() {
		return (GameThread) super.getGameThread();
	}

	@Override
	public HelperThread getHelperThread() {
		return (HelperThread) super.getHelperThread();
	}
	
	@Override
	public Game getApplication() {
		return (Game) super.getApplication();
	}
	
	/**
	 * Nothing is read here; saveState below writes an empty bundle, so there is no stored state to
	 * restore.
	 */
	@Override
	public void restoreState(Bundle savedInstanceState) {
	}

	@Override
	public Bundle saveState() {
		Log.i("TVSudoku", "GameView - saveState()");
		return new Bundle();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("TVSudoku", "Surface Changed - Triggering scaled image generation");

    	// Holding the holder's monitor serialises this call with any other code that locks the
    	// same holder object.
    	synchronized (holder) {
    		
			super.surfaceChanged(holder, format, width, height);

    	}
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {  	
		// Rounded before any early return, so x and y always reflect the most recent event.
		x = Math.round(event.getX());
		y = Math.round(event.getY());			
	
		// Before the graphics constants report the images as created, every event, ACTION_UP
		// included, is consumed and ignored.
		if (!getApplication().getGc().imagesCreated) {
			return true;
		}

		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			// Touches are handled on release
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			
			// Intro rectangles are tested in order and the first hit wins; a release outside all
			// three returns false, so the event is reported unhandled.
			if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
				
				if (getApplication().getGc().introLayout.info.contains(x, y)) {
					
					getApplication().showAboutDialog();
					
				} else if (getApplication().getGc().introLayout.sound.contains(x, y)) {
										
					getApplication().toggleSound();
					
				} else if (getApplication().getGc().introLayout.tvRect.contains(x, y)) {
					
					getApplication().toLevelSelect();
					
				} else {
					return false;
				}
				
			} else if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT) {
				
				// The loop index is zero-based and the difficulty is one higher, so the third
				// rectangle starts difficulty 3; a release outside every rectangle returns false
				// below.
				for (int i=0; i<LevelSelectLayout.LEVEL_PER_SELECTSCREEN; i++) {
					if (getApplication().getGc().levelSelectLayout.levelRect[i].contains(x, y)) {
						
						// In the locked build, difficulties 2, 4 and 6 open the unlock dialog
						// instead of starting a game.
						if (GameConstants.IS_LOCKED && ((i+1) == 2 || (i+1) == 4 || (i+1) == 6)) {							
							getApplication().showUnlockDialog();
							return true;
						}
						
						// Order matters: the difficulty is stored, then actionDifficulty runs,
						// then the generation state is entered.
						getApplication().playfield.setDifficulty(i+1);
						getApplication().actionDifficulty();
						getApplication().toGenerate();
						return true;
					}					
				}
				return false;
				
				
			} else if (GameConstants.gameStatus == GameConstants.IN_GAME) {				

				// In portrait this area opens the menu dialog; in landscape it instead reveals the
				// solution, presses the SOLVE button and moves to the after-game state.
				if (getApplication().getGc().area[0].contains(x, y)) {
										
					// Selection of button "Menu"
					if (getApplication().getGc().portrait_mode) {
						
						getApplication().showMenuDialog();

						
					} else {
						
						getApplication().playfield.showSolution();
						
						getApplication().solvePushed = true;
						
						// Move to post game state
						getApplication().getGc().buttonPad.selectButton(ButtonPad.SOLVE);
						getApplication().getGc().buttonPad.push();
						
						// The flags are cleared before toAfterGame so the after-game screen starts
						// without an entered name or a highlighted highscore.
						getApplication().nameEntered = false;
						
						// Reset the highscore position to not show it in highlighted state
						getApplication().lastHighscorePosition = -1;
						
						getApplication().toAfterGame();

					}
					
					// Both branches leave the playfield as the selected interface.
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;

					
				} else if (getApplication().getGc().area[1].contains(x, y) && !getApplication().getGc().portrait_mode) {
					
					// Selection of button "Help"
					getApplication().getGc().buttonPad.selectButton(ButtonPad.HELP);
					// Areas 1 to 3 react only outside portrait mode; in portrait a tap there falls
					// through to the later independent checks.
					getApplication().showHelpDialog();
					getApplication().getGc().buttonPad.push();			
					
				} else if (getApplication().getGc().area[2].contains(x, y) && !getApplication().getGc().portrait_mode) {
					
					// Selection of button "Reset"
					getApplication().getGc().buttonPad.selectButton(ButtonPad.RESET);
					getApplication().getGc().buttonPad.push();
					getApplication().playfield.resetPlayfield();
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
					
				} else if (getApplication().getGc().area[3].contains(x, y) && !getApplication().getGc().portrait_mode) {
					
					// Selection of button "Undo"
					getApplication().getGc().buttonPad.selectButton(ButtonPad.UNDO);
					getApplication().getGc().buttonPad.push();
					
					// undo reports whether a step was undone, and the toast text follows that
					// result.
					if (getApplication().playfield.undo()) {			
						getApplication().showToast(getApplication().getRString(R.string.undoDone));					
					} else {
						getApplication().showToast(getApplication().getRString(R.string.noUndo));
					}
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
					
				} else if (getApplication().getGc().area[7].contains(x, y)) {
					
					getApplication().getGc().buttonPad.selectButton(ButtonPad.PENCIL_IN);
					getApplication().getGc().buttonPad.push();
					// Pencil-in moves focus to the number pad buttons rather than the playfield.
					GameConstants.selectedInterface = GameConstants.NUMBER_PAD_BUTTONS;
					
				} else if (getApplication().getGc().area[8].contains(x, y)) {

					// Clear the selected field and its highlights
					getApplication().getGc().buttonPad.selectButton(ButtonPad.CLEAR);
					getApplication().getGc().buttonPad.push();
					// Clear empties the selected field first, then its highlights, then asks the
					// number pad for a full repaint.
					getApplication().playfield.clearSelectedField();
					getApplication().playfield.clearHighlights();
					getApplication().numberPad.requestFullPaint();
					GameConstants.selectedInterface = GameConstants.NUMBER_PAD_BUTTONS;
					
				}
				
				// A separate if, not part of the chain above, so areas 4, 6 and 9 are each tested
				// even after a button branch matched.
				if (getApplication().getGc().area[4].contains(x, y)) {

					// Playfield pressed
					
					cellX = x - getApplication().playfield.xOffset;
					cellY = y - getApplication().playfield.yOffset;
					
					// Math.round(v - 0.5f) below equals floor(v), so the cell index is the integer
					// part; with xOffset 20, blockWidth 90 and divisor 3, x = 200 gives (180 / 90)
					// * 3 = 6.0 and cell 6, while x = 199 gives 5.97 and cell 5.
					cellX = (cellX / getApplication().playfield.blockWidth) * getApplication().playfield.divisor;
					cellY = (cellY / getApplication().playfield.blockHeight) * getApplication().playfield.divisor;
										
					getApplication().playfield.moveCursorAbsolute(Math.round(cellX-0.5f),Math.round(cellY-0.5f));
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
					
				}

			    if (getApplication().getGc().area[6].contains(x, y)) {	
			    	
			    	// The number pad receives raw screen coordinates and resolves the hit itself.
			    	getApplication().numberPad.handleTouch(x, y);				
					    	
			    }
			    
			    // The leaderboard area opens the unlock dialog in the locked build and otherwise
			    // the leaderboard for playfield.realDifficulty.
			    if (GameConstants.IS_LOCKED && getApplication().getGc().area[9].contains(x, y)) {	
		    	
			    	// LEADERBOARDS IN LOCKED VERSION SHOW A DIALOG
			    					    	
					// Selection of button to Leaderboard
					getApplication().showUnlockDialog();
					
			    } else if (getApplication().getGc().area[9].contains(x, y)) {	
			    		    	
					// Selection of button to Leaderboard
					getApplication().showLeaderboard(getApplication().playfield.realDifficulty);
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
					
				}

						
			} else if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {


			    // Action steps accept playfield and number pad touches like a game; on any other
			    // step a release anywhere advances the tutorial, and when next returns false the
			    // tutorial ends at level select.
			    if (getApplication().tutorial.isActionStep()) {
			    	
					if (getApplication().getGc().area[4].contains(x, y)) {

						// Playfield pressed
						
						cellX = x - getApplication().playfield.xOffset;
						cellY = y - getApplication().playfield.yOffset;
						
						cellX = (cellX / getApplication().playfield.blockWidth) * getApplication().playfield.divisor;
						cellY = (cellY / getApplication().playfield.blockHeight) * getApplication().playfield.divisor;
							
						// Same floor-based cell conversion as in the game branch above.
						getApplication().playfield.moveCursorAbsolute(Math.round(cellX-0.5f),Math.round(cellY-0.5f));		   		
						GameConstants.selectedInterface = GameConstants.PLAYFIELD;
						
					}
					
				    if (getApplication().getGc().area[6].contains(x, y)) {				
				 
	
				    	getApplication().numberPad.handleTouch(x, y);				
				    	
				    }

				} else { 

					if (!getApplication().tutorial.next(getApplication())) {
						
						// end tutorial
						getApplication().toLevelSelect();
						
					}

				}
				


			} else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
				
				if (getApplication().getGc().area[10].contains(x, y)) {

					// Selection of button "Another one"
					getApplication().toGenerate();
					
				} else if (getApplication().getGc().area[11].contains(x, y)) {

					// Selection of button "New Difficulty"
					getApplication().toLevelSelect();
					
				} else if (getApplication().getGc().area[12].contains(x, y)) {

					// Selection of button "More Games"
					getApplication().showMoreGames();
					// The dialog is requested before the MORE_GAMES button is shown as pushed.
					getApplication().getGc().buttonPad.selectButton(ButtonPad.MORE_GAMES);
					getApplication().getGc().buttonPad.push();

				}

			    // Same leaderboard handling as in game, except the selected interface is left
			    // unchanged.
			    if (GameConstants.IS_LOCKED && getApplication().getGc().area[9].contains(x, y)) {	
			    	
			    	// LEADERBOARDS IN LOCKED VERSION SHOW A DIALOG
			    					    	
					// Selection of button to Leaderboard
					getApplication().showUnlockDialog();
					
			    } else if (getApplication().getGc().area[9].contains(x, y)) {	

			    	// Selection of button to Leaderboard
					getApplication().showLeaderboard(getApplication().playfield.realDifficulty);
										
			    }
								
			}
			
						
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// Cancelled or outside touches are logged and consumed.
			Log.i("TVSudoku", "TouchEvent - ACTION_CANCEL || ACTION_OUTSIDE");
			return true;
		} else {
			Log.i("TVSudoku", "TouchEvent - Unknown Event");		
			// Any other action, such as ACTION_MOVE, is logged and reported unhandled.
			return false;
		}




		// Reached after ACTION_DOWN and after any ACTION_UP branch that did not return, so
		// in-game, tutorial and after-game releases report handled even when no area was hit.
		return true;
    }



	public boolean gameOver() {
		// Always false; the view itself never signals game over.
		return false;
	}

	public void startGame() {
		// Starting a game only resets the game thread's timer.
		getGameThread().resetTime();
	}

	
	/**
	 * Scratch values for the cell conversion; being floats, the offset divided by the block size
	 * keeps its fraction.
	 */
	private float cellX, cellY;

}
