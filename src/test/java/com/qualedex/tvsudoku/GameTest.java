package com.qualedex.tvsudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.qualedex.game.BaseHelperThread;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests that run the real Game activity in Robolectric: resets the game's static state,
 * starts the activity as a TV or a phone, gives it a surface the way the launcher does, and ends it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	static final int WIDTH = 1280;
	static final int HEIGHT = 720;

	ActivityController<Game> controller;
	Game game;

	@Before
	public void resetStatics() {
		GameConstants.gameStatus = 0;
		GameConstants.desiredGameStatus = 0;
		GameConstants.IS_LOCKED = true;
		GameConstants.playMusic = true;
		GameConstants.playSFX = true;
		GameConstants.rateCounter = 0;
		GameConstants.rateDialogShown = false;
		GameConstants.selectedInterface = 0;
		GameConstants.startGeneration = false;
		GameConstants.showVampireDialog = true;
		GameConstants.vampireCounter = 0;
		BaseHelperThread.SHOW_AGE_VERIFICATION = false;
	}

	@After
	public void end() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Starts the activity (landscape 1280x720, or portrait 720x1280) and lets the main looper run. */
	Game start(boolean tv, boolean portrait) throws InterruptedException {
		Launcher.setScreen(tv, portrait, portrait ? HEIGHT : WIDTH, portrait ? WIDTH : HEIGHT);
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		Launcher.settle(10);
		return game;
	}

	/** Starts a TV in landscape, accepts the EULA and gives the view its surface. */
	Game startTv() throws InterruptedException {
		start(true, false);
		press(Dialog.BUTTON_POSITIVE);
		Launcher.giveSurface(game, WIDTH, HEIGHT);
		return game;
	}

	/** Starts a phone, answers the age question as a kid and gives the view its surface. */
	Game startPhone(boolean portrait) throws InterruptedException {
		start(false, portrait);
		Launcher.dialog().findViewById(R.id.button_kid).performClick();
		Launcher.giveSurface(game, portrait ? HEIGHT : WIDTH, portrait ? WIDTH : HEIGHT);
		return game;
	}

	/** Presses a button of the showing alert dialog and lets the main looper run. */
	void press(int which) throws InterruptedException {
		((AlertDialog) Launcher.dialog()).getButton(which).performClick();
		Launcher.settle(10);
	}

	void key(int keyCode) {
		Launcher.key(game, keyCode);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The bitmap that the button pad's update draws last after elapsed milliseconds. */
	Bitmap drawnByUpdate(long elapsed) {
		Bitmap[] drawn = new Bitmap[1];
		Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn[0] = bitmap;
			}
		};
		game.getGc().buttonPad.update(canvas, game, elapsed);
		return drawn[0];
	}

	/** Chooses a level on the level select screen and waits for the generated game. */
	void play(int level) throws InterruptedException {
		game.toLevelSelect();
		if (Launcher.dialog() != null) {
			Launcher.dialog().dismiss();
		}
		game.playfield.setDifficulty(level);
		game.actionDifficulty();
		game.toGenerate();
		Launcher.awaitGeneration();
	}
}
