/*
 * Tests the button pad's and number pad's cursor rules, Game's key-code mapping and the touch and
 * layout rectangles, all on a game started through GameTest. Most checks are tables of int rows,
 * and a failing row is named by Arrays.toString. Each row first writes the static
 * GameConstants.gameStatus and selectedInterface, and sometimes the portrait flag, because the
 * pads read that shared state. Only then does it call the pad or Game method and compare the
 * selection, cell value or rectangle. level() switches the board size between rows.
 */
package com.qualedex.tvsudoku;

import static android.view.KeyEvent.KEYCODE_0;
import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_4;
import static android.view.KeyEvent.KEYCODE_5;
import static android.view.KeyEvent.KEYCODE_9;
import static android.view.KeyEvent.KEYCODE_A;
import static android.view.KeyEvent.KEYCODE_CLEAR;
import static android.view.KeyEvent.KEYCODE_DEL;
import static android.view.KeyEvent.KEYCODE_FORWARD_DEL;
import static android.view.KeyEvent.KEYCODE_G;
import static android.view.KeyEvent.KEYCODE_H;
import static android.view.KeyEvent.KEYCODE_NUMPAD_0;
import static android.view.KeyEvent.KEYCODE_NUMPAD_1;
import static android.view.KeyEvent.KEYCODE_NUMPAD_4;
import static android.view.KeyEvent.KEYCODE_NUMPAD_5;
import static android.view.KeyEvent.KEYCODE_NUMPAD_9;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.qualedex.framework.Layouter;

import org.junit.Test;

import java.util.Arrays;

public class PadsTest extends GameTest {

	/**
	 * Sets the difficulty and then runs Game.actionDifficulty, in that order, so that the next
	 * call sees that level's board; keyMaps shows level 1 taking digits up to 4, level 3 up to 9
	 * and level 5 letters up to G.
	 */
	void level(int level) {
		game.playfield.setDifficulty(level);
		game.actionDifficulty();
	}

	/** ButtonPad's cursor rules in landscape and portrait, in a game and after it; adjustSelectedButton; Note's toggle. */
	@Test
	public void buttonPad() throws Exception {
		start(true, false);
		ButtonPad pad = game.getGc().buttonPad;
		// portrait, status, interface, from, dx, dy, button and interface after
		int[][] moves = {{0, 3, 0, 0, 1, 0, 1, 0}, {0, 3, 0, 1, 1, 0, 1, 1}, {0, 3, 0, 0, -1, 0, 0, 0},
				{0, 3, 0, 3, -1, 0, 2, 0}, {0, 3, 0, 2, 0, -1, 9, 0}, {0, 3, 0, 9, 0, -1, 0, 0},
				{0, 3, 0, 1, 0, 1, 9, 0}, {0, 3, 0, 9, 0, 1, 3, 0}, {0, 3, 3, 8, -1, 0, 7, 3}, {0, 3, 3, 7, -1, 0, 7, 1},
				{0, 3, 3, 7, 1, 0, 8, 3}, {0, 3, 3, 8, 0, -1, 8, 2}, {0, 3, 3, 7, 0, 1, 7, 2},
				{0, 104, 0, 10, 0, -1, 11, 0}, {0, 104, 0, 11, 0, -1, 9, 0}, {0, 104, 0, 9, 0, -1, 10, 0},
				{0, 104, 0, 10, 0, 1, 9, 0}, {0, 104, 0, 9, 0, 1, 11, 0}, {0, 104, 0, 10, 1, 0, 12, 0},
				{0, 104, 0, 12, -1, 0, 11, 0}, {1, 3, 0, 0, -1, 0, 8, 0}, {1, 3, 0, 0, 1, 0, 7, 0}, {1, 3, 0, 0, 0, 1, 9, 0},
				{1, 3, 0, 9, 1, 0, 9, 2}, {1, 3, 3, 8, -1, 0, 7, 3}, {1, 3, 3, 7, 1, 0, 8, 3}, {1, 3, 3, 9, 0, -1, 0, 3},
				{1, 3, 3, 7, 0, 1, 7, 2}, {1, 104, 0, 10, 1, 0, 11, 0}, {1, 104, 0, 11, 0, 1, 9, 0},
				{1, 104, 0, 9, 0, -1, 10, 0}, {1, 104, 0, 12, 0, 1, 10, 0}};
		// moveCursor depends on orientation, status and active interface together, so every row
		// sets all three before selecting its start button; for example {0, 3, 3, 7, -1, 0, 7, 1}
		// is landscape, status 3, interface 3, where left from button 7 keeps button 7 but hands
		// the cursor to interface 1.
		for (int[] m : moves) {
			game.getGc().portrait_mode = m[0] == 1;
			GameConstants.gameStatus = m[1];
			GameConstants.selectedInterface = m[2];
			pad.selectButton(m[3]);
			// Every row expects the move to be taken, so the table checks only where the cursor
			// lands, never a refused move.
			assertTrue(pad.moveCursor(game, m[4], m[5]));
			assertEquals(Arrays.toString(m), m[6], pad.selectedButton);
			assertEquals(Arrays.toString(m), m[7], GameConstants.selectedInterface);
		}
		// Rows are status, button selected, expected button after adjustSelectedButton: in status
		// 104 button 3 becomes 10 while 11 stays, in status 3 button 11 becomes 0 while 7 stays.
		int[][] adjust = {{104, 3, 10}, {104, 11, 11}, {3, 11, 0}, {3, 7, 7}};
		for (int[] a : adjust) {
			GameConstants.gameStatus = a[0];
			pad.selectButton(a[1]);
			pad.adjustSelectedButton();
			assertEquals(a[2], pad.selectedButton);
		}
		pad.selectButton(ButtonPad.PENCIL_IN);
		pad.push();
		assertTrue(pad.pencilInPressed());
		pad.push();
		assertFalse(pad.pencilInPressed());
		// A third push turns Note on again, so the last check shows that reset followed by a push
		// on CLEAR leaves it off.
		pad.push();
		pad.reset();
		pad.selectButton(ButtonPad.CLEAR);
		pad.push();
		assertFalse(pad.pencilInPressed());
	}

