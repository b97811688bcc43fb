/*
 * Robolectric tests that drive the Game activity through the inherited GameTest helpers (start,
 * key, press, play, end, resetStatics). They cover the first-start dialogs, the intro menu by
 * D-pad and touch, the back key on each screen, state kept across restart and recreation, the rate
 * counter, sound request flags, layouts and drawing, and AgeVerification. Screens are checked
 * through the raw GameConstants.gameStatus numbers.
 */
package com.qualedex.tvsudoku;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;

import com.qualedex.gameWithAds.AgeVerification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

public class StartTest extends GameTest {
	private static final int CENTER = KEYCODE_DPAD_CENTER;

	/**
	 * The statics are cleared before the new start, so anything checked afterwards must come from
	 * what the game stored. The surface is WIDTH by HEIGHT in landscape and swapped for portrait.
	 */
	private void again(boolean tv, boolean portrait, boolean surface) throws InterruptedException {
		end();
		resetStatics();
		start(tv, portrait);
		if (surface) Launcher.giveSurface(game, portrait ? HEIGHT : WIDTH, portrait ? WIDTH : HEIGHT);
	}

	/**
	 * String.valueOf turns a missing title into "null" instead of throwing.
	 */
	private String title() {
		return String.valueOf(shadowOf(Launcher.dialog()).getTitle());
	}

	private void tap(Rect r) {
		Launcher.tap(game, r.centerX(), r.centerY());
		// Idling the main looper runs the work the tap posted before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void dismiss() {
		if (Launcher.dialog() != null) Launcher.dialog().dismiss();
	}

	private int status() {
		return GameConstants.gameStatus;
	}

	private void cell(boolean preset) {
		Playfield p = game.playfield;
		// Walks cells row by row from index 0 until the selected cell's preset flag matches, so
		// the board must hold at least one cell of the wanted kind.
		for (int i = 0; p.getCurrentField().isPreSet() != preset; i++) p.selectField(i % p.maxX, i / p.maxX);
	}

