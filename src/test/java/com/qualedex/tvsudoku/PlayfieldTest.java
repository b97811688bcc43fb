/*
 * Tests Playfield's generation, editing with undo, conflict marking and save and restore, on a
 * generated board or on the tutorial board. The helpers select a cell by row-major index and read
 * back the current field, so each at() call also moves the selection. state() adds the saved notes
 * to the board string, which lets each undo be compared against a snapshot that includes the
 * notes.
 */
package com.qualedex.tvsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlayfieldTest extends GameTest {
	Playfield p;

	/**
	 * Also stores the board in p, which every other helper reads.
	 */
	Playfield tutorialBoard() throws InterruptedException {
		start(true, false);
		game.toTutorial();
		return p = game.playfield;
	}

	Field at(int x, int y) {
		p.selectField(x, y);
		return p.getCurrentField();
	}

	/**
	 * Row-major index: x = i % maxX and y = i / maxX, so on a 9x9 board index 40 is (4, 4).
	 */
	Field at(int i) {
		return at(i % p.maxX, i / p.maxX);
	}

	String solution() {
		return p.saveState().getString("solution");
	}

	String state() {
		return p + p.saveState().getString("notes");
	}

	/**
	 * Selecting PENCIL_IN and pushing it toggles Note mode, so editing calls this once to turn
	 * notes on and a second time to turn them off before typing KEYCODE_4.
	 */
	void pencil() {
		game.getGc().buttonPad.selectButton(ButtonPad.PENCIL_IN);
		game.getGc().buttonPad.push();
	}

	/** Generation per size: exactly the level's count removed, presets agree with the kept solution, the hints alone solve it; emergencyBreak stops it. */
	@Test
	public void generation() throws Exception {
		start(true, false);
		p = game.playfield;
		int[][] levels = {{1, GameConstants.FIELD_REMOVE_LEVEL_1}, {4, GameConstants.FIELD_REMOVE_LEVEL_2_HARD},
				{6, GameConstants.FIELD_REMOVE_LEVEL_3}};
		for (int[] level : levels) {
			p.setDifficulty(level[0]);
			p.actionDifficulty();
			p.generatePlayableField();
			// substring(1) drops toString's leading character, which is not a cell, so index i
			// here matches cell i and the solution string.
			String puzzle = p.toString().substring(1);
			String solution = solution();
			int n = p.maxX;
			int b = (int) Math.sqrt(n);
			Field[] copy = new Field[n * n];
			// Sets 0 to n - 1 are rows, n to 2n - 1 columns and 2n to 3n - 1 boxes of side b.
			FieldSet[] sets = new FieldSet[3 * n];
			for (int i = 0; i < sets.length; i++) {
				sets[i] = new FieldSet(n);
			}
			int empty = 0;
			for (int i = 0; i < copy.length; i++) {
				copy[i] = at(i).copy();
				sets[i / n].addField(copy[i]);
				sets[n + i % n].addField(copy[i]);
				// Box number is box row times b plus box column: on a 9x9 board, cell 40 has 40 /
				// 9 / 3 * 3 = 3 and 40 % 9 / 3 = 1, giving box 4 and set 22.
				sets[2 * n + i / n / b * b + i % n / b].addField(copy[i]);
				if (puzzle.charAt(i) == '0') empty++;
				else assertEquals(solution.charAt(i), puzzle.charAt(i));
			}
			assertEquals(level[1], empty);
			// A hundred rounds of hint passes followed by setIfPossible must end with every copied
			// cell holding the solution, which shows that the presets alone lead to it with these
			// hints.
			for (int round = 0; round < 100; round++) {
				for (FieldSet s : sets) s.hint();
				for (FieldSet s : sets) s.soleSurvivorHint();
				for (FieldSet s : sets) s.tupelSurvivorHint(2);
				for (Field f : copy) f.setIfPossible();
			}
			for (int i = 0; i < copy.length; i++) {
				assertEquals(solution.charAt(i) - 'a', copy[i].getContent());
			}
			p.showSolution();
			assertTrue(p.isSolved());
		}
		p.setDifficulty(3);
		p.actionDifficulty();
		// With emergencyBreak set before generation, the board comes back as the level character
		// followed by 81 empty cells.
		p.emergencyBreak = true;
		p.generatePlayableField();
		assertEquals("3" + "0".repeat(81), p.toString());
	}

	/** Keys, notes, clear, undo (several steps, then none left) and reset on a board; presets refuse. */
	@Test
	public void editing() throws Exception {
		tutorialBoard();
		String start = p.toString();
		assertFalse(p.undo());
		List<String> states = new ArrayList<>();
		// The index of the first 'h' minus one lands on that preset cell, where both filling and
		// clearing must be refused without changing the board.
		at(start.indexOf('h') - 1);
		p.fillSelectedField(0);
		assertFalse(p.clearSelectedField());
		assertEquals(start, p.toString());
		int[] keys = {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_NUMPAD_9, KeyEvent.KEYCODE_A};
		// On this 9x9 board KEYCODE_A is refused, so the cell keeps the 8 from the numpad key.
		int[] values = {4, 8, 8};
		for (int k = 0; k < keys.length; k++) {
			// A snapshot is taken before each change; undoing from the last change back must
			// restore the snapshots in reverse, ending with a refused undo.
			states.add(state());
			at(0, 0);
			p.fillSelectedFieldFromKeycode(keys[k]);
			assertEquals(values[k], p.getCurrentField().getContent());
		}
		pencil();
		// With Note on, 2 sets a note and two presses of 5 switch that note on and off again.
		for (int v : new int[] {2, 5, 5}) {
			states.add(state());
			at(1, 0);
			p.fillSelectedField(v);
		}
		assertTrue(at(1, 0).isUserExcluded(2));
		assertFalse(at(1, 0).isUserExcluded(5) || at(1, 0).isSet());
		states.add(state());
		at(0, 0);
		assertTrue(p.clearSelectedField());
		assertFalse(at(0, 0).isSet());
		pencil();
		states.add(state());
		at(2, 0);
		p.fillSelectedFieldFromKeycode(KeyEvent.KEYCODE_4);
		// This snapshot precedes resetPlayfield, so the first undo must bring back the board as it
		// stood before the reset.
		states.add(state());
		p.resetPlayfield();
		assertEquals(start, p.toString());
		assertFalse(at(1, 0).anyUserExcludeSet());
		for (int i = states.size() - 1; i >= 0; i--) {
			assertTrue(p.undo());
			assertEquals(states.get(i), state());
		}
		assertFalse(p.undo());
	}

	/** consistencyCheck marks duplicates in every set; markWrongEntries marks values off the kept solution; the tutorial board's solution. */
	@Test
	public void conflictsAndSolution() throws Exception {
		tutorialBoard();
		String start = p.toString();
		String solution = solution();
		assertTrue(p.consistencyCheck(true, false));
		at(0, 0).fill(7);
		at(1, 8).fill(5);
		assertFalse(p.consistencyCheck(true, false));
		assertTrue(at(0, 0).hasConflict() && at(5, 0).hasConflict() && at(1, 8).hasConflict() && at(0, 8).hasConflict());
		assertFalse(at(1, 0).hasConflict());
		p.clearHighlights();
		at(1, 8).fill(-1);
		at(0, 0).fill(solution.charAt(0) - 'a');
		assertFalse(p.markWrongEntries());
		// Adding one modulo 9 always gives a different value in 0 to 8, for example 8 becomes 0,
		// so markWrongEntries must flag the cell.
		at(0, 0).fill((solution.charAt(0) - 'a' + 1) % 9);
		assertTrue(p.markWrongEntries());
		assertTrue(at(0, 0).hasConflict());
		p.showSolution();
		assertTrue(p.isSolved());
		// Starts at index 1 to skip the leading character; showSolution must leave every preset
		// unchanged.
		for (int i = 1; i < start.length(); i++) {
			if (start.charAt(i) != '0') assertEquals(start.charAt(i), p.toString().charAt(i));
		}
	}

	/** toString/fromString, Bundle and preferences bring back board, notes, solution, selection, isValid and undo. */
	@Test
	public void saveAndRestore() throws Exception {
		tutorialBoard();
		String start = p.toString();
		at(0, 0);
		p.fillSelectedFieldFromKeycode(KeyEvent.KEYCODE_3);
		String filled = state();
		pencil();
		at(1, 0);
		p.fillSelectedField(6);
		at(3, 4);
		p.isValid = true;
		Bundle saved = p.saveState();
		SharedPreferences preferences = game.getSharedPreferences("test", 0);
		SharedPreferences.Editor editor = preferences.edit();
		p.saveStateToPreferences(editor);
		editor.commit();
		String[] keys = {"field", "notes", "solution"};
		// Pass 0 restores from the Bundle and pass 1 from preferences; both must bring back two
		// undo steps, first the note and then the value typed at (0, 0).
		for (int i = 0; i < 2; i++) {
			p = new Playfield(game);
			if (i == 0) p.restoreState(saved);
			else p.restoreStateFromPreferences(preferences);
			Bundle restored = p.saveState();
			for (String key : keys) {
				assertEquals(saved.getString(key), restored.getString(key));
			}
			assertTrue(p.isValid && p.selectedFieldX == 3 && p.selectedFieldY == 4);
			assertTrue(p.undo());
			assertEquals(filled, state());
			assertTrue(p.undo());
			assertEquals(start, p.toString());
			assertFalse(p.undo());
		}
	}
}
