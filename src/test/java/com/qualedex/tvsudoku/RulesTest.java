/*
 * Tests the rule classes on their own: Field content and candidate excludes, Tupel and TupelList,
 * FieldSet consistency checks and hints, the Undo ring, and the BaseGameConstants encoders and
 * time formats. Small helpers build cells from a letter plus an exclude string and print a set
 * back as one token per cell. Each test can then compare a whole row of cells as one string.
 */
package com.qualedex.tvsudoku;

import static com.qualedex.game.BaseGameConstants.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Board rules, Undo's ring and the string encoders, on plain JUnit with 4x4 cells (maxValue 4, type 1). */
public class RulesTest {
	/**
	 * The letter follows the forms checked in fieldStrings: "0" is empty, upper-case is a user
	 * value and lower-case is a preset. The exclude string has one digit per value, or "+" for
	 * none.
	 */
	static Field cell(String letter, String excludes) {
		Field f = new Field(0, 0, 4, 1, null);
		f.fromString(letter);
		f.excludesFromString(excludes);
		return f;
	}

	/**
	 * Takes exactly four letters, one per cell. Excludes are either left out, which gives "+" for
	 * every cell, or given as four strings, one per cell.
	 */
	static FieldSet set(String letters, String... excludes) {
		FieldSet s = new FieldSet(4);
		for (int i = 0; i < 4; i++) {
			s.addField(cell(letters.substring(i, i + 1), excludes.length > 0 ? excludes[i] : "+"));
		}
		return s;
	}

	/**
	 * Each token is the letter, then "!" for a cell marked as conflicting or ":" otherwise, then
	 * its excludes. For example, "a!+ A!+ 0:+ c:+".
	 */
	static String state(FieldSet s) {
		StringBuilder b = new StringBuilder();
		for (Field f : s.content) {
			b.append(f).append(f.hasConflict() ? "!" : ":").append(f.excludesToString()).append(' ');
		}
		return b.toString().trim();
	}

