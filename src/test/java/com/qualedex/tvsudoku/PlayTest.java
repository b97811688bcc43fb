package com.qualedex.tvsudoku;

import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PlayTest extends GameTest {
	Playfield p;

	void keys(int... keyCodes) {
		for (int keyCode : keyCodes) key(keyCode);
	}

	/** Input while the helper thread waits at its music stop, so no generation ends before status 102 is seen. */
	void held(Runnable input) {
		synchronized (game.getSc().welcomeSound) {
			input.run();
			assertEquals(102, GameConstants.gameStatus);
		}
	}

	void tap(Rect r) {
		Launcher.tap(game, r.centerX(), r.centerY());
		shadowOf(Looper.getMainLooper()).idle();
	}

	void begin(int level) throws InterruptedException {
		play(level);
		p = game.playfield;
		assertEquals(3, GameConstants.gameStatus);
	}

	int empty() {
		return game.playfield.toString().indexOf('0', 1) - 1;
	}

	Field select(int i) {
		p.selectField(i % p.maxX, i / p.maxX);
		return p.getCurrentField();
	}

	/** Types the solution into every empty cell, the last one off by wrong. */
	Field solve(int wrong) {
		String solution = p.saveState().getString("solution");
		Field last = null;
		for (int i = empty(), end = p.toString().lastIndexOf('0'); i < end; i++) {
			if (select(i).isSet()) continue;
			last = p.getCurrentField();
			key(KEYCODE_1 + (solution.charAt(i) - 'a' + (i == end - 1 ? wrong : 0)) % p.maxX);
		}
		return last;
	}

	/** The texts one frame draws inside a rectangle. */
	List<String> drawn(Rect within) {
		List<String> texts = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (within.contains((int) x, (int) y)) texts.add(text);
			}
		};
		game.getGameView().getGameThread().drawPlayfield(canvas, GameConstants.gameStatus, 40);
		return texts;
	}

	void item(int position) {
		tap(game.getGc().area[ButtonPad.MENU]);
		ListView list = game.menuDialog.listView;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Level select: the first visit offers the tutorial; the cursor wraps; touch on a locked level opens the unlock dialog, on level 1 generates it; best time per level. */
	@Test
	public void levelSelect() throws Exception {
		startTv();
		key(KEYCODE_DPAD_CENTER);
		assertEquals(103, GameConstants.gameStatus);
		assertSame(game.tutorialDialog, Launcher.dialog());
		press(Dialog.BUTTON_NEGATIVE);
		assertTrue(game.tutorial.tutorialWasShown);
		LevelSelectLayout layout = game.getGc().levelSelectLayout;
		int[] moves = {KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT};
		int[] levels = {3, 6, 3, 1, 2};
		for (int i = 0; i < moves.length; i++) {
			key(moves[i]);
			assertEquals(levels[i], layout.getLevel());
		}
		tap(layout.levelRect[3]);
		assertSame(game.unlock, Launcher.dialog());
		game.unlock.dismiss();
		assertFalse(GameConstants.startGeneration);
		game.highscore.storeScore(2, 83000, "best");
		String best = GameConstants.longTimeToString(83000);
		assertTrue(drawn(layout.levelRect[2]).contains(best));
		assertFalse(drawn(layout.levelRect[1]).contains(best));
		held(() -> tap(layout.levelRect[0]));
		assertEquals(1, game.playfield.realDifficulty);
		Launcher.awaitGeneration();
		assertEquals(3, GameConstants.gameStatus);
	}

	/** A chosen level is generated on the helper thread (panels flip) into a game; a generation stopped by emergencyBreak leaves a wiped, invalid board. */
	@Test
	public void generate() throws Exception {
		startTv();
		key(KEYCODE_DPAD_CENTER);
		press(Dialog.BUTTON_NEGATIVE);
		assertFalse(game.getGc().panels[143].isFlipped());
		held(() -> keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER));
		assertEquals(game.getString(R.string.generatingField), game.getGc().titleText.getText());
		Launcher.awaitGeneration();
		assertEquals(3, GameConstants.gameStatus);
		assertTrue(game.playfield.isValid);
		assertTrue(game.getGc().titleText.getText().endsWith(game.playfield.difficultyText(3)));
		assertEquals(GameConstants.FIELD_REMOVE_LEVEL_2, game.playfield.toString().split("0", -1).length - 1);
		for (int i = 0; i < 144; i++) {
			assertTrue(game.getGc().panels[i].isFlipped());
		}
		game.toLevelSelect();
		press(Dialog.BUTTON_NEGATIVE);
		GameConstants.IS_LOCKED = false;
		GameConstants.desiredGameStatus = 0;
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertFalse(game.playfield.isValid);
		for (int i = 0; i < 5000 && GameConstants.desiredGameStatus != 103; i++) {
			game.playfield.emergencyBreak |= game.playfield.toString().chars().anyMatch(Character::isLowerCase);
			Thread.sleep(1);
		}
		assertFalse(game.playfield.isValid);
		assertEquals("6" + "0".repeat(256), game.playfield.toString());
	}

	/** Cursor by D-pad; values by keys, numpad and the number pad (D-pad and touch); delete key and Clear (D-pad and touch); a full board with a conflict marks it. */
	@Test
	public void play() throws Exception {
		startTv();
		begin(3);
		int[] moves = {KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT};
		int[] cursor = {1, 0, 1, 1, 1, 0, 1, 8, 0, 8, 8, 8};
		for (int i = 0; i < moves.length; i++) {
			key(moves[i]);
			assertEquals(cursor[2 * i], p.selectedFieldX);
			assertEquals(cursor[2 * i + 1], p.selectedFieldY);
		}
		Field f = select(empty());
		key(KeyEvent.KEYCODE_2);
		assertEquals(1, f.getContent());
		key(KeyEvent.KEYCODE_NUMPAD_3);
		assertEquals(2, f.getContent());
		key(KeyEvent.KEYCODE_DEL);
		assertFalse(f.isSet());
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT);
		assertEquals(2, GameConstants.selectedInterface);
		key(KEYCODE_DPAD_CENTER);
		assertEquals(5, f.getContent());
		assertEquals(1, GameConstants.selectedInterface);
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertFalse(f.isSet());
		tap(game.numberPad.buttonArea[7]);
		assertEquals(7, f.getContent());
		tap(game.getGc().area[ButtonPad.CLEAR]);
		assertFalse(f.isSet());
		Field last = solve(1);
		assertEquals(3, GameConstants.gameStatus);
		assertTrue(last.hasConflict());
	}

	/** With Note pressed the pad (touch and D-pad) toggles notes instead of values. */
	@Test
	public void notes() throws Exception {
		startTv();
		begin(1);
		Field f = select(empty());
		tap(game.getGc().area[ButtonPad.PENCIL_IN]);
		assertTrue(game.getGc().buttonPad.pencilInPressed());
		for (int i : new int[] {2, 3, 3}) tap(game.numberPad.buttonArea[i]);
		assertTrue(f.isUserExcluded(2));
		assertFalse(f.isUserExcluded(3) || f.isSet());
		keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		assertTrue(f.isUserExcluded(3));
		assertEquals(2, GameConstants.selectedInterface);
		tap(game.getGc().area[ButtonPad.PENCIL_IN]);
		tap(game.numberPad.buttonArea[1]);
		assertEquals(1, f.getContent());
	}

	/** The help dialog's options set the help flags (notes pencilled in, wrong moves marked); the time reads as help time; the solved game is not ranked. */
	@Test
	public void help() throws Exception {
		startTv();
		begin(1);
		String helpTime = game.getString(R.string.helpTime);
		assertFalse(drawn(game.getGc().area[5]).contains(helpTime));
		keys(KEYCODE_BACK, KEYCODE_DPAD_CENTER);
		Dialog dialog = game.settingsDialog;
		assertTrue(dialog.isShowing());
		for (int id : new int[] {R.id.checkBoxHelp1, R.id.checkBoxHelp2, R.id.checkBoxHelp3, R.id.buttonHelpYes}) {
			dialog.findViewById(id).performClick();
		}
		assertFalse(dialog.isShowing());
		assertTrue(game.helpMode && game.helpModeUsed && game.helpModeShowConflict && game.helpModePencilIn && game.helpModeShowWrongMoves);
		assertTrue(select(empty()).anyUserExcludeSet());
		assertTrue(drawn(game.getGc().area[5]).contains(helpTime));
		Field f = select(empty());
		key(KEYCODE_1 + (p.saveState().getString("solution").charAt(empty()) - 'a' + 1) % 4);
		assertTrue(f.hasConflict());
		key(KeyEvent.KEYCODE_DEL);
		solve(0);
		assertEquals(104, GameConstants.desiredGameStatus);
		assertEquals(game.getString(R.string.congratulations), game.getGc().titleText.getText());
		assertEquals(-1, game.highscore.getScore(0, 0));
		assertEquals(null, game.textEntryDialog);
	}

	/** Landscape: Undo and Reset on the button pad by D-pad and by touch, a pushed button drawn up again, Solve by D-pad. */
	@Test
	public void buttonPad() throws Exception {
		startTv();
		begin(1);
		String puzzle = p.toString();
		Field f = select(empty());
		keys(KEYCODE_1, KEYCODE_BACK);
		assertEquals(0, GameConstants.selectedInterface);
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertFalse(f.isSet());
		key(KEYCODE_DPAD_CENTER);
		assertEquals(game.getString(R.string.noUndo), ShadowToast.getTextOfLatestToast());
		keys(KeyEvent.KEYCODE_2, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		assertEquals(puzzle, p.toString());
		tap(game.getGc().area[ButtonPad.UNDO]);
		assertEquals(1, f.getContent());
		assertEquals(game.getString(R.string.undoDone), ShadowToast.getTextOfLatestToast());
		assertSame(game.getGc().buttonPad.smallButtonDown, drawnByUpdate(0));
		assertSame(game.getGc().buttonPad.smallButtonUp, drawnByUpdate(500));
		tap(game.getGc().area[ButtonPad.RESET]);
		assertEquals(puzzle, p.toString());
		p.selectField(0, 0);
		keys(KEYCODE_BACK, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		assertEquals(104, GameConstants.gameStatus);
		assertTrue(game.solvePushed && p.isSolved());
	}

	/** Portrait: the menu button's dialog resets, undoes (or says none left), opens help and solves. */
	@Test
	public void menu() throws Exception {
		startPhone(true);
		begin(1);
		String puzzle = p.toString();
		Field f = select(empty());
		key(KEYCODE_1);
		item(2);
		assertEquals(puzzle, p.toString());
		item(3);
		assertEquals(0, f.getContent());
		assertEquals(game.getString(R.string.undoDone), ShadowToast.getTextOfLatestToast());
		item(3);
		item(3);
		assertEquals(game.getString(R.string.noUndo), ShadowToast.getTextOfLatestToast());
		item(1);
		assertTrue(game.settingsDialog.isShowing());
		item(0);
		assertEquals(104, GameConstants.gameStatus);
		assertTrue(game.solvePushed && p.isSolved());
	}

	/** The tutorial: 11 steps on the fixed board; D-pad keys advance, step 3 waits for a valid key on an empty cell; the end leads to level select. */
	@Test
	public void tutorial() throws Exception {
		startTv();
		key(KEYCODE_DPAD_CENTER);
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(101, GameConstants.gameStatus);
		p = game.playfield;
		assertTrue(p.toString().startsWith("300000h0000b0a0i"));
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN);
		assertEquals(3, game.tutorial.getStep());
		assertEquals(game.getString(R.string.fillAField), game.getGc().titleText.getText());
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_5, KEYCODE_DPAD_LEFT);
		assertEquals(3, game.tutorial.getStep());
		assertEquals(1, p.selectedFieldY);
		key(KeyEvent.KEYCODE_5);
		assertEquals(4, game.tutorial.getStep());
		assertEquals(4, p.getCurrentField().getContent());
		for (int step = 5; step <= 10; step++) key(KEYCODE_DPAD_UP);
		assertEquals(10, game.tutorial.getStep());
		key(KEYCODE_DPAD_CENTER);
		assertEquals(103, GameConstants.gameStatus);
		assertTrue(game.tutorial.tutorialWasShown);
		assertEquals(game.getString(R.string.levelSelect), game.getGc().titleText.getText());
	}
}