	/** NumberPad per size: select's start, getSelectedNumber/selectNumber, moveCursor wrapping, the exit at the bottom to Note or Clear. */
	@Test
	public void numberPad() throws Exception {
		start(true, false);
		NumberPad pad = game.numberPad;
		// level, number selected, dx, dy, number after (100 + button on leaving the pad)
		int[][] moves = {{1, 1, 1, 0, 0}, {1, 0, 0, -1, 2}, {1, 2, 0, 1, 107}, {1, 3, 0, 1, 108},
				{3, 0, -1, 0, 2}, {3, 2, 0, -1, 8}, {3, 8, 1, 0, 6}, {3, 6, 0, 1, 107}, {3, 7, 0, 1, 107}, {3, 8, 0, 1, 108},
				{5, 13, 1, 0, 14}, {5, 15, 1, 0, 12}, {5, 1, 0, -1, 13}, {5, 13, 0, 1, 107}, {5, 14, 0, 1, 108}};
		// Indexed by level minus one, this is the number select() puts the cursor on when the pad
		// is entered: 2 on level 1, 4 on level 3, 9 on level 5; the entries for levels 2 and 4 are
		// not reached by the table.
		int[] start = {2, 0, 4, 0, 9};
		// Rows wrap inside the pad: on level 3, left from 0 lands on 2, and on level 5, right from
		// 15 lands on 12; down from the bottom row leaves the pad, as {1, 2, 0, 1, 107} does to
		// button 7.
		for (int[] m : moves) {
			level(m[0]);
			pad.select();
			assertEquals(start[m[0] - 1], pad.getSelectedNumber());
			pad.selectNumber(m[1]);
			assertEquals(m[1], pad.getSelectedNumber());
			assertEquals(2, GameConstants.selectedInterface);
			assertTrue(pad.moveCursor(m[2], m[3]));
			// Expected values under 100 mean the cursor stayed on the number pad in interface 2;
			// otherwise the value minus 100 is the button pad's selected button and interface 3
			// must be active.
			if (m[4] < 100) {
				assertEquals(Arrays.toString(m), m[4], pad.getSelectedNumber());
				assertEquals(2, GameConstants.selectedInterface);
			} else {
				assertEquals(Arrays.toString(m), m[4] - 100, game.getGc().buttonPad.selectedButton);
				assertEquals(3, GameConstants.selectedInterface);
			}
		}
	}