	/**
	 * Only the first getCardinality slots are copied, because unused slots hold -1, as tupels
	 * shows at slot 15. They are sorted so the order of adding doesn't matter, e.g. "[0,
	 * 2][0][2]".
	 */
	static String str(TupelList l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getNumberOfElements(); i++) {
			int[] e = Arrays.copyOf(l.elements[i].elements, l.elements[i].getCardinality());
			Arrays.sort(e);
			b.append(Arrays.toString(e));
		}
		return b.toString();
	}

	/** Field: fill, preset, clear, reset and wipe; preset cells keep their content. */
	@Test
	public void fieldContent() {
		// The exclude string "0100" rules out value 1.
		Field f = cell("0", "0100");
		f.fill(2);
		// With maxValue 4 the values run from 0 to 3, so fill(4) is ignored and the content stays
		// 2.
		f.fill(4);
		assertEquals(2, f.getContent());
		f.setConflict();
		// Reset on a non-preset cell empties it, drops its excludes back to "+" and clears the
		// conflict mark.
		f.reset();
		assertEquals("0+", f + f.excludesToString());
		assertFalse(f.hasConflict());
		f.fill(1);
		f.clear();
		assertEquals(-1, f.getContent());
		// preset(4) is out of range too, so the cell does not become preset.
		f.preset(4);
		assertFalse(f.isPreSet());
		// Value 3 becomes a preset. fill, clear and reset then leave it as lower-case "d", and
		// only wipe removes it.
		f.preset(3);
		f.fill(1);
		f.setConflict();
		f.clear();
		f.reset();
		assertEquals("d", f.toString());
		assertFalse(f.hasConflict());
		f.wipe();
		assertEquals("0", f.toString());
		assertFalse(f.isPreSet());
	}

	/** Field: setIfPossible fills only a sole candidate, isPossible, toggleUserExclusion's range and preset guard. */
	@Test
	public void fieldCandidates() {
		// "0011" leaves values 0 and 1 open, so there is no sole candidate. Toggling 1 out leaves
		// only 0, which setIfPossible fills.
		Field f = cell("0", "0011");
		assertFalse(f.setIfPossible());
		f.toggleUserExclusion(1);
		assertTrue(f.setIfPossible());
		assertEquals(0, f.getContent());
		assertFalse(f.setIfPossible());
		// With all four values excluded, isPossible is false and setIfPossible fills nothing.
		f = cell("0", "1111");
		assertFalse(f.isPossible());
		assertFalse(f.setIfPossible());
		assertEquals(-1, f.getContent());
		// -1 and 4 lie outside 0..3 and change nothing, while toggling 2 opens value 2 again,
		// giving "1101".
		f.toggleUserExclusion(-1);
		f.toggleUserExclusion(4);
		f.toggleUserExclusion(2);
		assertEquals("1101", f.excludesToString());
		assertTrue(f.isPossible());
		// Toggling has no effect on a preset cell.
		f = cell("a", "+");
		f.toggleUserExclusion(1);
		assertEquals("+", f.excludesToString());
	}

	/** Field: the exclude string ("+" when none, wrong length clears) and the letter forms. */
	@Test
	public void fieldStrings() {
		Field f = cell("0", "0101");
		assertEquals("0101", f.excludesToString());
		// A string of length 3 does not match maxValue 4, so the excludes are cleared to "+".
		f.excludesFromString("011");
		assertEquals("+", f.excludesToString());
		// A filled cell reports "+" even though "1111" was given.
		assertEquals("+", cell("a", "1111").excludesToString());
		String upper = "ABCDEFGHIJKLMNOP";
		// With maxValue 16 (type 3), A..P read as 0..15: upper-case as a user value, lower-case as
		// a preset. toString gives the same letter back.
		for (int i = 0; i < 16; i++) {
			for (String s : new String[] {upper.substring(i, i + 1), upper.substring(i, i + 1).toLowerCase()}) {
				f = new Field(0, 0, 16, 3, null);
				assertTrue(f.fromString(s));
				assertEquals(i, f.getContent());
				assertEquals(Character.isLowerCase(s.charAt(0)), f.isPreSet());
				assertEquals(s, f.toString());
			}
		}
		// After the loop f holds preset "p", and "0" doesn't clear it. On the user value "C"
		// below, "0" empties the cell.
		assertTrue(f.fromString("0"));
		assertEquals("p", f.toString());
		f = cell("C", "+");
		assertTrue(f.fromString("0"));
		assertEquals("0", f.toString());
		// "q" is out of range for maxValue 4 and "AB" is too long, so both return false and the
		// cell stays empty.
		assertFalse(f.fromString("q"));
		assertFalse(f.fromString("AB"));
		assertEquals(-1, f.getContent());
	}

	/** Tupel, TupelList and Field's isTupelPossible, excludeAllBut and getPossibleTupels. */
	@Test
	public void tupels() {
		Tupel t = new Tupel();
		t.addValue(1);
		t.addValue(3);
		// For the tupel {1, 3}, the result is 1 when both values are open in an empty cell. It is
		// 0 when neither is open ("0101") or the cell is filled, and -1 when only 3 is open
		// ("0100").
		assertEquals(1, cell("0", "+").isTupelPossible(t));
		assertEquals(0, cell("0", "0101").isTupelPossible(t));
		assertEquals(0, cell("A", "+").isTupelPossible(t));
		assertEquals(-1, cell("0", "0100").isTupelPossible(t));
		Field f = cell("0", "1111");
		// Every value outside the tupel is excluded and 1 and 3 are opened, so "1111" becomes
		// "1010".
		f.excludeAllBut(t);
		assertEquals("1010", f.excludesToString());
		f.excludesFromString("0101");
		// "0101" leaves 0 and 2 open, and a size of 2 lists [0, 2], [0] and [2]. A second argument
		// of 1 narrows this to [2]. Size 0 and a filled cell give nothing.
		assertEquals("[0, 2][0][2]", str(f.getPossibleTupels(2, 0)));
		assertEquals("[2]", str(f.getPossibleTupels(2, 1)));
		assertEquals("", str(f.getPossibleTupels(0, 0)));
		assertEquals("", str(cell("B", "+").getPossibleTupels(2, 0)));
		// clear resets the cardinality to 0 and the slots to -1.
		t.clear();
		assertEquals(0, t.getCardinality());
		assertEquals(-1, t.elements[15]);
		// The copy keeps its own excludes and, below, its preset flag: value 2 as a preset prints
		// as "c".
		Field c = f.copy();
		f.toggleUserExclusion(0);
		assertEquals("0101", c.excludesToString());
		c.preset(2);
		assertEquals("c", c.copy().toString());
	}

	/** FieldSet.isConsistent: duplicates marked on both cells only when asked; ultraStrict fails on an empty cell. */
	@Test
	public void consistency() {
		// Value 0 appears twice, once as a preset "a" and once as a user "A". With marking off the
		// check fails and no cell is flagged; with marking on, both duplicates are flagged.
		FieldSet s = set("aA0c");
		assertFalse(s.isConsistent(false, false));
		assertEquals("a:+ A:+ 0:+ c:+", state(s));
		assertFalse(s.isConsistent(true, false));
		assertEquals("a!+ A!+ 0:+ c:+", state(s));
		// There are no duplicates and one cell is empty. Only the ultraStrict check (second
		// argument) fails, and when marking it flags the empty cell.
		s = set("abd0");
		assertTrue(s.isConsistent(true, false));
		assertFalse(s.isConsistent(false, true));
		assertEquals("a:+ b:+ d:+ 0:+", state(s));
		assertFalse(s.isConsistent(true, true));
		assertEquals("a:+ b:+ d:+ 0!+", state(s));
		assertTrue(set("DcBa").isConsistent(true, true));
	}

	/** FieldSet's hints: set values excluded elsewhere, a sole survivor, a tupel confined to as many cells. */
	@Test
	public void hints() {
		// The filled "b" (value 1) excludes 1 in every empty cell, on top of each cell's own
		// excludes: "0010" becomes "0110", and the filled cell keeps "+".
		FieldSet s = set("0b00", "+", "+", "0010", "+");
		s.hint();
		assertEquals("0:0100 b:+ 0:0110 0:0100", state(s));
		// Value 3 is excluded in three cells, so only cell 0 can hold it and every other value is
		// excluded there ("1110").
		s = set("0000", "+", "0001", "0001", "0001");
		s.soleSurvivorHint();
		assertEquals("0:1110 0:0001 0:0001 0:0001", state(s));
		// Values 2 and 3 can each go only into cell 0, and with two such values the hint changes
		// nothing.
		s = set("0000", "+", "0011", "0011", "0011");
		s.soleSurvivorHint();
		assertEquals("0:+ 0:0011 0:0011 0:0011", state(s));
		// Values 0 and 1 are excluded in cells 2 and 3, so the pair is confined to cells 0 and 1.
		// Size 2 then excludes every other value from those two cells, giving "0011".
		s = set("0000", "+", "+", "1100", "1100");
		assertTrue(s.tupelSurvivorHint(2));
		assertEquals("0:0011 0:0011 0:1100 0:1100", state(s));
		s = set("A000");
		assertFalse(s.tupelSurvivorHint(2));
		assertEquals("A:+ 0:+ 0:+ 0:+", state(s));
	}

	/** Undo's ring: newest first, 21 adds keep the newest 20 (newest in slot 0), reduceUndos down to none. */
	@Test
	public void undoRing() {
		// An empty ring reports no undo, and both getters give empty strings.
		Undo u = new Undo();
		assertFalse(u.undoLeft());
		assertEquals("", u.getLastField() + u.getLastExcludes());
		// The loop makes MAX_UNDO + 1 adds, and each add becomes the entry read next.
		for (int i = 0; i <= Undo.MAX_UNDO; i++) {
			u.addUndo("f" + i, "e" + i);
			assertEquals("f" + i + "e" + i, u.getLastField() + u.getLastExcludes());
		}
		// Reading runs from the newest entry, f20, down to f1, with reduceUndos dropping one each
		// time. f0 was already pushed out as the oldest.
		for (int i = Undo.MAX_UNDO; i > 0; i--) {
			assertTrue(u.undoLeft());
			assertEquals("f" + i + "e" + i, u.getLastField() + u.getLastExcludes());
			u.reduceUndos();
		}
		assertFalse(u.undoLeft());
		assertEquals("", u.getLastField());
	}

	/** BaseGameConstants' fixed-width encoders read back by offset, negative values too; short, missing or unparsable input gives the default. */
	@Test
	public void encoders() {
		// The widths are int 5, long 15, boolean 1 and float 20, which gives 42 in all and offsets
		// 0, 5, 20, 21 and 22.
		String s = intToString(42) + longToString(9876543210L) + booleanToString(true) + booleanToString(false) + floatToString(1.5f);
		assertEquals(42, s.length());
		assertEquals("00042", s.substring(0, 5));
		assertEquals(42, stringToInt(s, 0, -1));
		assertEquals(9876543210L, stringToLong(s, 5, -1));
		assertTrue(stringToBoolean(s, 20, false));
		assertFalse(stringToBoolean(s, 21, true));
		assertEquals(1.5f, stringToFloat(s, 22, 0f), 0f);
		// A value wider than five digits is written in full, not cut.
		assertEquals("123456", intToString(123456));
		String negative = intToString(-1) + longToString(-1) + floatToString(-1.5f);
		// A negative value keeps the width, with "-" before the zero padding.
		assertEquals("-0001", negative.substring(0, 5));
		assertEquals(-1, stringToInt(negative, 0, 7));
		assertEquals(-1L, stringToLong(negative, 5, 7));
		assertEquals(-1.5f, stringToFloat(negative, 20, 7f), 0f);
		// Offset 38 leaves only four characters for a five-wide int, and "0a042" doesn't parse;
		// both return the default, as null input does.
		assertEquals(7, stringToInt(s, 38, 7));
		assertEquals(7, stringToInt("0a042", 0, 7));
		assertEquals(7, stringToInt(null, 0, 7));
		// The "0" at offset 0 is not read as a boolean, and offset 42 is past the end, so both
		// give the default.
		assertTrue(stringToBoolean(s, 0, true));
		assertFalse(stringToBoolean(s, 42, false));
		assertTrue(stringToBoolean(null, 0, true));
		// Offset 23 starts inside the float, and an "x" makes it unparsable; both give the
		// default.
		assertEquals(2f, stringToFloat(s, 23, 2f), 0f);
		assertEquals(2f, stringToFloat(floatToString(1.5f).replace('1', 'x'), 0, 2f), 0f);
	}

	/** Time strings (mm:ss and hh:mm:ss with caps and "no time") and the field symbols. */
	@Test
	public void timesAndSymbols() {
		assertEquals("07|10", str2(7) + "|" + str2(10));
		// Times are in milliseconds: 125000 is 2 min 5 s. From 100 minutes on (6000000) the
		// display caps at "99:99".
		assertEquals("02:05", timeToString(125000));
		assertEquals("99:59", timeToString(5999999));
		assertEquals("99:99", timeToString(6000000));
		// 3725000 is 1 h 2 min 5 s. A negative time gives dashes, and from 100 hours on the
		// display caps at "99:99:99".
		assertEquals("01:02:05", longTimeToString(3725000));
		assertEquals("--:--:--", longTimeToString(-1));
		assertEquals("99:59:59", longTimeToString(359999999));
		assertEquals("99:99:99", longTimeToString(360000000));
		String symbols = "";
		// -1 gives "0", values 0..15 are shown one higher as 1..9 and A..G, and 16 gives "X".
		for (int i = -1; i <= 16; i++) {
			symbols += GameConstants.intToFieldString(i);
		}
		assertEquals("0123456789ABCDEFGX", symbols);
	}
}
