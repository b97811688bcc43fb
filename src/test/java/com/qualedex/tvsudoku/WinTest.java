/*
 * Robolectric tests of how a game ends: finishing a board by key, name entry, the internal ad, the
 * after-game screen by D-pad and by touch, and the achievement and leaderboard intents. Helpers
 * finish the board through a real key press, reach the after-game screen, start a new game and tap
 * touch areas by index.
 */
package com.qualedex.tvsudoku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class WinTest extends GameTest {
	/**
	 * Fills the board with the solution, then finds the first non-preset cell holding 0..8,
	 * because only those values have a digit key KEYCODE_1 + value. It deletes that cell and types
	 * the value back, so the win comes from a key.
	 */
	static void finishByKey(GameTest test) {
		Playfield playfield = test.game.playfield;
		playfield.showSolution();
		for (int i = 0; playfield.getCurrentField().isPreSet() || playfield.getCurrentField().getContent() >= 9; i++) {
			playfield.selectField(i % playfield.maxX, i / playfield.maxX);
		}
		int value = playfield.getCurrentField().getContent();
		test.key(KeyEvent.KEYCODE_DEL);
		test.key(KeyEvent.KEYCODE_1 + value);
	}

	/**
	 * After the action runs and the looper settles, the intent of the next activity started for a
	 * result is returned.
	 */
	Intent started(Runnable show) throws InterruptedException {
		show.run();
		Launcher.settle(0);
		return shadowOf(game).getNextStartedActivityForResult().intent;
	}

	/** On a TV: win, name entry (filtered, Enter), internal ad, after game with stars, top ten, achievements, leaderboard. */
	@Test
	public void winGoesThroughNameEntryAndAdToAfterGame() throws Exception {
		startTv();
		// Reads the ten-games increment before playing as the baseline for the +1 check.
		int steps = started(game::showAchievements).getBundleExtra("increments").getInt(game.getString(R.string.achievement_solve_10_games));
		play(1);
		Launcher.settle(20);
		finishByKey(this);
		// The solve time becomes the score checked in the highscore and leaderboard.
		long time = game.gameStopTime - game.gameStartTime;
		EditText name = Launcher.find(Launcher.dialog().getWindow().getDecorView(), EditText.class);
		// The appends " B" and "\tC" are dropped whole, so only the first name is kept.
		name.append("Ann");
		name.append(" B");
		name.append("\tC");
		assertEquals("Ann", name.getText().toString());
		// Enter ends the entry and leads to status 20, with the ad view loading the default file.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Launcher.settle(10);
		assertEquals(20, GameConstants.gameStatus);
		WebView ad = Launcher.find(Launcher.dialog().getWindow().getDecorView(), WebView.class);
		assertEquals(game.getString(R.string.defaultWebviewFile), shadowOf(ad).getLastLoadedUrl());
		// Positive opens a VIEW intent and ends at 104, with the score in level 0 and level 1
		// still empty. No highscore file is written.
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		assertEquals(104, GameConstants.gameStatus);
		assertEquals("Ann", game.highscore.getName(0, 0));
		assertEquals(time, game.highscore.getScore(0, 0));
		assertEquals(-1, game.highscore.getScore(1, 0));
		assertFalse(game.getFileStreamPath(GameConstants.HIGHSCORE_FILE).exists());
		// The log is cleared so that only this frame's "Stars triggered" entry counts.
		ShadowLog.clear();
		Launcher.frame(game, WIDTH, HEIGHT);
		assertTrue(ShadowLog.getLogsForTag("TVSudoku").stream().anyMatch(l -> l.msg.equals("Stars triggered")));
		Intent achievements = started(game::showAchievements);
		assertTrue(achievements.getStringArrayListExtra("unlocked").contains(game.getString(R.string.achievement_solve_4x4)));
		assertEquals(steps + 1, achievements.getBundleExtra("increments").getInt(game.getString(R.string.achievement_solve_10_games)));
		Intent leaderboard = started(() -> game.showLeaderboard(1));
		assertEquals(game.getString(R.string.leaderboard_leaderboard_4x4_sudoku), leaderboard.getStringExtra("leaderboard_id"));
		assertTrue(leaderboard.getLongExtra("best_score", Long.MAX_VALUE) <= time);
	}

	/** Unlocked: a guru 16x16 solved under its time limit earns the guru time challenge. */
	@Test
	public void guruUnderItsTimeLimitEarnsItsTimeChallenge() throws Exception {
		startTv();
		// Guru play needs the lock off.
		GameConstants.IS_LOCKED = false;
		play(5);
		finishByKey(this);
		assertTrue(started(game::showAchievements).getStringArrayListExtra("unlocked").contains(game.getString(R.string.achievement_time_challenge_guru_16x16)));
	}

	/**
	 * Plays level 1, and with interface 3 and button 0 selected, center leads straight to the
	 * after-game status 104.
	 */
	void solved() throws InterruptedException {
		play(1);
		Launcher.settle(20);
		GameConstants.selectedInterface = 3;
		game.getGc().buttonPad.selectedButton = 0;
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(104, GameConstants.gameStatus);
	}

	String title() {
		return String.valueOf(shadowOf(Launcher.dialog()).getTitle());
	}

	/** After game by D-pad: more games opens the store and its button is drawn up again, leaderboard the unlock dialog while locked, choose level, new game. */
	@Test
	public void afterGameByDpad() throws Exception {
		startTv();
		solved();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		// The bitmap drawnByUpdate gives at once must not be the same object as the one after 500.
		Bitmap pushed = drawnByUpdate(0);
		assertNotSame(pushed, drawnByUpdate(500));
		// While locked, the leaderboard button opens the unlock dialog. Down and center afterwards
		// choose a level (103).
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(game.getString(R.string.unlockApp), title());
		press(Dialog.BUTTON_NEGATIVE);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(103, GameConstants.gameStatus);
		solved();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		newGame();
	}

	/** After game by touch on a phone: more games, leaderboard (unlock dialog, then the leaderboard when unlocked), new game, choose level. */
	@Test
	public void afterGameByTouch() throws Exception {
		// Phone touch areas: 12 opens the store, 9 the leaderboard, 10 a new game and 11 level
		// choice.
		startPhone(false);
		solved();
		tap(12);
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		tap(9);
		assertEquals(game.getString(R.string.unlockApp), title());
		press(Dialog.BUTTON_NEGATIVE);
		GameConstants.IS_LOCKED = false;
		tap(9);
		assertEquals(game.getString(R.string.leaderboard_leaderboard_4x4_sudoku), shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));
		tap(10);
		newGame();
		solved();
		tap(11);
		assertEquals(103, GameConstants.gameStatus);
	}

	/**
	 * Waits for generation and expects a valid level-1 board in play (status 3).
	 */
	void newGame() throws InterruptedException {
		Launcher.awaitGeneration();
		Launcher.settle(20);
		assertEquals(3, GameConstants.gameStatus);
		assertTrue(game.playfield.isValid);
		assertEquals(1, game.playfield.realDifficulty);
	}

	void tap(int area) throws InterruptedException {
		Launcher.tap(game, game.getGc().area[area].centerX(), game.getGc().area[area].centerY());
		Launcher.settle(0);
	}
}
