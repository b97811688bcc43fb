/*
 * Runs a Sudoku game as an Android activity that is driven mainly by D-pad and number keys, with
 * touch clicks arriving through dialog and view listeners. Key events pass through actionKeyCode,
 * which branches on the static GameConstants.gameStatus (intro, level select, generation, game,
 * tutorial, after game). In a game, GameConstants.selectedInterface decides whether arrows move
 * the playfield, number pad or button pad cursor. Screen changes go through the to* methods, which
 * set the status, sounds and title text and then call handleStatusChange. A solved board runs
 * checkIfSolved, then toAfterGame, then checkForHighscore, then name entry and setPlayerName.
 * Google Play Billing decides GameConstants.IS_LOCKED, which gates levels, highscore saving,
 * leaderboards and interstitials, and Play Games receives achievements and leaderboard scores.
 */
package com.qualedex.tvsudoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualedex.framework.Highscore;
import com.qualedex.framework.LeaderboardDialog;
import com.qualedex.gameWithAds.AppWithAds;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * A Game Class that extends AppWithAds. 
 * The class implements PurchasesUpdatedListener and BillingClientStateListener, and serves as a callback Class. 
 * Additionally, AcknowledgePurchaseResponseListener, PurchasesUpdatedListener, and BillingClientStateListener
 * Are used for purchasing the Unlock App Product.
 *
 */
public class Game extends AppWithAds implements PurchasesUpdatedListener, BillingClientStateListener, AcknowledgePurchaseResponseListener, TextView.OnEditorActionListener, PurchasesResponseListener {
	/**
	 * Starts false in initPlayServices and becomes true only once sign-in is confirmed and the
	 * current player has been fetched; a failure at either step leaves it false.
	 */
	@SuppressWarnings("unused")
	public boolean playServicesAvailable;
	/**
	 * Created in initializeRateDialog; showRateDialog checks it for null before launching a
	 * review.
	 */
	private ReviewManager manager;
	/**
	 * Stays null until the prefetch task succeeds, and is set back to null if it fails, so
	 * showRateDialog shows nothing in both cases.
	 */
	private ReviewInfo reviewInfo;
	/**
	 * Built on first use in showMenuDialog and reused after that.
	 */
	public MenuDialog menuDialog;
	/**
	 * Rebuilt on every showUnlockDialog call; onClick matches it by identity, so only the latest
	 * instance is recognised.
	 */
	public Dialog unlock;
	/**
	 * Shared by every billing notice; each show* method replaces it. Its only button is a negative
	 * one, so its clicks fall through to super.onClick.
	 */
	Dialog notificationDialog;
	/**
	 * Built lazily in showLeaderboardDialog and reused.
	 */
	private LeaderboardDialog leaderboardDialog;
	
	private boolean shouldDisplayInterstitial;
	/**
	 * Becomes true after any purchase query result, any purchase update, a failed billing setup or
	 * unlockApp. Until then okToShowAds returns false and checkAge does nothing, so ads and the
	 * age check wait until ownership has been decided.
	 */
	private boolean purchase_check_complete = false;
	/**
	 * Set true, together with clearing billingDisconnected, only when billing setup succeeds.
	 */
	boolean billingInitialized=false;
	boolean billingDisconnected=false;
	/**
	 * Counts reconnect attempts since the last successful setup; onBillingSetupFinished resets it
	 * to 0 and onBillingServiceDisconnected stops retrying once it passes 5.
	 */
	int restartCounter=0;
	/**
	 * Request codes passed with the Play Games achievement and leaderboard intents to
	 * startActivityForResult.
	 */
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;
	
    /**
     * True only while at least one of the three help options below is switched on; see the help
     * dialog handling in onClick(View).
     */
    public boolean helpMode = false;
    /**
     * Latches true as soon as help is enabled during a game and is cleared only by toGame(true).
     * While it is set, checkForHighscore skips highscores, achievements and the leaderboard.
     */
    public boolean helpModeUsed = false;
    public boolean helpModeShowConflict = false;
    public boolean helpModePencilIn = false;
    public boolean helpModeShowWrongMoves = false;
	/**
	 * Set by every D-pad or Enter key in actionKeyCode and carried through saveState and
	 * restoreState.
	 */
	public boolean dPadUsed = false;
	
	/**
	 * Created in initBilling, which registers this activity as both the purchase listener and the
	 * connection listener.
	 */
	BillingClient billingClient;
	/**
	 * Stays null until product details for the unlock item have loaded; startBillingProcess
	 * refuses to start while it is null.
	 */
	BillingFlowParams billingFlowParams;
	QueryProductDetailsParams.Builder params;
	
	/**
	 * Built in createConstants with one row per level; rows are indexed as realDifficulty - 1.
	 */
	public Highscore highscore;
	public Playfield playfield;
	public NumberPad numberPad;
	public AboutDialog aboutDialog;
	/**
	 * Holds the help-options dialog; it is created once in showHelpDialog and its checkboxes are
	 * read back in onClick(View).
	 */
	public Dialog settingsDialog;
	public Dialog resumeDialog;
	@SuppressWarnings("unused")
	public Dialog textEntryDialog;
	/**
	 * Recreated by every showTextEntryDialog call; onEditorAction and onClick read the name from
	 * the latest instance.
	 */
	private EditText textEntryLine;
	public Dialog tutorialDialog;
	@SuppressWarnings("unused")
	public Dialog vampireDialog;
	public Dialog sureToDeleteHighscore;
	
	public Tutorial tutorial;

	/**
	 * Rank returned by Highscore.storeScore for the latest entry. It is reset to -1 whenever a
	 * game ends, before the name is known, and -1 is also the restore default.
	 */
	public int lastHighscorePosition;
	
	/**
	 * gameElapsedTime is recomputed as now - gameStartTime on every save. A resume then sets
	 * gameStartTime = now - gameElapsedTime, so a game saved at 90000 ms continues from 1:30
	 * however long the app was away.
	 */
	public long gameStartTime;
	public long gameStopTime;
	public long gameElapsedTime;
    /**
     * Set when the player reveals the solution. It sends toAfterGame down the "try again" path,
     * which skips the highscore check, and toGame clears it.
     */
    public boolean solvePushed;
	
    /**
     * Last entered name; it is prefilled into the next highscore dialog and also stored in
     * preferences.
     */
    private String playerName;
    private String playerID; 
	/**
	 * False between the end of a game and the name being stored; toAfterGame runs
	 * checkForHighscore only while it is false.
	 */
	public boolean nameEntered;
	