	/** Game's key maps through actionKeyCode: digits per board size, A-G only on 16x16, numpad digits, the five delete keys. */
	@Test
	public void keyMaps() throws Exception {
		startTv();
		GameConstants.gameStatus = 3;
		// level, key code, value taken (-1: refused)
		int[][] cases = {{1, KEYCODE_4, 3}, {1, KEYCODE_5, -1}, {1, KEYCODE_NUMPAD_4, 3}, {1, KEYCODE_NUMPAD_5, -1},
				{1, KEYCODE_A, -1}, {3, KEYCODE_1, 0}, {3, KEYCODE_9, 8}, {3, KEYCODE_NUMPAD_9, 8}, {3, KEYCODE_A, -1},
				{5, KEYCODE_A, 9}, {5, KEYCODE_G, 15}, {5, KEYCODE_H, -1}, {5, KEYCODE_NUMPAD_1, 0}};
		for (int[] c : cases) {
			level(c[0]);
			// The return value says whether the key was taken, and a refused key must leave the
			// current cell at -1; digit keys store one less than the digit (KEYCODE_4 gives 3),
			// and on level 5 A gives 9 and G gives 15.
			assertEquals(Arrays.toString(c), c[2] >= 0, game.actionKeyCode(c[1]));
			assertEquals(Arrays.toString(c), c[2], game.playfield.getCurrentField().getContent());
		}
		// Each delete key follows a KEYCODE_1 that sets the cell, so isSet turning false shows
		// that this key cleared it.
		for (int keyCode : new int[] {KEYCODE_0, KEYCODE_NUMPAD_0, KEYCODE_DEL, KEYCODE_CLEAR, KEYCODE_FORWARD_DEL}) {
			game.actionKeyCode(KEYCODE_1);
			assertTrue(game.actionKeyCode(keyCode));
			assertFalse(game.playfield.getCurrentField().isSet());
		}
	}

	/** Hit rectangles: a tap at a cell's centre selects it on each board size; Layouter's panels row by row as level select reads them. */
	@Test
	public void hitRectangles() throws Exception {
		startTv();
		GameConstants.gameStatus = 3;
		Rect board = game.getGc().area[4];
		for (int level : new int[] {1, 3, 5}) {
			level(level);
			// A full repaint is requested and one frame drawn after each level change, before any
			// tap on the board.
			game.getGameView().getGameThread().requestFullPaint = true;
			Launcher.frame(game, WIDTH, HEIGHT);
			int n = game.playfield.maxX;
			// Cell size is the board rectangle divided by the cell count with integer division;
			// each tap aims at a cell's centre, for example x = left + c * w + w / 2.
			int w = board.width() / n;
			int h = board.height() / n;
			// The three cells tested are the bottom-right corner, column 1 of row n - 2, and the
			// top-left corner.
			for (int[] c : new int[][] {{n - 1, n - 1}, {1, n - 2}, {0, 0}}) {
				Launcher.tap(game, board.left + c[0] * w + w / 2, board.top + c[1] * h + h / 2);
				assertEquals(c[0], game.playfield.selectedFieldX);
				assertEquals(c[1], game.playfield.selectedFieldY);
			}
		}
		LevelSelectLayout layout = game.getGc().levelSelectLayout;
		Rect[] r = layout.levelRect;
		assertTrue(r[0].left < r[1].left && r[1].left < r[2].left && r[0].top < r[3].top);
		// Levels sit in three columns and two rows, so cursor (i % 3, i / 3) must give level i +
		// 1, sharing its column's left and its row's top.
		for (int i = 0; i < 6; i++) {
			layout.cursorX = i % 3;
			layout.cursorY = i / 3;
			assertEquals(i + 1, layout.getLevel());
			assertEquals(r[i % 3].left, r[i].left);
			assertEquals(r[i / 3 * 3].top, r[i].top);
			// For these arguments, a 310-wide, 205-high area gives three columns of 100-pixel
			// panels at a 105 step from (10, 20); for i = 4 that is x = 115, y = 125, while the
			// 205-wide, 310-high area gives two columns.
			int x = 10 + i % 3 * 105;
			int y = 20 + i / 3 * 105;
			assertEquals(new Rect(x, y, x + 100, y + 100), new Layouter().doLayout(310, 205, 10, 20, 6, 5)[i]);
			x = 10 + i % 2 * 105;
			y = 20 + i / 2 * 105;
			assertEquals(new Rect(x, y, x + 100, y + 100), new Layouter().doLayout(205, 310, 10, 20, 6, 5)[i]);
		}
	}
}
