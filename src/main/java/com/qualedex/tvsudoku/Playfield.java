package com.qualedex.tvsudoku;

import java.util.Random;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * The Sudoku board: maxValue x maxValue Fields, each in one row, one column and one block
 * FieldSet, with the solution, the cursor and the undo history. Cells are indexed y * maxValue + x.
 */
public class Playfield {
	private static final String[] DIFFICULTY_TEXTS = {"4x4", "easy", "medium", "hard", "guru", "insane"};
	private static final int[] REMOVE_COUNTS = {GameConstants.FIELD_REMOVE_LEVEL_1,
			GameConstants.FIELD_REMOVE_LEVEL_2_EASY, GameConstants.FIELD_REMOVE_LEVEL_2,
			GameConstants.FIELD_REMOVE_LEVEL_2_HARD, GameConstants.FIELD_REMOVE_LEVEL_3_EASY,
			GameConstants.FIELD_REMOVE_LEVEL_3};
	private static final int[] SEED_COUNTS = {GameConstants.FIELD_SEED_LEVEL_1,
			GameConstants.FIELD_SEED_LEVEL_2, GameConstants.FIELD_SEED_LEVEL_3};
	// Widest tupel the generator's solver looks for when the single hints stall
	private static final int TUPEL_WIDTH = 2;
	
	private GraphicsConstants gc;
	
	public int realDifficulty;
	public int type;
	public int maxX;
	public int maxY;
	public int selectedFieldX;
	public int selectedFieldY;
	public boolean isValid;
	public boolean emergencyBreak;
	
	// Touch mapping, set by drawBackground: the cell is ((x - xOffset) / blockWidth) * divisor
	public int xOffset;
	public int yOffset;
	public float blockWidth;
	public float blockHeight;
	public int divisor;
	
	private int maxValue;
	private Field[] fields;
	private FieldSet[] sets;
	// Copies the logical solver works on
	private Field[] copies;
	private FieldSet[] copySets;
	private int[] solution;
	private Undo undo = new Undo();
	private final Random random = new Random();
	
	// Search state: values (-1 empty) and the used values per row, column and block as bits
	private int[] grid;
	private int[] rowMask;
	private int[] columnMask;
	private int[] blockMask;
	private int nodes;
	
	public Playfield(Game game) {
		gc = game.getGc();
		
		setDifficulty(3);
		actionDifficulty();
	}
	
	public void setDifficulty(int level) {
		realDifficulty = level;
	}
	
	// Build an empty board of the size the level needs
	public void actionDifficulty() {
		if (realDifficulty == 1)
			type = 1;
		else if (realDifficulty <= 4)
			type = 2;
		else
			type = 3;
		
		maxValue = (type + 1) * (type + 1);
		maxX = maxValue;
		maxY = maxValue;
		
		fields = new Field[maxValue * maxValue];
		copies = new Field[fields.length];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new Field(i % maxValue, i / maxValue, maxValue, type, gc);
			copies[i] = fields[i].copy();
		}
		sets = buildSets(fields);
		copySets = buildSets(copies);
		
		solution = new int[fields.length];
		grid = new int[fields.length];
		rowMask = new int[maxValue];
		columnMask = new int[maxValue];
		blockMask = new int[maxValue];
		