	// handle the text entry in the highscore dialog
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only an Enter key-down is taken as confirmation. Other editor actions, including those
		// that arrive with a null event, return false and are left to the EditText's default
		// handling.
		if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// ENTER pressed
			Log.i("TVSudoku","Editor Text Entry - Enter key pressed");
	        setPlayerName(textEntryLine.getText().toString());
			textEntryDialog.dismiss();
			return true;
		}
		return false;
	}
	
	// handles clicks on the dialog buttons
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dialogs are told apart by identity against the current field values. Any dialog or
		// button not handled here is passed to super.onClick.
		if (which == Dialog.BUTTON_POSITIVE) {
			if (dialog == textEntryDialog) {
				setPlayerName(textEntryLine.getText().toString()); // set the text nameEntered via the dialog
			} else if (dialog == vampireDialog) {
				try {
					// Launch the Play Store to show the app
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the store listing with ACTION_VIEW; if no activity can handle the
					// intent, the exception is caught and a toast is shown.
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.qualedex.vampire"));
					startActivity(intent);
				} catch (Exception e) {
					// no browser available for some reason
					showToast(getRString(R.string.optionNotAvailable));
				}
			} else if (dialog == sureToDeleteHighscore) {
				// The table is cleared only when it exists. saveHighscores then writes the empty
				// table, which happens only while the app is unlocked.
				if (highscore != null) {
					highscore.reset(); // delete all highscores
				}
				saveHighscores();
                showToast(getRString(R.string.highscoresWereReset));
			} else if (dialog == resumeDialog) {
				// Accepting the resume shifts the start time back by the stored elapsed time.
				// toGame(false) keeps that start time and the current help flags.
				gameStartTime = System.currentTimeMillis() - gameElapsedTime;
				toGame(false);
			} else if (dialog == tutorialDialog) {
				toTutorial();
			} else if (dialog == super.confirm) {
				// This is the quit confirmation that back() shows. Preferences are committed first
				// so the unfinished board and its elapsed time are stored before the screen
				// changes.
				SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				savePreferences(editor);
				editor.commit();
				
				// While locked, the intro is reached through an interstitial; desiredGameStatus
				// records the target that switchToDesiredGameStatus reads.
				if (GameConstants.IS_LOCKED) {
		        	GameConstants.desiredGameStatus = GameConstants.IN_INTRO;
		        	displayInterstitial();
		        } else {
		        	toIntro();
		        }
			} else if (dialog == unlock) {
				if (which == Dialog.BUTTON_POSITIVE) { // yes
				    startBillingProcess();
			    } else {
			    	dialog.dismiss();
			    }
			} else {
				super.onClick(dialog, which);
			}
			
		} else if (which == Dialog.BUTTON_NEGATIVE) {
			if (dialog == resumeDialog) {
				// Declining to resume only changes the title, so the level-select screen stays in
				// place.
				setText(getRString(R.string.levelSelect));
			} else if (dialog == resumeDialog) {
				tutorial.tutorialWasShown = true;
				toLevelSelect();
			} else if (dialog == vampireDialog) {
				// Answering no stops this offer from being made again; the flag is also written to
				// preferences.
				GameConstants.showVampireDialog = false;
			} else if (dialog == tutorialDialog) {
				// Declining marks the tutorial as shown, so toLevelSelect stops offering it.
				tutorial.tutorialWasShown = true;
			} else {
				super.onClick(dialog, which);
			}
		} else {
			super.onClick(dialog, which);
		}
	}
	
	// handles button clicks not captured in the above method
	@Override
	public void onClick(View button) {
		// The about dialog's OK is passed straight on, so it never reaches the help toggling
		// below.
		if (button.getId() == R.id.button_about_ok){
			super.onClick(button);
			return;
		}
		
    	// "No" switches help off but keeps the three option flags, so the next help dialog opens
    	// with the same boxes ticked.
    	if (button.getId() == R.id.buttonHelpNo) {
            helpMode = false;
    	} else if (button.getId() == R.id.buttonHelpYes) {
            helpModeShowConflict = ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp1)).isChecked();
            helpModePencilIn = ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp2)).isChecked();
            helpModeShowWrongMoves = ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp3)).isChecked();
            // For example, pressing Yes with every box unticked leaves helpMode false and shows
            // the "help disabled" toast.
            helpMode = helpModeShowConflict || helpModePencilIn || helpModeShowWrongMoves;
            // Running the check right away applies the new marks and pencil-ins without waiting
            // for the next move.
            checkIfSolved();
    	}
        
    	// Every click that reaches this point shows one of the two toasts, based on the resulting
    	// helpMode. Turning help on also marks the game as assisted.
    	if (helpMode) {
            showToast(getRString(R.string.helpEnabled));
            helpModeUsed = true;
    	} else {
            showToast(getRString(R.string.helpDisabled));
    	}
        
    	// Dismisses only a dialog that is still showing.
    	if (settingsDialog.isShowing()) {
    		settingsDialog.dismiss();
    	}
	}

	// opens the text-entry dialog with a text-field for entering the name of a new highscore
	private void showTextEntryDialog(String predefinedEntry, long elapsedTime) {
		// A new EditText is built on each call, so the dialog always reads from a field whose
		// listener is this activity.
		textEntryLine = new EditText(this);
		
		// The first filter rejects whitespace and control characters and turns a typed newline
		// into confirmation; the second caps the name at MAX_HIGHSCORE_NAME_LENGTH characters.
		InputFilter[] filtersArray = new InputFilter[2];
		filtersArray[0] = new AndroidCanInputFilter();
		filtersArray[1] = new InputFilter.LengthFilter(GameConstants.MAX_HIGHSCORE_NAME_LENGTH);
		textEntryLine.setFilters(filtersArray);
		
        textEntryLine.setMaxLines(1);
        textEntryLine.setIncludeFontPadding(true);
        textEntryLine.setFocusable(true);
        textEntryLine.setClickable(true);
        textEntryLine.setText(predefinedEntry);
        textEntryLine.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
                , 1.0F));
        textEntryLine.setPadding(getGc().padding, getGc().padding, getGc().padding, getGc().padding);
        textEntryLine.setGravity(Gravity.START);
        textEntryLine.setOnEditorActionListener(this);
        textEntryLine.setSelectAllOnFocus(true);
		
        // The dialog cannot be cancelled, so the only ways out are OK, the Enter key or a newline
        // caught by the filter, and all three store the name.
        textEntryDialog = new AlertDialog.Builder(this)
		.setTitle(GameConstants.timeToString(elapsedTime) + "! " + getRString(R.string.greatTime))
		.setPositiveButton("O.K.", this).setCancelable(false).setMessage(getRString(R.string.enterYourName))
		.setView(textEntryLine).create();
        
        // The dialog is shown only while the activity is not finishing; showing it on a closing
        // window would fail.
        if (!isFinishing()) {
        	textEntryDialog.show();
        }
		
		textEntryLine.requestFocus();
	}
	
    /**
     * Stores the score, persists the table and moves to after-game.
     */
    public void setPlayerName(String name) {
		this.playerName = name;
		// The row is realDifficulty - 1, so a medium 9x9 game (difficulty 3) goes into row 2, and
		// the score is the solve time in milliseconds.
		lastHighscorePosition = highscore.storeScore(playfield.realDifficulty - 1, (gameStopTime - gameStartTime), name);
		nameEntered = true;
		saveHighscores();
		// A full repaint is requested so the new highscore entry is drawn at once.
		getGameView().getGameThread().requestFullPaint = true;
		GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME;
		// While locked, after-game is reached after the interstitial through desiredGameStatus;
		// otherwise it is entered directly.
		if (GameConstants.IS_LOCKED) {
        	displayInterstitial();
        } else {
			innerToAfterGame();
        }
	}
	
	/**
	 * Chooses between three endings: an assisted game, a new highscore or a normal finish. Only
	 * the highscore path waits for name entry before after-game.
	 */
	public void checkForHighscore() {
		Log.i("TVSudoku","Checking for highscore: " + String.valueOf(gameStopTime - gameStartTime));
		// An assisted game plays the win sound and goes to after-game without checking highscores
		// or reporting to Play Games. nameEntered is set so toAfterGame will not check again.
		if (helpModeUsed) {
			setText(getRString(R.string.congratulations));
			getSc().playSound[getSc().WON_SOUND] = true;
			nameEntered = true;
			Log.i("TVSudoku","Highscore Check - Playfield was in Cheat-Mode");
			GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME;
			displayInterstitial();
			
		} else if (highscore.isHighscore(playfield.realDifficulty - 1, gameStopTime - gameStartTime)) {
			updateCompletionAchievements();
			updateTimeAchievements();
			updateLeaderboard(playfield.realDifficulty, gameStopTime - gameStartTime);
			Log.i("TVSudoku","Highscore! Showing Text-Entry");
			getSc().playSound[getSc().CHEER_SOUND] = true;
			setText(getRString(R.string.greatTime));
			showTextEntryDialog(playerName, gameStopTime - gameStartTime);
			
		} else {
			// A finish that is not a highscore still counts towards achievements and the
			// leaderboard before going to after-game.
			updateCompletionAchievements();
			updateTimeAchievements();
			updateLeaderboard(playfield.realDifficulty, gameStopTime - gameStartTime);
			setText(getRString(R.string.sorry));
			getSc().playSound[getSc().WON_SOUND] = true;
			Log.i("TVSudoku","No Highscore. Proceeding to Aftergame");
			nameEntered = true;
			GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME;
			displayInterstitial();
		}
	}
	
	/**
	 * Returns true only when the table was written. It returns false while locked or when the
	 * write throws. The whole table is written as one string, and try-with-resources closes both
	 * streams.
	 */
	public boolean saveHighscores() {
		if (!GameConstants.IS_LOCKED) {
			try (FileOutputStream fos = openFileOutput(GameConstants.HIGHSCORE_FILE, Context.MODE_PRIVATE);
				 OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8")) {
	
				out.write(highscore.toString());
				return true;
				
			} catch (Exception e) {
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Parses only the first line of the file. A missing file, as on first launch, throws and
	 * returns false, which leaves the table as constructed.
	 */
	public boolean loadHighscores() {
		try {
			FileInputStream fis = openFileInput(GameConstants.HIGHSCORE_FILE);
			InputStreamReader inp = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(inp);
			String line = br.readLine();
			
			highscore.fromString(line);
			
			inp.close();
			fis.close();
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	// playfield types: 1 = 4x4, 2 = 9x9, 3 = 16x16
	private boolean isValidKey(int keyCode) {
		if (playfield.type == 1 && (keyCode >= KeyEvent.KEYCODE_1) && (keyCode <= KeyEvent.KEYCODE_4)) return true;
		if (((playfield.type == 2) || (playfield.type == 3)) && (keyCode >= KeyEvent.KEYCODE_1) && (keyCode <= KeyEvent.KEYCODE_9)) return true;
		if ((playfield.type == 3) && (keyCode >= KeyEvent.KEYCODE_A) && (keyCode <= KeyEvent.KEYCODE_G)) return true;
		if ((playfield.type == 1) && (keyCode >= KeyEvent.KEYCODE_NUMPAD_1) && (keyCode <= KeyEvent.KEYCODE_NUMPAD_4)) return true;
		if (((playfield.type == 2) || (playfield.type == 3)) && (keyCode >= KeyEvent.KEYCODE_NUMPAD_1) && (keyCode <= KeyEvent.KEYCODE_NUMPAD_9)) return true;
		return false;
	}
	
	private boolean isDPadKey(int keyCode) {
		// Enter is treated like D-pad center, so keyboards without a D-pad can still confirm.
		return (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_ENTER);
	}
	
	private boolean isDeleteKey(int keyCode) {
		// Zero means "clear cell" on both the top row and the numpad, next to the usual delete
		// keys.
		return (keyCode == KeyEvent.KEYCODE_NUMPAD_0) || (keyCode == KeyEvent.KEYCODE_0) || (keyCode == KeyEvent.KEYCODE_DEL) || (keyCode == KeyEvent.KEYCODE_CLEAR) || (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) ;
	}
	
	// selected interfaces: 1 = playfield, 2 = number pad, 3 and 0 = button pad
	private boolean handleGameKeyCode(int keyCode) {
		if (GameConstants.selectedInterface == GameConstants.PLAYFIELD) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				return playfield.moveCursor(-1, 0);		// move playfield cursor to left
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				return playfield.moveCursor(1, 0);		// move playfield cursor to right
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				return playfield.moveCursor(0, -1);		// move playfield cursor up
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
	   			return playfield.moveCursor(0, 1);		// move playfield cursor down
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				// With no current field the key is still consumed. A preset clue plays the
				// conflict sound and keeps the playfield active, and numberPad.select() runs in
				// both cases.
				if (playfield.getCurrentField() != null) {
	    			// only allow entering the NumberPad if the chosen field is not preset
	    			if (playfield.getCurrentField().isPreSet()) {
	    				getSc().playSound[getSc().CONFLICT_SOUND] = true;
	    			} else {
	    				GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
	    			}
	    			
	    		    numberPad.select();
	    		}
				
				return true;
			}
			
		} else if (GameConstants.selectedInterface == GameConstants.NUMBER_PAD) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				return numberPad.moveCursor(-1, 0);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				return numberPad.moveCursor(1, 0);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				return numberPad.moveCursor(0, -1);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
	   			return numberPad.moveCursor(0, 1);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				// Fill Selected Numberpad Field Number into Playfield
				playfield.fillSelectedField(numberPad.getSelectedNumber());
				// The number is written before push, so the pad's press animation follows the
				// entry.
				numberPad.push();

				// If the PencilIn was NOT pressed, go back to the Playfield
				if (!getGc().buttonPad.pencilInPressed()) {
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
					// The tutorial board is never checked for a solution; tutorial.next advances
					// the script after each entry.
					if (GameConstants.gameStatus != GameConstants.IN_TUTORIAL) {
						checkIfSolved();
					}
				}
				
				if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {
					tutorial.next(this);
				}
			}
			
			// While the number pad is active, every key is reported as consumed, even ones that do
			// nothing.
			return true;
			
		} else if (GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS || GameConstants.selectedInterface == GameConstants.BUTTON_PAD ) {
			// Navigation within GameButton Pad
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				return getGc().buttonPad.moveCursor(this, -1, 0);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				return getGc().buttonPad.moveCursor(this, 1, 0);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				return getGc().buttonPad.moveCursor(this, 0, -1);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
	   			return getGc().buttonPad.moveCursor(this, 0, 1);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				// Clear empties the cell, removes highlights and returns focus to the playfield.
				if (getGc().buttonPad.selectedButton == ButtonPad.CLEAR) { // cancel
	    			playfield.clearSelectedField();
					playfield.clearHighlights();
	    			numberPad.requestFullPaint();
	    			GameConstants.selectedInterface = GameConstants.PLAYFIELD;
	    			getGc().buttonPad.push();
	    				
				} else if (getGc().buttonPad.selectedButton == ButtonPad.PENCIL_IN) { // pencil in
					getGc().buttonPad.push();
					
				} else if (getGc().buttonPad.selectedButton == ButtonPad.SOLVE) { // solve
    				// Showing the solution ends the game; solvePushed makes toAfterGame show "try
    				// again" with no highscore check.
    				playfield.showSolution();
    				solvePushed = true;
    				getGc().buttonPad.push();
    				nameEntered = false;
    				lastHighscorePosition = -1;
    				toAfterGame();
	    			
    			} else if (getGc().buttonPad.selectedButton == ButtonPad.HELP) { // help
    				showHelpDialog();
    				getGc().buttonPad.push();
	    			
	    		} else if (getGc().buttonPad.selectedButton == ButtonPad.RESET) { // reset
	    			// Reset and undo change only the board; undo shows a toast when there is
	    			// nothing left to undo.
	    			playfield.resetPlayfield();
	    			getGc().buttonPad.push();
	    			
	    		} else if (getGc().buttonPad.selectedButton == ButtonPad.UNDO) { // undo
	    			if (!playfield.undo()) {
	    				showToast(getRString(R.string.noUndo));
	    			}
	    			
	    			getGc().buttonPad.push();
	    		} else if (getGc().buttonPad.selectedButton == ButtonPad.LOCK) { // leaderboard
					// The same button offers the unlock purchase while locked and opens the
					// leaderboard for the current difficulty once unlocked.
					if (GameConstants.IS_LOCKED) {
						showUnlockDialog();
					} else {
						showLeaderboard(playfield.realDifficulty);
					}
				}
			}
			return true;
		}
		
		return false;
	}
	
	private boolean handleAfterGameKeyCode(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			return getGc().buttonPad.moveCursor(this, -1, 0);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return getGc().buttonPad.moveCursor(this, 1, 0);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			return getGc().buttonPad.moveCursor(this, 0, -1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
   			return getGc().buttonPad.moveCursor(this, 0, 1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			if (getGc().buttonPad.selectedButton == ButtonPad.NEW_GAME) { // new game
            	// toGenerate leaves the difficulty alone, so the new puzzle uses the last level
            	// chosen.
            	toGenerate();
            	
			} else if (getGc().buttonPad.selectedButton == ButtonPad.LEVEL_SELECT) { // choose level
            	toLevelSelect();
            	
            } else if (getGc().buttonPad.selectedButton == ButtonPad.MORE_GAMES) { // more games
            	// Opens the other-games offer and plays the button's press feedback.
            	showMoreGames();
				getGc().buttonPad.push();
            } else if (getGc().buttonPad.selectedButton == ButtonPad.LOCK) { // leaderboard
				if (GameConstants.IS_LOCKED) {
					showUnlockDialog();
				} else {
					showLeaderboard(playfield.realDifficulty);
				}
			}
		}
		
		return false;
	}
	
	// game states: 2 = intro, 3 = game, 101 = tutorial, 102 = generating, 103 = level select, 104 = after game
    @Override
	public boolean actionKeyCode(int keyCode) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		return back();
    	}
    	
    	if (!getGc().imagesCreated) return true;
    	
		// D-pad keys are routed by screen. Other keys count only in a game or tutorial, as digits,
		// letters or delete keys.
		if (isDPadKey(keyCode)) {
			dPadUsed = true;
			
			if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					return getGc().introLayout.moveCursor(-1, 0);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return getGc().introLayout.moveCursor(1, 0);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
					// Intro cursor positions 0, 1 and 2 are sound, play and about, and left and
					// right move between them.
					if (getGc().introLayout.getCursorPos() == 0) { // sound
						toggleSound();
					} else if (getGc().introLayout.getCursorPos() == 1) { // play
						toLevelSelect();
					} else if (getGc().introLayout.getCursorPos() == 2) { // about
						showAboutDialog();
					}
					
					return true;
				}
				
			} else if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					return getGc().levelSelectLayout.moveCursor(-1, 0);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return getGc().levelSelectLayout.moveCursor(1, 0);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					return getGc().levelSelectLayout.moveCursor(0, -1);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
	    			return getGc().levelSelectLayout.moveCursor(0, 1);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
					// levels 2, 4 and 6 are only available in the unlocked app
					if (GameConstants.IS_LOCKED && (getGc().levelSelectLayout.getLevel() == 2
									             || getGc().levelSelectLayout.getLevel() == 4
									             || getGc().levelSelectLayout.getLevel() == 6)) {
		        	showUnlockDialog();
		        } else {
					// The difficulty is set and applied to playfield and number pad before
					// generation, so the new board gets the right size.
					playfield.setDifficulty(getGc().levelSelectLayout.getLevel());
					actionDifficulty();
					toGenerate();
		        }
					
					return true;
				}
				
			} else if (GameConstants.gameStatus == GameConstants.IN_GAME) {
				return handleGameKeyCode(keyCode);
				
			} else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
				return handleAfterGameKeyCode(keyCode);
					
			} else if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {
				// In a tutorial action step the keys work as in a game; otherwise any D-pad key
				// advances the text, and the end of the script returns to level select.
				if (tutorial.isActionStep()) {
					return handleGameKeyCode(keyCode);
					
				} else {
					if (!tutorial.next(this)) {
						toLevelSelect();
					}
					return true;
				}
			}
			
		} else if (GameConstants.gameStatus == GameConstants.IN_GAME) {
			if (isValidKey(keyCode)) {
				if (playfield.getCurrentField().isPreSet()) {
					getSc().playSound[getSc().CONFLICT_SOUND] = true;
				} else {
					// A typed symbol goes straight into the selected cell and the board is checked
					// at once, without opening the number pad.
					playfield.fillSelectedFieldFromKeycode(keyCode);
					checkIfSolved();
				}

				return true;
			} else if (isDeleteKey(keyCode)) {
				// A clear that succeeds clicks; a cell that cannot be cleared plays the conflict
				// sound.
				if (playfield.clearSelectedField()) {
					// field cleared
					getSc().playSound[getSc().CLICK_SOUND] = true;
				} else {
					getSc().playSound[getSc().CONFLICT_SOUND] = true;
				}

				return true;
			} else { 
				Log.i("TVSudoku","Unknown Key Pressed in Game. KeyCode=" + String.valueOf(keyCode));
			}
		
		} else if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {
			// In the tutorial, typed symbols count only during action steps; other keys reach the
			// final return false.
			if (tutorial.isActionStep() && isValidKey(keyCode)) {
				if (playfield.getCurrentField().isPreSet()) {
					getSc().playSound[getSc().CONFLICT_SOUND] = true;
				} else {
					playfield.fillSelectedFieldFromKeycode(keyCode);
					tutorial.next(this);
				}
			
				return true;
			}
		}
		
		return false;
	}
	
    @Override
	public boolean back() {
		if (GameConstants.gameStatus == GameConstants.IN_GAME) {
			// Where a browser is available, Back in a game always asks to quit. Otherwise Back
			// steps outward: number pad to playfield, playfield to button pad, then the quit
			// confirmation.
			if (getBrowserAvailable()) {
				showConfirmation();
				return true;
			} else {
            	if (GameConstants.selectedInterface == GameConstants.NUMBER_PAD || GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS) {
            		GameConstants.selectedInterface = GameConstants.PLAYFIELD;
            		
            	} else if (GameConstants.selectedInterface == GameConstants.PLAYFIELD) {
            		// entering Buttonpad
            		if (playfield.selectedFieldY < playfield.maxY / 2) {
            			// selected playfield row is in the first half, select the top button
            			getGc().buttonPad.selectedButton = ButtonPad.HELP;
            		} else {
            			// selected playfield row is in the second half, select the bottom button
            			getGc().buttonPad.selectedButton = ButtonPad.UNDO;
            		}
            		GameConstants.selectedInterface = GameConstants.BUTTON_PAD;
            	} else {
					showConfirmation();
            	}
            	
            	return true;
        	}
			
		} else if (GameConstants.gameStatus == GameConstants.IN_GENERATION || GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
			// emergencyBreak is raised before leaving so a generation in progress can stop;
			// toGenerate clears it again.
			playfield.emergencyBreak = true;
			toLevelSelect();
			return true;
			
		} else if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
			// in the intro the back key is not consumed
		} else {
			// Level select, tutorial and any other screen return to the intro.
			toIntro();
            return true;
		}
		
		return false;
	}
	
    public void setText(String text) {
		getGc().titleText.setText(text);
	}
	
	/**
	 * Playfield and number pad are resized together, so the pad always matches the board.
	 */
	public void actionDifficulty() {
		playfield.actionDifficulty();
		numberPad.actionDifficulty();
	}
	
	@Override
	public void pauseGame() {
		// nothing to pause
	}
	
	public void toggleSound() {
		// One switch drives both sounds and music. Turning it off stops everything playing;
		// turning it on in the intro restarts the welcome music.
		GameConstants.playSFX = !GameConstants.playSFX;
		GameConstants.playMusic = GameConstants.playSFX;
		
		if (!GameConstants.playSFX) {
			stopSounds();
		} else {
			if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
				getSc().playMusic[getSc().WELCOME_SOUND] = true;
			}
		}
	}
	
	public void showMenuDialog() {
		if (menuDialog == null) menuDialog = new MenuDialog(this, this);
		menuDialog.show();
	}
	
	public void showClearHighscoreDialog() {
		// Built anew on each call; a positive answer clears and saves the table in onClick.
		sureToDeleteHighscore = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.resetHighscore)).setPositiveButton(getRString(R.string.yes), this).setNegativeButton(getRString(R.string.no), this).setMessage(getRString(R.string.reallyResetHighscores)).create();
        sureToDeleteHighscore.show();
	}
	
	public void showHelpDialog() {
	    // Create custom dialog object
			if (settingsDialog == null) settingsDialog = new Dialog(this, R.style.TitleDialog);
	    settingsDialog.setContentView(R.layout.help_dialog);
	    settingsDialog.setCancelable(true);
	    settingsDialog.setCanceledOnTouchOutside(true);
	    
	    settingsDialog.findViewById(R.id.buttonHelpNo).setOnClickListener(this);
	    settingsDialog.findViewById(R.id.buttonHelpYes).setOnClickListener(this);
	    
	    ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp1)).setChecked(helpModeShowConflict);
	    ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp2)).setChecked(helpModePencilIn);
	    ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp3)).setChecked(helpModeShowWrongMoves);
	    
	    settingsDialog.show();
	}
	
	public void showResumeDialog() {
		// Built once and not cancellable, so the player must choose resume or decline.
		if (resumeDialog == null)
			resumeDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.resumeGame)).setPositiveButton(R.string.confirmYes, this).setNegativeButton(R.string.confirmNo, this).setCancelable(false).setMessage(getRString(R.string.resumeText)).create();

		if (!isFinishing()) {
			resumeDialog.show();
		}
	}
	
	public void showVampireDialog() {
		// Only the message depends on the lock. The neutral "later" button is not handled in
		// onClick and goes to super.onClick.
		if (GameConstants.IS_LOCKED) { // app not purchased yet
			vampireDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.vampire)).setPositiveButton(R.string.vampireYes, this).setNeutralButton(R.string.vampireLater, this).setNegativeButton(R.string.vampireNo, this).setCancelable(true).setMessage(getRString(R.string.vampireText)).create();
		} else {
			vampireDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.vampire)).setPositiveButton(R.string.vampireYes, this).setNeutralButton(R.string.vampireLater, this).setNegativeButton(R.string.vampireNo, this).setCancelable(true).setMessage(getRString(R.string.vampireTextPurchase)).create();
		}

		if (!isFinishing()) {
			vampireDialog.show();
		}
	}
	
	public void showTutorialDialog() {
		// Built once and not cancellable; either answer is handled in onClick.
		if (tutorialDialog == null)
			tutorialDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.showTutorial)).setPositiveButton(R.string.confirmYes, this).setNegativeButton(R.string.confirmNo, this).setCancelable(false).setMessage(getRString(R.string.showTutorialText)).create();

		if (!isFinishing()) {
			tutorialDialog.show();
		}
	}
	
    @Override
	public GameView getGameView() {
		return (GameView) super.getGameView();
	}
	
    @Override
	public GraphicsConstants getGc() {
		return (GraphicsConstants) super.getGc();
	}
	
    @Override
	public SoundConstants getSc() {
		return (SoundConstants) super.getSc();
	}
    
	@Override
	public void switchToDesiredGameStatus() {
		Log.i("TVSudoku","Switch to desired game status: " + String.valueOf(GameConstants.desiredGameStatus));
		if (GameConstants.desiredGameStatus != GameConstants.gameStatus) {
			if (GameConstants.desiredGameStatus == GameConstants.IN_INTRO) {
				toIntro();
				
			} else if (GameConstants.desiredGameStatus == GameConstants.IN_GAME) {
				toGame(true);
				
			} else if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME) {
				innerToAfterGame();
			} else {
				toIntro();
			}
			
			// Once the two statuses match, a repeated call does nothing.
			GameConstants.desiredGameStatus = GameConstants.gameStatus;
		}
	}
	
    @Override
	public void restoreState(Bundle state) {
		super.restoreState(state.getBundle("super"));
		tutorial.restoreState(state.getBundle("tutorial"));
		
		GameConstants.gameStatus = state.getInt("gameStatus", GameConstants.IN_INTRO);
		GameConstants.selectedInterface = state.getInt("selectedInterface", GameConstants.PLAYFIELD);
		
		GameConstants.playMusic = state.getBoolean("playMusic", true);
		GameConstants.playSFX = state.getBoolean("playSFX", true);
		GameConstants.rateCounter = state.getInt("rateCounter2", 0);
		GameConstants.vampireCounter = state.getInt("vampireCounter",0);
		GameConstants.rateDialogShown = state.getBoolean("rateDialogShown2", false);
		GameConstants.showVampireDialog = state.getBoolean("showVampireDialog",false);
		
		highscore.restoreState(state.getBundle("highscore"));
		playfield.restoreState(state.getBundle("playfield"));
		numberPad.restoreState(state.getBundle("numberPad"));
		
		getGc().buttonPad.selectedButton = state.getInt("buttonPad.selectedButton", 0);
		getGc().titleText.setText(state.getString("titleText", ""));
		
		// Missing timers start at the current time, and a missing elapsed time reads as -1.
		gameStartTime = state.getLong("gameStartTime", System.currentTimeMillis());
		gameStopTime = state.getLong("gameStopTime", System.currentTimeMillis());
		gameElapsedTime = state.getLong("gameElapsedTime", -1);
		solvePushed = state.getBoolean("solvePushed", false);
		playerName = state.getString("playerName", "");
		nameEntered = state.getBoolean("nameEntered", false);
		dPadUsed = state.getBoolean("dPadUsed", false);
		
		lastHighscorePosition = state.getInt("lastHighscorePosition", -1);
        helpModeShowConflict = state.getBoolean("helpModeShowConflict",false);
        helpModePencilIn = state.getBoolean("helpModePencilIn",false);
        helpModeShowWrongMoves = state.getBoolean("helpModeShowWrongMoves", false);
        helpMode = state.getBoolean("helpMode",false);
        helpModeUsed = state.getBoolean("helpModeUsed",false);
        
        // A missing value leaves the app locked; the billing check in onResume can unlock it
        // again.
        GameConstants.IS_LOCKED = state.getBoolean("IS_LOCKED",true);
        
        Log.i("TVSudoku","Restore State - Game Status: " + String.valueOf(GameConstants.gameStatus));
        
		// A restored game continues with its clock moved forward by the saved elapsed time.
		// toGameAfterRestore keeps the board, cursor and active interface as they were.
		if (GameConstants.gameStatus == GameConstants.IN_GAME) {
			gameStartTime = System.currentTimeMillis() - gameElapsedTime;
			toGameAfterRestore();
			
		} else if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
			toIntro();
		
		} else if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT) {
			toLevelSelect();
		
		} else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
			// Rerunning toAfterGame with nameEntered already restored to true only persists
			// preferences and skips the highscore check.
			toAfterGame();
			
		} else if (GameConstants.gameStatus == GameConstants.IN_GENERATION) {
			// A restore during generation starts a new generation, because no half-built puzzle is
			// kept.
			toGenerate();
		
		} else {
			toIntro();
		}
	}
	
    @Override
	public Bundle saveState() {
		Bundle state = new Bundle();
		
		state.putBundle("super", super.saveState());
		state.putBundle("tutorial", tutorial.saveState());
		
		state.putInt("gameStatus", GameConstants.gameStatus);
		state.putInt("selectedInterface",  GameConstants.selectedInterface);
		
		state.putBoolean("playMusic", GameConstants.playMusic);
		state.putBoolean("playSFX", GameConstants.playSFX);
		// The "2" suffixes must match restoreState, which reads only these keys.
		state.putInt("rateCounter2",GameConstants.rateCounter);
		state.putInt("vampireCounter", GameConstants.vampireCounter);
		state.putBoolean("rateDialogShown2", GameConstants.rateDialogShown);
		state.putBoolean("showVampireDialog",GameConstants.showVampireDialog);
		
		state.putBundle("highscore", highscore.saveState());
		state.putBundle("playfield", playfield.saveState());
		state.putBundle("numberPad", numberPad.saveState());
		
		state.putInt("buttonPad.selectedButton", getGc().buttonPad.selectedButton);
		state.putString("titleText", getGc().titleText.getText());
		
		state.putLong("gameStartTime", gameStartTime);
		state.putLong("gameStopTime", gameStopTime);
		// Stores now - gameStartTime and writes it back to gameElapsedTime as a side effect.
		state.putLong("gameElapsedTime", gameElapsedTime = (System.currentTimeMillis() - gameStartTime));
		state.putBoolean("solvePushed", solvePushed);
		state.putString("playerName", playerName);
		state.putBoolean("nameEntered", nameEntered);
		state.putBoolean("dPadUsed", dPadUsed);
		
        state.putInt("lastHighscorePosition", lastHighscorePosition);
        state.putBoolean("helpModeShowConflict",helpModeShowConflict);
        state.putBoolean("helpModePencilIn",helpModePencilIn);
        state.putBoolean("helpModeShowWrongMoves",helpModeShowWrongMoves);
        state.putBoolean("helpMode",helpMode);
        state.putBoolean("helpModeUsed",helpModeUsed);
        
        state.putBoolean("IS_LOCKED", GameConstants.IS_LOCKED);

        Log.i("TVSudoku","saveState() - Game Status: " + String.valueOf(GameConstants.gameStatus));

		return state;
	}
	
	private void stopSounds() {
		getSc().stopSounds();
	}
	
    @Override
	public boolean shouldDisplayAd() {
    	return (GameConstants.gameStatus == GameConstants.IN_INTRO);
    }
    
    @Override
	public GameView createGameView() {
    	return new GameView(this, this);
    }

	@Override
	public void toIntro() {
		stopSounds();
		Log.i("TVSudoku","Sounds stopped");
		
		stopSounds();
		
		GameConstants.gameStatus = GameConstants.IN_INTRO;
		
		getSc().playMusic[getSc().WELCOME_SOUND] = true;
		setText(getRString(R.string.welcome));
		
		getGameView().getGameThread().resetTime();

		// The counter grows by one on each intro visit until it passes 10. Starting from 0, visits
		// 1–11 raise it to 11, and the 12th visit shows the rating prompt, which appears once.
		if ((GameConstants.rateCounter > 10) && (!GameConstants.rateDialogShown)) {
			GameConstants.rateDialogShown = true;
			showRateDialog();
		} else {
			GameConstants.rateCounter++;
		}
		
		// Capped at 2 and counted only while the other-game offer is still wanted.
		if ((GameConstants.showVampireDialog) && (GameConstants.vampireCounter < 2)) {
			GameConstants.vampireCounter++;
		}
		
		handleStatusChange();
	}
		
	/**
	 * Clears old highlights first, so any marks drawn afterwards reflect the current board.
	 */
	public void checkIfSolved() {
		Log.i("TVSudoku","checkIfSolved()");
		
		playfield.clearHighlights();
		
		// A solved board records the stop time, resets the name state and ends the game.
		if (playfield.isSolved()) {
			gameStopTime = System.currentTimeMillis();
			Log.i("TVSudoku","checkIfSolved() - game was solved. Going to Aftergame");
			nameEntered = false;
			lastHighscorePosition = -1;
			toAfterGame();
		} else if (playfield.isFilled() || (helpMode && helpModeShowConflict)) {
			playfield.consistencyCheck(true, false);
			Log.i("TVSudoku","checkIfSolved() - game not solved. Showing conflicts");
		}
		
		if (helpMode) {
			if (helpModeShowWrongMoves) {
				// The buzz sounds only when markWrongEntries reports that it marked at least one
				// cell.
				if (playfield.markWrongEntries()) {
					getSc().playSound[getSc().BUZZ_SOUND] = true;
				}
				Log.i("TVSudoku","checkIfSolved() - Wrong entries marked");
			}
			
			if (helpModePencilIn) {
				playfield.autoPencilIn();
				Log.i("TVSudoku","checkIfSolved() - Auto pencil in applied");
			}
		}
	}
    
	// difficulties: 1 = 4x4, 2 = easy 9x9, 3 = medium 9x9, 4 = hard 9x9, 5 = guru 16x16, 6 = insane 16x16
	private void updateCompletionAchievements() {
		// Each solve unlocks the achievement for its level. The counters all rise by one, so the
		// tenth solve completes the 10-game achievement while the 100-game one stands at 10.
		if (playfield.realDifficulty == 1) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_solve_4x4));
		} else if (playfield.realDifficulty == 2) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_solve_easy_9x9));
		} else if (playfield.realDifficulty == 3) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_solve_medium_9x9));
		} else if (playfield.realDifficulty == 4) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_solve_hard_9x9));
		} else if (playfield.realDifficulty == 5) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_solve_guru_16x16));
		} else if (playfield.realDifficulty == 6) {
		    PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_solve_insane_16x16));
		}

		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_10_games), 1);
		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_20_games), 1);
		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_50_games), 1);
		PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_solve_100_games), 1);
	}

	private void updateTimeAchievements() {
        // Limits are strict and in milliseconds: a 4x4 solved in 20900 ms is under 21000 and
        // qualifies, while exactly 21000 ms does not. Only the current level's limit is checked.
        long duration = gameStopTime - gameStartTime;

        if (playfield.realDifficulty == 1 && duration < 21 * 1000L) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_4x4));
        } else if (playfield.realDifficulty == 2 && duration < 361 * 1000L) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_easy_9x9));
        } else if (playfield.realDifficulty == 3 && duration < 601 * 1000L) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_medium_9x9));
        } else if (playfield.realDifficulty == 4 && duration < 901 * 1000L) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_hard_9x9));
        } else if (playfield.realDifficulty == 5 && duration < 2401 * 1000L) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_guru_16x16));
		} else if (playfield.realDifficulty == 6 && duration < 5401 * 1000L) {
			PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_time_challenge_insane_16x16));
		}
    }

	/**
	 * Any difficulty outside 1–5, including 0 or 7, maps to the insane 16x16 board.
	 */
	private String getLeaderboardId(int difficulty) {
		if (difficulty == 1) {
			return getString(R.string.leaderboard_leaderboard_4x4_sudoku);
		} else if (difficulty == 2) {
			return getString(R.string.leaderboard_leaderboard_9x9_easy);
		} else if (difficulty == 3) {
			return getString(R.string.leaderboard_leaderboard_9x9_medium);
		} else if (difficulty == 4) {
			return getString(R.string.leaderboard_leaderboard_9x9_hard);
		} else if (difficulty == 5) {
			return getString(R.string.leaderboard_leaderboard_16x16_guru);
		} else {
			return getString(R.string.leaderboard_leaderboard_16x16_insane);
		}
	}

	private void updateLeaderboard(int difficulty, long time) {
		// The solve time in milliseconds is submitted as the score.
		PlayGames.getLeaderboardsClient(this).submitScore(getLeaderboardId(difficulty), time);
	}

	public void showAchievements() {
		// The achievements intent is fetched asynchronously and launched only if the task
		// succeeds; a failure shows nothing.
		PlayGames.getAchievementsClient(this)
						.getAchievementsIntent()
						.addOnSuccessListener(
										new OnSuccessListener<Intent>() {
											@Override
											public void onSuccess(Intent intent) {
												startActivityForResult(intent, RC_ACHIEVEMENT_UI);
											}
										});
	}

	public void showLeaderboard(int difficulty) {
		// The board is chosen through getLeaderboardId, and the screen opens only if the intent
		// task succeeds.
		PlayGames.getLeaderboardsClient(this)
						.getLeaderboardIntent(getLeaderboardId(difficulty))
						.addOnSuccessListener(
										new OnSuccessListener<Intent>() {
											@Override
											public void onSuccess(Intent intent) {
												startActivityForResult(intent, RC_LEADERBOARD_UI);
											}
										});
	}
	
	public void showLeaderboardDialog() {
		if (leaderboardDialog == null) leaderboardDialog = new LeaderboardDialog(this, this);
        leaderboardDialog.show();
	}

    public void toAfterGame() {
    	// Marking the board invalid stops level select from offering to resume it, and the commit
    	// stores that straight away.
    	playfield.isValid = false;
    	
    	SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		savePreferences(editor);
		editor.commit();
    	
		Log.i("TVSudoku","toAfterGame. nameEntered=" + String.valueOf(nameEntered));
        
		// A revealed solution plays the bomb sound and skips highscores. When a name is already
		// recorded, neither branch runs, so the status stays as it is, which is the case after a
		// restore.
		if (solvePushed) {
			setText(getRString(R.string.tryAgain));
			getSc().playSound[getSc().BOMB_SOUND] = true;
			innerToAfterGame();
		} else
		if (!nameEntered) {
			tutorial.tutorialWasShown = true;
			// checkForHighscore may open the name dialog or an interstitial, but the screen still
			// switches to after-game immediately.
			checkForHighscore();
			innerToAfterGame();
		}

		System.gc();
	}
	
    public void innerToAfterGame() {
    	// Sounds are stopped only when coming from another screen; the game-over music is
    	// requested each time.
    	if (GameConstants.gameStatus != GameConstants.IN_AFTER_GAME)
    		stopSounds();
    		
		GameConstants.gameStatus = GameConstants.IN_AFTER_GAME;
	
		getSc().playMusic[getSc().GAME_OVER_SOUND] = true;
		getGc().buttonPad.adjustSelectedButton();
		
		System.gc();
		
		handleStatusChange();
	}

	public void toLevelSelect() {
		stopSounds();

		GameConstants.gameStatus = GameConstants.IN_LEVEL_SELECT;
		
		// Resuming an unfinished board comes first, then the one-time tutorial offer; only when
		// neither applies is the plain level-select title shown.
		if (playfield.isValid) {
			setText(getRString(R.string.resumeGame));
			showResumeDialog();
    	} else if (!tutorial.tutorialWasShown) {
			setText(getRString(R.string.welcome));
			showTutorialDialog();
		} else {
			setText(getRString(R.string.levelSelect));
       	}
		
		System.gc();

		handleStatusChange();
	}

	public void toGenerate() {
		stopSounds();

		GameConstants.gameStatus = GameConstants.IN_GENERATION;
		// startGeneration is raised and emergencyBreak cleared, so a generation stopped by back()
		// can run again.
		getSc().playMusic[getSc().GENERATING_SOUND] = true;
		setText(getRString(R.string.generatingField));
		GameConstants.startGeneration = true;
		playfield.emergencyBreak = false;

		System.gc();
		
		handleStatusChange();
	}

	/**
	 * With newField true the timer and both help flags restart. With false (resume) they are kept,
	 * so an assisted game stays out of the highscores.
	 */
	public void toGame(boolean newField) {
		System.gc();
		
		stopSounds();

		GameConstants.gameStatus = GameConstants.IN_GAME;
		// Every entry puts the cursor on the top-left cell and resets the button pad.
		playfield.selectField(0, 0);
		getGc().buttonPad.reset();
		
		if (newField) {
			gameStartTime = System.currentTimeMillis();
            helpMode = false;
            helpModeUsed = false;
		}
		
		solvePushed = false;
		GameConstants.selectedInterface = GameConstants.PLAYFIELD;
		
		setText(getRString(R.string.welcome) + " " + getRString(R.string.levelShort) + " " + playfield.difficultyText());

		getGameView().startGame();
		
		handleStatusChange();
	}

	@Override
	public synchronized void toTutorial() {
		stopSounds();
	
		// Marking the board invalid keeps the tutorial puzzle from being offered for resume.
		// Difficulty 3 sizes everything for 9x9 before fromString loads the fixed puzzle.
		GameConstants.gameStatus = GameConstants.IN_TUTORIAL;
		playfield.isValid = false;
		playfield.setDifficulty(3);
		actionDifficulty();
		playfield.fromString("300000h0000b0a0i000i0hfe00000000000bh0ag0be0f00c000000dci0d0g0000ge000c00f00000000", true);
		playfield.selectField(0, 0);
		GameConstants.selectedInterface = GameConstants.PLAYFIELD;
		getGc().buttonPad.reset();
		
		tutorial.reset();
		setText(getRString(R.string.tutorial));

		System.gc();
		
		handleStatusChange();
	}

	public void toGameAfterRestore() {
		stopSounds();

		GameConstants.gameStatus = GameConstants.IN_GAME;
		// Unlike toGame, this keeps the restored cursor, interface and help state and only adjusts
		// the button selection.
		getGc().buttonPad.adjustSelectedButton();
		
		handleStatusChange();
	}

	@Override
	public void retrievePreferences(SharedPreferences settings) {
		super.retrievePreferences(settings);
	
		if (settings != null) {
			GameConstants.playMusic = settings.getBoolean("playMusic", true); // read settings
			GameConstants.playSFX = settings.getBoolean("playSFX", true);
			playerName = settings.getString("playerName", "");
			playfield.restoreStateFromPreferences(settings);
			gameElapsedTime = settings.getLong("gameElapsedTime", -1);
			helpMode = settings.getBoolean("helpMode", false);
			helpModeUsed = settings.getBoolean("helpModeUsed", false);
			helpModePencilIn = settings.getBoolean("helpModePencilIn", false);
			helpModeShowWrongMoves = settings.getBoolean("helpModeShowWrongMoves", false);
			helpModeShowConflict = settings.getBoolean("helpModeShowConflict", false);
			tutorial.tutorialWasShown = settings.getBoolean("tutorialWasShown", false);
			// The other-game offer is on by default until the player declines it.
			GameConstants.showVampireDialog = settings.getBoolean("showVampireDialog",true);
			GameConstants.vampireCounter = settings.getInt("vampireCounter",0);
			
		} else {
			GameConstants.playMusic = true;
			GameConstants.playSFX = true;
			playerName = "";
		}
	
		Log.i("TVSudoku","Retrieved Preferences");
	}
	
	@Override
	public void initPlayServices() {
		playServicesAvailable = false;
		PlayGamesSdk.initialize(this);
		initializeRateDialog();
	    PlayGames.getGamesSignInClient(this).isAuthenticated()
	        .addOnCompleteListener(isAuthenticatedTask -> {
	          boolean isAuthenticated =
	              (isAuthenticatedTask.isSuccessful() &&
	                  isAuthenticatedTask.getResult().isAuthenticated());
	          if (isAuthenticated) {
				  PlayGames.getPlayersClient(this).getCurrentPlayer()
								  .addOnCompleteListener(
												  task -> {
													  // Get the playerId in the OnCompleteListener; a failed request leaves
													  // play services unavailable.
													  if (!task.isSuccessful()) return;
													  playerID = task.getResult().getPlayerId();
													  Log.i("TVSudoku", "Google Play Services Authentication succeeded");
													  Log.i("TVSudoku", "Player ID = " + playerID);
													  playServicesAvailable = true;
												  });
	          } else {
	            Log.i("TVSudoku","Google Play Services Authentication failed");
	          }
	        });
	}

	@Override
	public void createConstants() {
    	setSc(new SoundConstants());
	    getSc().init(this);
	    Log.i("TVSudoku","SoundConstants Initiated");
	                
	    setGc(new GraphicsConstants());
	    getGc().init(this, getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	    Log.i("TVSudoku","GraphicsConstants Initiated"); 
	    
	    playfield = new Playfield(this);
	    numberPad = new NumberPad(playfield, getGc(), this, getGc().area[6]);
	    highscore = new Highscore(GameConstants.MAX_LEVEL, GameConstants.NUMBER_OF_HIGHSCORES);
	    
	    loadHighscores(); // recover highscores from file
	    
	    tutorial = new Tutorial(this, getGc(), getBrowserAvailable());
	}
	
	@Override
	public void savePreferences(Editor editor) {
		Log.i("TVSudoku","game.savePreferences() called");
        super.savePreferences(editor);
        
    	editor.putBoolean("playMusic", GameConstants.playMusic); // write settings
    	editor.putBoolean("playSFX", GameConstants.playSFX);
    	editor.putString("playerName", playerName);
    	editor.putBoolean("tutorialWasShown", tutorial.tutorialWasShown);
    	playfield.saveStateToPreferences(editor);
    	
    	editor.putLong("gameElapsedTime", gameElapsedTime = (System.currentTimeMillis() - gameStartTime));
        editor.putBoolean("helpMode",helpMode);
        editor.putBoolean("helpModeUsed",helpModeUsed);
        editor.putBoolean("helpModeShowWrongMoves",helpModeShowWrongMoves);
        editor.putBoolean("helpModePencilIn",helpModePencilIn);
        editor.putBoolean("helpModeShowConflict",helpModeShowConflict);
		editor.putBoolean("showVampireDialog",GameConstants.showVampireDialog);
		editor.putInt("vampireCounter", GameConstants.vampireCounter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (billingClient == null) {
			Log.i("TVSudoku", "onResume() - initBilling()");
			initBilling();
		} else {
			if (billingClient.isReady()) {
				Log.i("TVSudoku", "onResume() - getProductDetails()");
				getProductDetails();
				confirmIfUnlockPurchased();
			} else if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED){
				Log.i("TVSudoku", "onResume() - onBillingServiceDisconnected()");
				onBillingServiceDisconnected(); // that will also restart the connection
			} else if (billingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
				Log.i("TVSudoku", "onResume() - closed billing client - initBilling()");
				initBilling();
			}
		}
	}
	
	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		
		playfield.destroy();
		numberPad.destroy();
		
		changeStatus = null;
		
		Log.i("TVSudoku","**************************");
		Log.i("TVSudoku","*** TVSudoku DESTROYED ***");
		Log.i("TVSudoku","**************************");
	}
	
	@Override
	public boolean okToShowAds() {
		return super.okToShowAds() && purchase_check_complete;
	}
	
	@Override
	public void checkAge() {
		if (purchase_check_complete) {
			super.checkAge();
		}
	}
	
	/**
	 * The lock is cleared before saveHighscores, because saving is skipped while locked. The full
	 * repaint refreshes locked buttons and levels.
	 */
	public void unlockApp(boolean showNotification) {
		if (showNotification) showPurchaseConfirmation();
		GameConstants.IS_LOCKED = false;
		getGameView().getGameThread().requestFullPaint = true;
		saveHighscores();
		Log.i("TVSudoku","App unlocked");
		purchase_check_complete = true;
	}
	
	/**
	 * Leaves purchase_check_complete untouched; callers set it themselves.
	 */
	public void lockApp() {
		GameConstants.IS_LOCKED = true;
		getGameView().getGameThread().requestFullPaint = true;
		Log.i("TVSudoku","App locked");
	}

	@Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			Log.i("TVSudoku","Purchase successfully acknowledged");
		}
	}

	/**
	 * Returns true only for a purchased "complete_unlock". The app is unlocked before the purchase
	 * is acknowledged, and the acknowledgement is sent only once. Restored purchases
	 * (showNotification false) get a toast instead of the dialog.
	 */
	public boolean handlePurchase(Purchase purchase, boolean showNotification) {
		Log.i("TVSudoku","handlePurchase - purchase=" + purchase.toString());
		Log.i("TVSudoku","handlePurchase - purchase.getSkus()=" + purchase.getProducts());

		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if (purchase.getProducts().contains("complete_unlock")) {
				unlockApp(showNotification);
				if (!showNotification) showToast(getRString(R.string.tasksAreUnlocked));
				 if (!purchase.isAcknowledged()) {
					 AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
										.build();
				billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
				}
				return true;
			} else if (showNotification) {
				showUnknownSKU();
			}
		} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
			// pending purchase: keep the app locked and tell the user
			if (purchase.getProducts().contains("complete_unlock")) {
				lockApp();
				showPurchasePending();
			}
		}

	 	return false;
	}

	/**
	 * After the first purchase that unlocks, the short-circuit skips the rest. For example,
	 * [pending unlock, purchased unlock] first locks and shows the pending notice, then unlocks
	 * and returns true. A null list returns false.
	 */
	public boolean handlePurchasesList(List<Purchase> purchases, boolean showNotification) {
		if (purchases != null) {
			boolean purchaseProcessed = false;
			
			for (Purchase purchase : purchases) {
			 	if (purchaseProcessed || handlePurchase(purchase, showNotification)) {
			 		purchaseProcessed = true;
			 	}	
			 	
				Log.i("TVSudoku","handlePurchasesList - purchases size=" + String.valueOf(purchases.size()));
			}
			
			return purchaseProcessed;
		}
		
		Log.i("TVSudoku","handlePurchasesList - purchases size was null");
		return false;
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			if (!handlePurchasesList(list, false)) {
				lockApp();
			}

			Log.i("TVSudoku","confirmIfUnlockPurchased() - Purchase list size=" + String.valueOf(list.size()));
			Log.i("TVSudoku","confirmIfUnlockPurchased() - Purchases processed");

		} else
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			if (!handlePurchasesList(list, false)) {
				lockApp();
				showUserCancelled();
			}

		} else {
			Log.i("TVSudoku","confirmIfUnlockPurchased() - purchases==null" + String.valueOf(list == null));
		}
		
		purchase_check_complete = true;
		checkAge();
	}
	
	/**
	 * Queries in-app purchases only when the client is ready; otherwise nothing happens until the
	 * next onResume or setup.
	 */
	public void confirmIfUnlockPurchased() {
		if (billingClient.isReady()) {
			billingClient.queryPurchasesAsync(
					QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
		} else {
			Log.i("TVSudoku","confirmIfUnlockPurchased() - billing Client not ready");
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			if (!handlePurchasesList(purchases, true)) {
				lockApp();
			}
			
			Log.i("TVSudoku","onPurchasesUpdatedListener - purchases size=" + String.valueOf(purchases.size()));
			
		} else
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			if (!handlePurchasesList(purchases, false)) {
				showUserCancelled();
				lockApp();
			}
			
		} else
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			// Already-owned items are handled again from the list given; if none unlocks, the app
			// stays locked.
			if (!handlePurchasesList(purchases, false)) {
				lockApp();
			} else {
				showItemAlreadyOwned();
			}
			
		} else
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
			// Billing outages and missing items only show notices and leave the lock as it is.
			showBillingUnavailable();
			
		} else
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
			showItemUnavailable();
		} else {
			showBillingFailure();
		}
		
		purchase_check_complete = true;
		checkAge();
	}
	
	/**
	 * Asks for the single unlock product. On success, its first result becomes billingFlowParams
	 * for startBillingProcess. An empty or failed answer leaves the params unchanged.
	 */
	public void getProductDetails() {
		QueryProductDetailsParams queryProductDetailsParams =
		    QueryProductDetailsParams.newBuilder()
		        .setProductList(
		            List.of(
		                QueryProductDetailsParams.Product.newBuilder()
		                    .setProductId("complete_unlock")
		                    .setProductType(BillingClient.ProductType.INAPP)
		                    .build()))
		        .build();

		billingClient.queryProductDetailsAsync(
		    queryProductDetailsParams,
		    new ProductDetailsResponseListener() {
		        @Override
		        public void onProductDetailsResponse(BillingResult billingResult,
		            List<ProductDetails> productDetailsList) {
		        	if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {  
		        		// process returned productDetailsList
		        		if (productDetailsList != null && productDetailsList.size()>0) {
		        			Log.i("TVSudoku","productDetailsList.size()="+String.valueOf(productDetailsList.size()));
		
		        			billingFlowParams = BillingFlowParams.newBuilder()
		        					.setProductDetailsParamsList(List.of(
		        					        BillingFlowParams.ProductDetailsParams.newBuilder()
		        					                .setProductDetails(productDetailsList.get(0))
		        					                .build()
		        					))
		        					.build();
		        			
		        			Log.i("TVSudoku","productDetailsList: "+productDetailsList.toString());
		        		} else {
		        			Log.i("TVSudoku","Purchase Item not Found");
		        		}
		        	} else { 
		        		Log.i("TVSudoku","BillingResult: "+billingResult.getDebugMessage());
		        	} 
		        }
		    }
		);
	}
	
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			Log.i("TVSudoku","Billing Client Setup finished");
			
			billingInitialized=true;
			billingDisconnected=false;
			restartCounter=0;

			Log.i("TVSudoku","Querying SKU Details");
			getProductDetails();
			
			Log.i("TVSudoku","Confirm if the unlock was already purchased");
			confirmIfUnlockPurchased();
			
		} else {
			Log.i("TVSudoku","Billing Client Setup failed");
			purchase_check_complete = true;
			checkAge();
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		// retry connecting a limited number of times
		billingDisconnected = true;
		// From 0, the first five disconnects reconnect and the sixth stops, until a successful
		// setup resets the counter.
		restartCounter++;
		if (restartCounter <= 5) billingClient.startConnection(this);
	}
	
	public void initBilling() {
		// This activity receives purchase updates; enablePendingPurchases lets PENDING purchases
		// reach handlePurchase.
		billingClient = BillingClient.newBuilder(this)
				.setListener(this)
				     .enablePendingPurchases()
				        .build();
		// The connection result arrives in onBillingSetupFinished.
		billingClient.startConnection(this);
		Log.i("TVSudoku","billingClientInitialized");
	}
	
	public void startBillingProcess() {
		// Needs a ready client and loaded product details; otherwise the billing-unavailable
		// notice is shown.
		if (billingClient.isReady() && billingFlowParams != null) {
		    BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
		    Log.i("TVSudoku","startBillingProcess() - billingResult: "+billingResult.getResponseCode());
		    Log.i("TVSudoku","startBillingProcess() - billingDebugMessage: "+billingResult.getDebugMessage());
		    // If the item is already owned, the purchases are queried again so the unlock is
		    // applied.
		    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
		       confirmIfUnlockPurchased();
		    }
		} else {
			showBillingUnavailable();
		}
	}
	
	private void initializeRateDialog() {
		// Fetches the ReviewInfo in advance, because showRateDialog cannot request one itself.
		manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
		  if (task.isSuccessful()) {
		    // We can get the ReviewInfo object
		    reviewInfo = task.getResult();
		  } else {
		    // There was some problem, continue regardless of the result.
		    reviewInfo = null;
		  }
		});
	}
	
	@Override
	public void showRateDialog() {
		// The review flow needs the ReviewInfo prefetched in initializeRateDialog. If that failed
		// or has not finished, nothing is shown.
		if (!isFinishing() && getBrowserAvailable() && manager != null && reviewInfo != null) {
			Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
			flow.addOnCompleteListener(task -> {
				// The flow has finished. The API does not indicate whether the user
				// reviewed or not, or even whether the review dialog was shown. Thus, no
				// matter the result, we continue our app flow.
			});
		}
	}
	
	public void showUnlockDialog() {
		// Built on each call; a positive answer starts the purchase in onClick.
		unlock = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.unlockApp)).setPositiveButton(getRString(R.string.unlockNow), this).setNegativeButton(getRString(R.string.noUnlock), this).setCancelable(true).setMessage(getRString(R.string.whyUnlock)).create();

		if (!isFinishing()) {
			unlock.show();
		}
	}
	
	public void showUserCancelled() {
    	// Each notice replaces notificationDialog and has only an OK button, which onClick passes
    	// to super.onClick as a negative click.
    	notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.userCancelled)).setNegativeButton(getRString(R.string.ok), this).setCancelable(true).setMessage(getRString(R.string.userCancelledText)).create();

		if (!isFinishing()) {
			notificationDialog.show();
		}
	}
	
	public void showItemAlreadyOwned() {
    	notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.itemAlreadyOwned)).setNegativeButton(getRString(R.string.ok), this).setCancelable(true).setMessage(getRString(R.string.itemAlreadyOwnedText)).create();

		if (!isFinishing()) {
			notificationDialog.show();
		}
	}
	
	public void showPurchaseConfirmation() {
    	notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.purchaseConfirmation)).setNegativeButton(getRString(R.string.ok), this).setCancelable(true).setMessage(getRString(R.string.purchaseConfirmationText)).create();

		if (!isFinishing()) {
			notificationDialog.show();
		}
	}
	
	public void showBillingUnavailable() {
    	notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.billingUnavailable)).setNegativeButton(getRString(R.string.ok), this).setCancelable(true).setMessage(getRString(R.string.billingUnavailableText)).create();

		if (!isFinishing()) {
			notificationDialog.show();
		}
	}
	
	public void showItemUnavailable() {
    	notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.itemUnavailable)).setNegativeButton(getRString(R.string.ok), this).setCancelable(true).setMessage(getRString(R.string.itemUnavailableText)).create();

		if (!isFinishing()) {
			notificationDialog.show();
		}
	}
	
	public void showBillingFailure() {
    	notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.billingFailure)).setNegativeButton(getRString(R.string.ok), this).setCancelable(true).setMessage(getRString(R.string.billingFailureText)).create();

		if (!isFinishing()) {
			notificationDialog.show();
		}
	}
	
	public void showPurchasePending() {
    	notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.purchasePending)).setNegativeButton(getRString(R.string.ok), this).setCancelable(true).setMessage(getRString(R.string.purchasePendingText)).create();

		if (!isFinishing()) {
			notificationDialog.show();
		}
	}
	
	public void showUnknownSKU() {
    	notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.unknownSKU)).setNegativeButton(getRString(R.string.ok), this).setCancelable(true).setMessage(getRString(R.string.unknownSKUText)).create();

		if (!isFinishing()) {
			notificationDialog.show();
		}
	}
	
	// rejects whitespace and control characters; a newline confirms the name entry
	public class AndroidCanInputFilter implements InputFilter {
    	
      	/**
      	 * Any character below 33 (space and control characters) rejects the whole inserted chunk
      	 * by returning "", so pasting "Jo hn" adds nothing. A newline first submits the current
      	 * field text, for example "Ann", then dismisses the dialog.
      	 */
      	@Override
        public CharSequence filter(CharSequence source, int start, int
		                           end, Spanned dest, int dstart, int dend) {
    		
    	  boolean allValid = true;
    	  boolean newLineEntered = false;
          for (int i = 0; i < source.length(); i++) {
    	    if (source.charAt(i) == '\n') newLineEntered = true;
            if (source.charAt(i) < 33) {
              allValid = false;
            }
          }

    	  if (newLineEntered) {
    		  onClick(textEntryDialog, Dialog.BUTTON_POSITIVE);
    		  textEntryDialog.dismiss();
    		  return null;
    	  } else {
            return allValid ? null : "";
          }
        }
    }
}