	/** TV asks for the EULA (decline finishes, accept goes on), a phone asks the age instead; preferences and highscores come back. */
	@Test
	public void firstStartAsksOnceAndLoadsWhatWasStored() throws Exception {
		// A phone's first start shows the age dialog with kid and adult buttons, and choosing
		// adult closes it.
		start(false, false);
		assertNotNull(Launcher.dialog().findViewById(R.id.button_kid));
		Launcher.dialog().findViewById(R.id.button_adult).performClick();
		assertNull(Launcher.dialog());
		assertTrue(game.ageVerification.userIsAdult());
		// A TV start shows the EULA instead, and declining it finishes the activity.
		again(true, false, false);
		assertEquals(game.getString(R.string.eula), title());
		press(Dialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		again(true, false, false);
		press(Dialog.BUTTON_POSITIVE);
		assertNull(Launcher.dialog());
		assertFalse(game.isFinishing());
		// The score is stored with the lock off and is expected back as entry 0 of level 0 after
		// the next start, which asks nothing.
		GameConstants.IS_LOCKED = false;
		game.highscore.storeScore(0, 4321, "Ann");
		game.saveHighscores();
		again(true, false, false);
		assertNull(Launcher.dialog());
		assertEquals(4321, game.highscore.getScore(0, 0));
		assertEquals("Ann", game.highscore.getName(0, 0));
	}

	/** Intro cursor wraps 0..2; sound, About and Play by D-pad and by touch. */
	@Test
	public void introActsOnCursorAndTouch() throws Exception {
		startTv();
		IntroLayout intro = game.getGc().introLayout;
		// The cursor starts on 1 (play): two lefts wrap past 0 to 2, and right from 2 wraps to 0.
		// Position 0 is sound and 2 is About.
		key(KEYCODE_DPAD_LEFT);
		key(KEYCODE_DPAD_LEFT);
		assertEquals(2, intro.getCursorPos());
		key(KEYCODE_DPAD_RIGHT);
		assertEquals(0, intro.getCursorPos());
		// Sound starts on, so center on position 0 turns both effects and music off, and tapping
		// the sound rect turns them back on.
		key(CENTER);
		assertFalse(GameConstants.playSFX || GameConstants.playMusic);
		tap(intro.sound);
		assertTrue(GameConstants.playSFX && GameConstants.playMusic);
		key(KEYCODE_DPAD_LEFT);
		key(CENTER);
		assertTrue(Launcher.dialog() instanceof AboutDialog);
		dismiss();
		tap(intro.info);
		assertTrue(Launcher.dialog() instanceof AboutDialog);
		dismiss();
		tap(intro.tvRect);
		assertEquals(103, status());
		dismiss();
		// Back from 103 returns to the intro with the cursor still on 2, so two rights land on
		// play again.
		key(KEYCODE_BACK);
		key(KEYCODE_DPAD_RIGHT);
		key(KEYCODE_DPAD_RIGHT);
		key(CENTER);
		assertEquals(103, status());
	}

	/** Back on each screen, the quit confirmation (TV and phone), quitting through the ad, resuming with the time kept. */
	@Test
	public void backKeyPerScreen() throws Exception {
		startTv();
		key(CENTER);
		// On the first play, center brings up a dialog whose positive answer leads to 101, and
		// back from there returns to the intro.
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(101, status());
		key(KEYCODE_BACK);
		assertEquals(2, status());
		key(CENTER);
		dismiss();
		key(KEYCODE_BACK);
		assertEquals(2, status());
		key(CENTER);
		dismiss();
		// With the helper thread stopped and joined, center stops at 102. Back then goes to 103
		// and sets emergencyBreak.
		game.getGameView().getHelperThread().dropDead = true;
		game.getGameView().getHelperThread().join();
		key(CENTER);
		assertEquals(102, status());
		key(KEYCODE_BACK);
		assertEquals(103, status());
		assertTrue(game.playfield.emergencyBreak);
		controller.pause().resume();
		play(1);
		// Back first steps selectedInterface down from 2 to 1 to 0, with no dialog.
		GameConstants.selectedInterface = 2;
		key(KEYCODE_BACK);
		assertEquals(1, GameConstants.selectedInterface);
		key(KEYCODE_BACK);
		assertEquals(0, GameConstants.selectedInterface);
		assertNull(Launcher.dialog());
		// Moving the start back one minute gives played time that must survive the quit and the
		// resume.
		game.gameStartTime -= 60000;
		String board = game.playfield.toString();
		// At interface 0, back asks for confirmation, and yes leads to status 20 with the ad
		// dialog. Declining the ad returns to the intro, where center offers to resume.
		key(KEYCODE_BACK);
		assertEquals(game.getString(R.string.confirm), title());
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(20, status());
		assertEquals(game.getString(R.string.advertisement), title());
		press(Dialog.BUTTON_NEGATIVE);
		assertEquals(2, status());
		key(CENTER);
		assertEquals(game.getString(R.string.resumeGame), title());
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(3, status());
		assertEquals(board, game.playfield.toString());
		// The resumed clock must include the added minute and run less than ten seconds past it.
		long played = System.currentTimeMillis() - game.gameStartTime;
		assertTrue(played >= 60000 && played < 70000);
		tap(game.getGc().area[0]);
		assertEquals(104, status());
		// emergencyBreak is cleared first so that back from 104 can be seen setting it again.
		game.playfield.emergencyBreak = false;
		key(KEYCODE_BACK);
		assertEquals(103, status());
		assertTrue(game.playfield.emergencyBreak);
		key(KEYCODE_BACK);
		key(KEYCODE_BACK);
		assertTrue(game.isFinishing());
		end();
		resetStatics();
		// A phone game also asks for confirmation on back.
		startPhone(false);
		play(1);
		key(KEYCODE_BACK);
		assertEquals(game.getString(R.string.confirm), title());
	}

	/** Sound setting, player name, tutorial shown and a paused game survive a restart; status, board and selection survive recreation. */
	@Test
	public void stateSurvivesRestartAndRecreation() throws Exception {
		startTv();
		// Left and center turn sound off. Right and center start a game, with the dialog declined.
		key(KEYCODE_DPAD_LEFT);
		key(CENTER);
		key(KEYCODE_DPAD_RIGHT);
		key(CENTER);
		press(Dialog.BUTTON_NEGATIVE);
		key(CENTER);
		Launcher.awaitGeneration();
		// Enters 2 into a non-preset cell so the board differs from a fresh one.
		cell(false);
		key(KEYCODE_2);
		String board = game.playfield.toString();
		game.setPlayerName("Ann");
		again(true, false, true);
		assertFalse(GameConstants.playSFX);
		assertTrue(game.tutorial.tutorialWasShown);
		assertEquals("Ann", game.saveState().getString("playerName"));
		key(CENTER);
		assertEquals(game.getString(R.string.resumeGame), title());
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(board, game.playfield.toString());
		// The selection moves before the recreation checks for cell (1, 1).
		key(KEYCODE_DPAD_RIGHT);
		key(KEYCODE_DPAD_DOWN);
		Bundle saved = new Bundle();
		// The activity is rebuilt from the saved bundle with the statics cleared, so status 3, the
		// board and the selection must come from the bundle.
		controller.pause().saveInstanceState(saved).stop().destroy();
		resetStatics();
		controller = Robolectric.buildActivity(Game.class).setup(saved);
		game = controller.get();
		assertEquals(3, status());
		assertEquals(board, game.playfield.toString());
		assertEquals(1, game.playfield.selectedFieldX);
		assertEquals(1, game.playfield.selectedFieldY);
	}

	/** More than ten intro visits set rateDialogShown with nothing shown; the counter and the flag survive a restart. */
	@Test
	public void ratePromptAfterElevenIntroVisits() throws Exception {
		startPhone(false);
		for (int visit = 1; visit <= 10; visit++) {
			key(CENTER);
			dismiss();
			key(KEYCODE_BACK);
			// After a restart at the fifth visit, the stored counter reads back as 7.
			if (visit == 5) {
				again(false, false, true);
				assertEquals(7, GameConstants.rateCounter);
			}
			// The flag becomes true only on the tenth visit, and no dialog is left open.
			assertEquals(visit == 10, GameConstants.rateDialogShown);
		}
		assertNull(Launcher.dialog());
		again(false, false, false);
		assertTrue(GameConstants.rateDialogShown);
	}

	/** Music flags per screen, effect flags on events, the sound toggle. */
	@Test
	public void soundsFollowScreensAndToggle() throws Exception {
		startTv();
		SoundConstants sc = game.getSc();
		// The sound thread is stopped and joined first, and the request flags in SoundConstants
		// are then read directly.
		game.getGameView().getSoundThread().dropDead = true;
		game.getGameView().getSoundThread().join();
		key(KEYCODE_DPAD_LEFT);
		key(CENTER);
		assertFalse(GameConstants.playSFX || GameConstants.playMusic || sc.playMusic[0]);
		key(CENTER);
		assertTrue(GameConstants.playSFX && GameConstants.playMusic && sc.playMusic[0]);
		// Right and center pick play, and dismissing its dialog clears intro music 0. Down, right
		// and center then request music 2.
		key(KEYCODE_DPAD_RIGHT);
		key(CENTER);
		dismiss();
		assertFalse(sc.playMusic[0]);
		key(KEYCODE_DPAD_DOWN);
		key(KEYCODE_DPAD_RIGHT);
		key(CENTER);
		assertTrue(sc.playMusic[2]);
		Launcher.awaitGeneration();
		assertTrue(sc.playSound[2]);
		// A key on a preset cell requests sound 0, and tapping area 0 requests music 1 and sound
		// 8.
		cell(true);
		key(KEYCODE_1);
		assertTrue(sc.playSound[0]);
		tap(game.getGc().area[0]);
		assertTrue(sc.playMusic[1] && sc.playSound[8]);
	}

	/** Landscape TV and portrait phone layouts (the bottom row moved down on a taller screen), art scaled to the surface, cursor drawing, every screen drawn. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void layoutsScaleDrawAndShowCursor() throws Exception {
		// Runs once as a landscape TV and once as a portrait phone, with width and height swapped
		// for the phone.
		for (boolean tv : new boolean[] {true, false}) {
			int w = tv ? WIDTH : HEIGHT, h = tv ? HEIGHT : WIDTH;
			if (tv) startTv(); else { end(); resetStatics(); startPhone(true); }
			GraphicsConstants gc = game.getGc();
			assertTrue(gc.imagesCreated);
			assertEquals(!tv, gc.portrait_mode);
			assertEquals(w, gc.bufferBitmap.getWidth());
			assertEquals(h, gc.bufferBitmap.getHeight());
			// Every touch area has to lie inside the buffer.
			for (Rect r : gc.area) assertTrue(r.toString(), new Rect(0, 0, w, h).contains(r));
			Rect t = gc.introLayout.tvRect;
			// The frame differs from the buffer at the left edge of tvRect only on TV at first;
			// after up it differs on both devices.
			assertEquals(tv, Launcher.frame(game, w, h).getPixel(t.left, t.centerY()) != gc.bufferBitmap.getPixel(t.left, t.centerY()));
			key(KEYCODE_DPAD_UP);
			assertNotEquals(Launcher.frame(game, w, h).getPixel(t.left, t.centerY()), gc.bufferBitmap.getPixel(t.left, t.centerY()));
			game.toLevelSelect();
			dismiss();
			key(KEYCODE_DPAD_DOWN);
			// Down on level select reaches level 4 on TV but 3 on the phone.
			assertEquals(tv ? 4 : 3, gc.levelSelectLayout.getLevel());
			Bitmap black = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			black.eraseColor(Color.BLACK);
			for (int s : new int[] {2, 103, 102, 3, 101, 104, 20}) {
				GameConstants.gameStatus = s;
				// Of the listed statuses, only 20 draws an all-black frame.
				assertEquals(s == 20, Launcher.frame(game, w, h).sameAs(black));
			}
		}
		// Generating for HEIGHT by 1600 must make areas 11 and 12 equal.
		game.getGc().GenerateScaledImages(HEIGHT, 1600, game);
		assertEquals(game.getGc().area[11], game.getGc().area[12]);
	}

	/** AgeVerification: an answer counts for one year; kid or adult; bundle and preferences round trips; no state resets. */
	@Test
	public void ageAnswerValidForOneYear() {
		// An answer given 11 months ago is valid, while one 13 months old is neither valid nor
		// adult.
		AgeVerification age = new AgeVerification(null);
		assertFalse(age.confirmationIsValid());
		age.restoreState(answer(-11, true));
		assertTrue(age.confirmationIsValid() && age.userIsAdult());
		age.restoreState(answer(-13, true));
		assertFalse(age.confirmationIsValid() || age.userIsAdult());
		age.restoreState(answer(-11, false));
		// The copy takes the kid answer through saveState, and an answer from today goes through
		// preferences; restoreState(null) clears both.
		AgeVerification copy = new AgeVerification(null);
		copy.restoreState(age.saveState());
		assertTrue(copy.confirmationIsValid() && !copy.userIsAdult());
		age.restoreState(answer(0, true));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("age", 0);
		SharedPreferences.Editor editor = prefs.edit();
		age.saveToPreferences(editor);
		editor.commit();
		copy.getFromPreferences(prefs);
		assertTrue(copy.userIsAdult());
		copy.restoreState(null);
		assertFalse(copy.confirmationIsValid() || copy.userIsAdult());
	}

	/**
	 * Builds the two keys restoreState reads, with lastConfirmed set to now moved by monthsAgo
	 * months.
	 */
	private static Bundle answer(int monthsAgo, boolean adult) {
		Calendar when = Calendar.getInstance();
		when.add(Calendar.MONTH, monthsAgo);
		Bundle b = new Bundle();
		b.putLong("lastConfirmed", when.getTimeInMillis());
		b.putBoolean("isAdult", adult);
		return b;
	}
}
