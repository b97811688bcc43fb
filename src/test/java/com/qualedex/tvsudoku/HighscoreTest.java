package com.qualedex.tvsudoku;

import static org.junit.Assert.*;

import com.qualedex.framework.Highscore;

import org.junit.Test;

import java.io.FileOutputStream;

public class HighscoreTest extends GameTest {
	/** Rule: Highscore ranks fastest first and ties behind, keeps ten rows per level, refuses slower times and resets. */
	@Test
	public void ranking() {
		Highscore highscore = new Highscore(6, 10);
		String empty = highscore.toString();
		assertTrue(highscore.isHighscore(5, Long.MAX_VALUE));
		assertEquals(0, highscore.storeScore(5, 5000, "b"));
		assertEquals(0, highscore.storeScore(5, 3000, "a"));
		assertEquals(1, highscore.storeScore(5, 3000, "c"));
		assertEquals("b", highscore.getName(5, 2));
		for (int row = 3; row < 10; row++) {
			assertEquals(row, highscore.storeScore(5, 9000, "x"));
		}
		assertFalse(highscore.isHighscore(5, 9000));
		assertEquals(-1, highscore.storeScore(5, 9500, "y"));
		assertEquals(3, highscore.storeScore(5, 8000, "z"));
		assertEquals(9000, highscore.getScore(5, 9));
		assertEquals(-1, highscore.getScore(4, 0));
		highscore.reset();
		assertEquals(empty, highscore.toString());
	}

	/** Rule: while locked the highscores survive recreation in the activity's saved state; a broken file loads as an empty table. */
	@Test
	public void savedStateAndBrokenFile() throws Exception {
		start(true, false);
		game.highscore.storeScore(2, 4000, "Cy");
		controller.recreate();
		game = controller.get();
		assertEquals("Cy", game.highscore.getName(2, 0));
		assertEquals(4000, game.highscore.getScore(2, 0));
		try (FileOutputStream out = game.openFileOutput(GameConstants.HIGHSCORE_FILE, 0)) {
			out.write("0006001".getBytes());
		}
		game.loadHighscores();
		assertEquals(-1, game.highscore.getScore(2, 0));
	}
}