		// A new board leaves no game to resume
		isValid = false;
		undo.reset();
		selectField(0, 0);
	}
	
	private FieldSet[] buildSets(Field[] f) {
		FieldSet[] s = new FieldSet[3 * maxValue];
		
		for (int i = 0; i < s.length; i++) {
			s[i] = new FieldSet(maxValue);
		}
		
		// rows first, then columns, then blocks
		for (int i = 0; i < f.length; i++) {
			s[i / maxValue].addField(f[i]);
			s[maxValue + i % maxValue].addField(f[i]);
			s[2 * maxValue + block(i)].addField(f[i]);
		}
		
		return s;
	}
	
	private int block(int i) {
		return (i / maxValue) / (type + 1) * (type + 1) + (i % maxValue) / (type + 1);
	}
	
	public String difficultyText() {
		return difficultyText(realDifficulty);
	}
	
	public String difficultyText(int level) {
		return DIFFICULTY_TEXTS[level - 1];
	}
	
	/**
	 * Builds a full valid board, then takes values away in a shuffled order as long as the hints
	 * alone still solve the puzzle. Returns at once when emergencyBreak is set.
	 */
	public void generatePlayableField() {
		List list = new List();
		int target = REMOVE_COUNTS[realDifficulty - 1];
		int removed = 0;
		int i;
		
		for (i = 0; i < fields.length; i++) {
			list.addCoordinates(i % maxValue, i / maxValue);
		}
		
		// A board that falls short of the level's count is tried again with a new one
		for (int attempt = 0; (attempt < GameConstants.MAX_GENERATION_ATTEMPTS) && (removed < target); attempt++) {
			if (emergencyBreak)
				return;
			
			// Seed random consistent values (those of a random completion in shuffled cells),
			// then complete the board again by search
			clearGrid();
			list.shuffleList();
			boolean found = search();
			for (int s = SEED_COUNTS[type - 1]; found && (s < list.getNumberOfElements()); s++) {
				i = list.elements[s].getY() * maxValue + list.elements[s].getX();
				unplace(i, grid[i]);
			}
			
			if (found && search()) {
				for (i = 0; i < fields.length; i++) {
					solution[i] = grid[i];
					fields[i].wipe();
					fields[i].preset(solution[i]);
				}
				
				// Take values away while the puzzle stays solvable without guessing
				removed = 0;
				list.shuffleList();
				for (int k = 0; (k < list.getNumberOfElements()) && (removed < target); k++) {
					if (emergencyBreak)
						return;
					
					i = list.elements[k].getY() * maxValue + list.elements[k].getX();
					fields[i].wipe();
					
					if (solvesLogically()) {
						removed++;
						if (gc.imagesCreated)
							gc.panelHandler.setProgress(removed * 10000 / target);
					}
					else {
						fields[i].preset(solution[i]);
					}
				}
			}
		}
		
		if (removed < target)
			Log.i(GameConstants.LOG_NAME, "Only " + removed + " of " + target + " values removed, the hints solve no sparser puzzle of the boards tried");
		
		undo.reset();
		selectField(0, 0);
	}
	
	/**
	 * Runs the hints on copies of the board until no progress is left: hint, soleSurvivorHint and
	 * setIfPossible each round, tupelSurvivorHint only when those stall. True when all is solved.
	 */
	private boolean solvesLogically() {
		int open = 0;
		
		for (int i = 0; i < fields.length; i++) {
			copies[i].copy(fields[i]);
			if (!copies[i].isSet())
				open++;
		}
		
		for (int round = 0; (round < GameConstants.MAX_ITERATIONS) && (open > 0); round++) {
			if (emergencyBreak)
				return false;
			
			for (FieldSet s : copySets) {
				s.hint();
			}
			for (FieldSet s : copySets) {
				s.soleSurvivorHint();
			}
			
			int before = open;
			for (Field f : copies) {
				if (f.setIfPossible())
					open--;
			}
			
			if (open == before) {
				int excluded = countExcluded();
				
				for (FieldSet s : copySets) {
					s.tupelSurvivorHint(TUPEL_WIDTH);
				}
				
				if (countExcluded() == excluded)
					return false;
			}
		}
		
		return (open == 0);
	}
	
	private int countExcluded() {
		int count = 0;
		
		for (Field f : copies) {
			for (int v = 0; v < maxValue; v++) {
				if (f.isUserExcluded(v))
					count++;
			}
		}
		
		return count;
	}
	
	private void clearGrid() {
		for (int i = 0; i < grid.length; i++) {
			grid[i] = -1;
		}
		for (int i = 0; i < maxValue; i++) {
			rowMask[i] = 0;
			columnMask[i] = 0;
			blockMask[i] = 0;
		}
	}
	
	// Values still free for cell i, as bits
	private int candidates(int i) {
		return ~(rowMask[i / maxValue] | columnMask[i % maxValue] | blockMask[block(i)]) & ((1 << maxValue) - 1);
	}
	
	private void place(int i, int v) {
		grid[i] = v;
		rowMask[i / maxValue] |= 1 << v;
		columnMask[i % maxValue] |= 1 << v;
		blockMask[block(i)] |= 1 << v;
	}
	
	private void unplace(int i, int v) {
		grid[i] = -1;
		rowMask[i / maxValue] &= ~(1 << v);
		columnMask[i % maxValue] &= ~(1 << v);
		blockMask[block(i)] &= ~(1 << v);
	}
	
	/**
	 * Completes grid by backtracking, always on the cell with the fewest candidates, trying values
	 * from a random start. Gives up after MAX_GENERATE_ITERATIONS nodes per cell, so an unlucky
	 * order cannot stall it (the caller then starts over).
	 */
	private boolean search() {
		nodes = 0;
		return searchStep();
	}
	
	private boolean searchStep() {
		int best = -1;
		int bestMask = 0;
		
		for (int i = 0; i < grid.length; i++) {
			if (grid[i] < 0) {
				int mask = candidates(i);
				if ((best < 0) || (Integer.bitCount(mask) < Integer.bitCount(bestMask))) {
					if (mask == 0)
						return false;
					best = i;
					bestMask = mask;
				}
			}
		}
		
		if (best < 0)
			return true;
		
		if (emergencyBreak || (++nodes > GameConstants.MAX_GENERATE_ITERATIONS * grid.length))
			return false;
		
		int start = random.nextInt(maxValue);
		for (int k = 0; k < maxValue; k++) {
			int v = (start + k) % maxValue;
			if ((bestMask & (1 << v)) != 0) {
				place(best, v);
				if (searchStep())
					return true;
				unplace(best, v);
			}
		}
		
		return false;
	}
	
	/**
	 * Reads the level digit and one Field letter per cell, row by row. A new board gets its
	 * solution worked out from its preset values and an empty undo.
	 */
	public void fromString(String s, boolean newBoard) {
		setDifficulty(s.charAt(0) - '0');
		if (s.length() - 1 != fields.length)
			actionDifficulty();
		
		for (int i = 0; i < fields.length; i++) {
			fields[i].wipe();
			fields[i].fromString(s.substring(i + 1, i + 2));
		}
		
		if (newBoard) {
			clearGrid();
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].isPreSet())
					place(i, fields[i].getContent());
			}
			
			if (search())
				System.arraycopy(grid, 0, solution, 0, grid.length);
			else
				Log.i(GameConstants.LOG_NAME, "Board has no solution");
			
			undo.reset();
		}
	}
	
	public String toString() {
		StringBuilder s = new StringBuilder().append(realDifficulty);
		
		for (Field f : fields) {
			s.append(f.toString());
		}
		
		return s.toString();
	}
	
	// The notes of all cells, joined by ","
	private String notesToString() {
		StringBuilder s = new StringBuilder();
		
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				s.append(',');
			s.append(fields[i].excludesToString());
		}
		
		return s.toString();
	}
	
	private void notesFromString(String s) {
		String[] notes = s.split(",");
		
		if (notes.length == fields.length) {
			for (int i = 0; i < fields.length; i++) {
				fields[i].excludesFromString(notes[i]);
			}
		}
	}
	
	// The solution as preset letters, 'a' for value 0
	private String solutionToString() {
		StringBuilder s = new StringBuilder();
		
		for (int v : solution) {
			s.append((char) ('a' + v));
		}
		
		return s.toString();
	}
	
	private void solutionFromString(String s) {
		if (s.length() == solution.length) {
			for (int i = 0; i < solution.length; i++) {
				solution[i] = s.charAt(i) - 'a';
			}
		}
	}
	
	public void selectField(int x, int y) {
		selectedFieldX = x;
		selectedFieldY = y;
	}
	
	// Moves the cursor, wrapping around at the edges
	public boolean moveCursor(int dx, int dy) {
		selectField((selectedFieldX + dx + maxX) % maxX, (selectedFieldY + dy + maxY) % maxY);
		return true;
	}
	
	public void moveCursorAbsolute(int x, int y) {
		if ((x >= 0) && (x < maxX) && (y >= 0) && (y < maxY))
			selectField(x, y);
	}
	
	public Field getCurrentField() {
		return fields[selectedFieldY * maxValue + selectedFieldX];
	}
	
	// Sets the value, or toggles the note while Note is pressed
	public void fillSelectedField(int number) {
		Field f = getCurrentField();
		
		if (!f.isPreSet()) {
			undo.addUndo(toString(), notesToString());
			
			if (gc.buttonPad.pencilInPressed())
				f.toggleUserExclusion(number);
			else
				f.fill(number);
		}
	}
	
	// Keys 1-9 and numpad 1-9 give 0..8, A-G give 9..15
	public void fillSelectedFieldFromKeycode(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_NUMPAD_1)
			fillSelectedField(keyCode - KeyEvent.KEYCODE_NUMPAD_1);
		else if (keyCode >= KeyEvent.KEYCODE_A)
			fillSelectedField(keyCode - KeyEvent.KEYCODE_A + 9);
		else
			fillSelectedField(keyCode - KeyEvent.KEYCODE_1);
	}
	
	public boolean clearSelectedField() {
		Field f = getCurrentField();
		
		if (f.isPreSet())
			return false;
		
		undo.addUndo(toString(), notesToString());
		f.clear();
		return true;
	}
	
	public void clearHighlights() {
		for (Field f : fields) {
			f.downlight();
			f.clearConflict();
		}
	}
	
	// Empties every cell that is not preset; the reset itself can be undone
	public void resetPlayfield() {
		undo.addUndo(toString(), notesToString());
		
		for (Field f : fields) {
			f.reset();
		}
		clearHighlights();
	}
	
	public boolean undo() {
		if (!undo.undoLeft())
			return false;
		
		String board = undo.getLastField();
		String notes = undo.getLastExcludes();
		
		undo.reduceUndos();
		fromString(board, false);
		notesFromString(notes);
		return true;
	}
	
	public void showSolution() {
		for (int i = 0; i < fields.length; i++) {
			fields[i].clearConflict();
			fields[i].fill(solution[i]);
		}
	}
	
	public boolean isFilled() {
		for (Field f : fields) {
			if (!f.isSet())
				return false;
		}
		
		return true;
	}
	
	public boolean isSolved() {
		return consistencyCheck(false, true);
	}
	
	// Checks every row, column and block; with mark all duplicates (and in ultraStrict mode empty
	// cells) are marked as conflicts
	public boolean consistencyCheck(boolean mark, boolean ultraStrict) {
		boolean ret = true;
		
		for (FieldSet s : sets) {
			ret = s.isConsistent(mark, ultraStrict) && ret;
		}
		
		return ret;
	}
	
	public boolean markWrongEntries() {
		boolean ret = false;
		
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].isSet() && (fields[i].getContent() != solution[i])) {
				fields[i].setConflict();
				ret = true;
			}
		}
		
		return ret;
	}
	
	// Notes every value each empty cell can still take
	public void autoPencilIn() {
		for (int i = 0; i < fields.length; i++) {
			copies[i].copy(fields[i]);
			copies[i].clearUserExclude();
		}
		
		for (FieldSet s : copySets) {
			s.hint();
		}
		
		for (int i = 0; i < fields.length; i++) {
			if (!fields[i].isSet()) {
				copies[i].invertUserExclude();
				fields[i].excludesFromString(copies[i].excludesToString());
			}
		}
	}
	
	public Bundle saveState() {
		Bundle state = new Bundle();
		
		state.putString("field", toString());
		state.putString("notes", notesToString());
		state.putString("solution", solutionToString());
		state.putInt("selectedFieldX", selectedFieldX);
		state.putInt("selectedFieldY", selectedFieldY);
		state.putBoolean("isValid", isValid);
		state.putBundle("undo", undo.saveState());
		
		return state;
	}
	
	public void restoreState(Bundle state) {
		restore(state.getString("field", ""), state.getString("notes", ""), state.getString("solution", ""),
				state.getInt("selectedFieldX", 0), state.getInt("selectedFieldY", 0), state.getBoolean("isValid", false));
		undo.restoreState(state.getBundle("undo"));
	}
	
	public void saveStateToPreferences(SharedPreferences.Editor editor) {
		editor.putString("playfieldField", toString());
		editor.putString("playfieldNotes", notesToString());
		editor.putString("playfieldSolution", solutionToString());
		editor.putInt("playfieldSelectedFieldX", selectedFieldX);
		editor.putInt("playfieldSelectedFieldY", selectedFieldY);
		editor.putBoolean("playfieldIsValid", isValid);
		undo.saveStateToPreferences(editor);
	}
	
	public void restoreStateFromPreferences(SharedPreferences preferences) {
		restore(preferences.getString("playfieldField", ""), preferences.getString("playfieldNotes", ""),
				preferences.getString("playfieldSolution", ""), preferences.getInt("playfieldSelectedFieldX", 0),
				preferences.getInt("playfieldSelectedFieldY", 0), preferences.getBoolean("playfieldIsValid", false));
		undo.restoreStateFromPreferences(preferences);
	}
	
	// Without a saved board a fresh medium board is set up
	private void restore(String board, String notes, String savedSolution, int x, int y, boolean valid) {
		if (board.length() > 0) {
			fromString(board, false);
		}
		else {
			setDifficulty(3);
			actionDifficulty();
		}
		
		notesFromString(notes);
		solutionFromString(savedSolution);
		selectField(x, y);
		isValid = valid;
	}
	
	// Empty board, no cell preset
	public void wipe() {
		for (Field f : fields) {
			f.wipe();
		}
	}
	
	// Stops a running generation
	public void destroy() {
		emergencyBreak = true;
	}
	
	/**
	 * Lays the cells out in area, sets the touch mapping to match and draws every cell and the
	 * block borders.
	 */
	public void drawBackground(Canvas c, Rect area) {
		xOffset = area.left;
		yOffset = area.top;
		divisor = type + 1;
		blockWidth = area.width() / maxValue * divisor;
		blockHeight = area.height() / maxValue * divisor;
		
		for (Field f : fields) {
			f.setDrawField(area.width(), area.height(), area.left, area.top);
			f.draw(c, true);
		}
		
		drawBlockBorders(c);
	}
	
	// Redraws the cells that changed, and the block borders over them
	public void drawUpdate(Canvas c) {
		boolean changed = false;
		
		for (Field f : fields) {
			changed = f.draw(c, false) || changed;
		}
		
		if (changed)
			drawBlockBorders(c);
	}
	
	private void drawBlockBorders(Canvas c) {
		gc.borderPaint.setStrokeWidth(gc.strokeMultiplier * 3);
		
		for (int by = 0; by < divisor; by++) {
			for (int bx = 0; bx < divisor; bx++) {
				c.drawRect(xOffset + bx * blockWidth, yOffset + by * blockHeight,
						xOffset + (bx + 1) * blockWidth, yOffset + (by + 1) * blockHeight, gc.borderPaint);
			}
		}
	}
	
	// The selected cell's halo, or its mark while the number pad has the focus
	public void drawCursor(Canvas c, boolean mark) {
		if (mark)
			getCurrentField().drawMark(c);
		else
			getCurrentField().drawHalo(c);
	}
}
