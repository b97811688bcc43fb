package com.qualedex.tvsudoku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * One cell of the board. content is -1 when empty, otherwise a value in 0..maxValue-1. wasChanged
 * tells draw() whether the cell must be repainted.
 */
public class Field {

	// Field flags
	private boolean isHighlighted;
	private boolean isPreSet;
	private boolean conflicts;
	private boolean wasChanged;
	
	// Field coordinates
	private int xCoordinate;
	private int yCoordinate;
	
	// pixel view related Field data
	private int fieldSizeX;
	private int fieldSizeY;
	private int fieldStartX;
	private int fieldStartY;
	private Paint.FontMetrics fontMetrics;
	
	// numeric legal Field values
	private int content;
	private boolean editMode;
	private int maxValue;
	private int type;
	
	// user exclusion Field values
	private boolean[] userExcluded;
	
	// graphics constants
	private GraphicsConstants gc;
	
	// for drawing
	private String currentString = "?";
	
	int currentCount;
	int di;
	int dk;
	
	// Copy another Field
	public void copy(Field fromInstance) {
		xCoordinate = fromInstance.xCoordinate;
		yCoordinate = fromInstance.yCoordinate;
		
		fieldStartX = fromInstance.fieldStartX;
		fieldStartY = fromInstance.fieldStartY;
		
		fieldSizeX = fromInstance.fieldSizeX;
		fieldSizeY = fromInstance.fieldSizeY;
		
		editMode = fromInstance.editMode;
	
		// numeric legal Field values
		content = fromInstance.content;
		
		maxValue = fromInstance.maxValue;
		type = fromInstance.type;
	
		// user exclusion Field values
		for (int i = 0; i < maxValue; i++) {
			userExcluded[i] = fromInstance.userExcluded[i];
		}
		
		// Field flags
		isHighlighted = false;
		isPreSet = fromInstance.isPreSet;
		conflicts = false;
		wasChanged = true;
	}
	
	// Exact copy of a given Field
	public Field copy() {
		// The constructor already sizes userExcluded to maxValue, so the loop below stays within
		// bounds.
		Field newField = new Field(xCoordinate, yCoordinate, maxValue, type, gc);
		
		newField.xCoordinate = xCoordinate;
		newField.yCoordinate = yCoordinate;
		
		newField.fieldStartX = fieldStartX;
		newField.fieldStartY = fieldStartY;
		
		newField.fieldSizeX = fieldSizeX;
		newField.fieldSizeY = fieldSizeY;
		
		newField.editMode = editMode;
	
		// numeric legal Field values
		newField.content = content;
		
		newField.maxValue = maxValue;
		newField.type = type;
	
		// user exclusion Field values
		for (int i = 0; i < maxValue; i++) {
			newField.userExcluded[i] = userExcluded[i];
		}
		
		// Field flags
		newField.isHighlighted = false;
		newField.isPreSet = isPreSet;
		newField.conflicts = false;
		newField.wasChanged = true;
		
		return(newField);
	}
	
	
	// Force a redraw of this Field - regardless of old drawing
	public void invalidate() {
		wasChanged = true;
	}
	
	// Tell if a Field already has a legal value
	public boolean isSet() {
		if (content != -1)
			return(true);
		else
			return(false);
	}
	
	// Tells if a Field bold on game screen - these are not editable
	public boolean isPreSet() {
		return(isPreSet);
	}
	
	// Check if there are any options left for a yet empty Field
	public boolean isPossible() {
		int i = 0;
		boolean ret = false;
		
		// Stops at the first value whose exclusion flag is clear. Returns false when maxValue is
		// 0.
		while ((i<maxValue) && !ret) {
			ret = !userExcluded[i];  
			i++;
		}
		
		return(ret);
	}
	
	// Toggle between includes and excludes of the given value
	public void toggleUserExclusion(int value) {
		// Out-of-range values are ignored, and so are preset cells.
		if ((value < maxValue) && 
				!isPreSet && (value >= 0)) {
			
			userExcluded[value] = !userExcluded[value];
			
			wasChanged = true;
		}
	}
	
	public int getMaxValue() {
		return(maxValue);	
	}
	
	// Change the drawing of the Field and make it visible on the
	// next redraw as highlighted
	public void highlight() {
		isHighlighted = true;
		wasChanged = true;
	}
	
	// Change the drawing of the Field and make it visible on the
	// next redraw as unhighlighted
	public void downlight() {
		isHighlighted = false;
		wasChanged = true;
	}
	

	// Mark a Field as predefined
	public void preset(int value) {
		// There is no lower bound here, so preset(-1) gives a preset cell with no value.
		if (value < maxValue) {
			content = value;
			isPreSet = true;
			wasChanged = true;
		}
	}
		
	// Fill a Field with a value
	public void fill(int value) {
		// Negative values pass, so fill(-1) empties a cell that is not preset.
		if (!isPreSet && (value < maxValue)) {
			content = value;
			wasChanged = true;
		}
	}
	
	// Clear the Field contents
	public void clear() {
		if (!isPreSet) {
			content = -1;
		}
		// The conflict is cleared even on a preset cell, whose content is kept.
		clearConflict();
		wasChanged = true;
	}
	
	// Get the contents of the Field
	public int getContent() {
		return(content);
	}
	
	// Mark a Field in conflict with the rules
	public void setConflict() {
		conflicts = true;
		wasChanged = true;
	}
	
	// Ask if the Field is in conflict
	public boolean hasConflict() {
		return(conflicts);
	}
	
	// Clear the conflict
	public void clearConflict() {
		conflicts = false;
		wasChanged = true;
	}
	
	// empty all exclude values
	public void clearUserExclude() {
		for (int i = 0; i < maxValue; i++) {
			userExcluded[i] = false;
		}
		
		wasChanged = true;
	}
	
	// Negate all exclude values
	public void invertUserExclude() {
		for (int i = 0; i < maxValue; i++) {
			userExcluded[i] = !userExcluded[i];
		}
		
		wasChanged = true;
	}
	
	// Try To set The Field if only one value is possible
	public boolean setIfPossible() {
		int newValue = -1;
		int i = 0;
		boolean ret = true;
		
		if (isSet()) {
			// Field already set - no way to solve it twice!
			ret = false;
		}
		else {
			while (i < maxValue) {
				if (!userExcluded[i]) {
					if (newValue == -1)
						newValue = i;
					else
						ret = false;
				}
				i++;
			}
			
			if (newValue == -1)
				ret = false;
		}
		
		if (ret) {
			fill(newValue);
		}
		
		return(ret);
	}
	
	// Changes Field state to user-excluded
	public void userExclude(int value) {
		userExcluded[value] = true;
	}
	
	// Tell if any exclude is set
	public boolean anyUserExcludeSet() {
		boolean found = false;
		int testIndex = 0;
		
		while (testIndex < maxValue) {
			if (isUserExcluded(testIndex))
				found = true;
			testIndex ++;
		}
		
		return(found);
	}
	
	// Ask if a Field is excluded
	public boolean isUserExcluded(int value) {
		boolean ret;
		
		ret = false;
		
		if ((value >= 0) && ((value < maxValue)))
			ret = userExcluded[value];
		
		return(ret);
	}
	
	// convert exclusion data to string
	public String excludesToString() {
		String ret = "";
		int digitIndex = 0;
		
		if (!anyUserExcludeSet()) {
			ret = "+";
		}
		else {
			while (digitIndex < maxValue) {
				if (isUserExcluded(digitIndex))
					ret = ret + "1";
				else
					ret = ret + "0";
				
				digitIndex ++;
			}
		}
		
		return(ret);
	}
	
	// convert string to exclusion data
	public void excludesFromString(String excludeString) {
		int digitIndex = 0;
		
		// Flags are cleared first, so a string of the wrong length (including "+") leaves every
		// flag clear. toggleUserExclusion() ignores preset cells, so their flags stay clear.
		clearUserExclude();
		
		if (excludeString.length() == maxValue) {
			while (digitIndex < maxValue) {
				if (excludeString.charAt(digitIndex) == '1') {
					toggleUserExclusion(digitIndex);
				}
				
				digitIndex ++;
			}
		}
	}
	
	// Transform contents to letter
	public String toString() {
		String ret;
		
		// Lower case marks a preset cell and upper case a user value. An empty cell or a value
		// above 15 gives "0".
		if(isPreSet) {
			if (getContent() == 0)
				ret = "a";
			else if (getContent() == 1)
				ret = "b";
			else if (getContent() == 2)
				ret = "c";
			else if (getContent() == 3)
				ret = "d";
			else if (getContent() == 4)
				ret = "e";
			else if (getContent() == 5)
				ret = "f";
			else if (getContent() == 6)
				ret = "g";
			else if (getContent() == 7)
				ret = "h";
			else if (getContent() == 8)
				ret = "i";
			else if (getContent() == 9)
				ret = "j";
			else if (getContent() == 10)
				ret = "k";
			else if (getContent() == 11)
				ret = "l";
			else if (getContent() == 12)
				ret = "m";
			else if (getContent() == 13)
				ret = "n";
			else if (getContent() == 14)
				ret = "o";
			else if (getContent() == 15)
				ret = "p";
			else
				ret = "0";
		}
		else {
		
			if (getContent() == 0)
				ret = "A";
			else if (getContent() == 1)
				ret = "B";
			else if (getContent() == 2)
				ret = "C";
			else if (getContent() == 3)
				ret = "D";
			else if (getContent() == 4)
				ret = "E";
			else if (getContent() == 5)
				ret = "F";
			else if (getContent() == 6)
				ret = "G";
			else if (getContent() == 7)
				ret = "H";
			else if (getContent() == 8)
				ret = "I";
			else if (getContent() == 9)
				ret = "J";
			else if (getContent() == 10)
				ret = "K";
			else if (getContent() == 11)
				ret = "L";
			else if (getContent() == 12)
				ret = "M";
			else if (getContent() == 13)
				ret = "N";
			else if (getContent() == 14)
				ret = "O";
			else if (getContent() == 15)
				ret = "P";
			else
				ret = "0";
		}
		
		return(ret);
	}
	
	// Scan letter to contents
	public boolean fromString(String arg) {
		boolean ret;
		int newValue;
		
		newValue = -2;
		
		// Strings that are not a single known letter or "0" keep -2 and make the method return
		// false.
		if(arg.length() == 1) {
			if (arg.equals("0"))
				newValue = -1;
			else if ((arg.equals("a")) || (arg.equals("A")))
				newValue = 0;
			else if ((arg.equals("b")) || (arg.equals("B")))
				newValue = 1;
			else if ((arg.equals("c")) || (arg.equals("C")))
				newValue = 2;
			else if ((arg.equals("d")) || (arg.equals("D")))
				newValue = 3;
			else if ((arg.equals("e")) || (arg.equals("E")))
				newValue = 4;
			else if ((arg.equals("f")) || (arg.equals("F")))
				newValue = 5;
			else if ((arg.equals("g")) || (arg.equals("G")))
				newValue = 6;
			else if ((arg.equals("h")) || (arg.equals("H")))
				newValue = 7;
			else if ((arg.equals("i")) || (arg.equals("I")))
				newValue = 8;
			else if ((arg.equals("j")) || (arg.equals("J")))
				newValue = 9;
			else if ((arg.equals("k")) || (arg.equals("K")))
				newValue = 10;
			else if ((arg.equals("l")) || (arg.equals("L")))
				newValue = 11;
			else if ((arg.equals("m")) || (arg.equals("M")))
				newValue = 12;
			else if ((arg.equals("n")) || (arg.equals("N")))
				newValue = 13;
			else if ((arg.equals("o")) || (arg.equals("O")))
				newValue = 14;
			else if ((arg.equals("p")) || (arg.equals("P")))
				newValue = 15;
		}
		
		// && binds tighter than ||, so this reads as: empty, or not a lower-case letter. Only
		// lower-case letters go to preset(). The result is true even if fill() or preset() ignores
		// the value.
		if (newValue != -2) {
			// lower case letters mark predefined Fields
			if ((newValue == -1) ||
					(arg.equals("a") == false) &&
					(arg.equals("b") == false) &&
					(arg.equals("c") == false) &&
					(arg.equals("d") == false) &&
					(arg.equals("e") == false) &&
					(arg.equals("f") == false) &&
					(arg.equals("g") == false) &&
					(arg.equals("h") == false) &&
					(arg.equals("i") == false) &&
					(arg.equals("j") == false) &&
					(arg.equals("k") == false) &&
					(arg.equals("l") == false) &&
					(arg.equals("m") == false) &&
					(arg.equals("n") == false) &&
					(arg.equals("o") == false) &&
					(arg.equals("p") == false)) {
				fill(newValue);
			}
			else {
				preset(newValue);
			}
			
			ret = true;
		}
		else
			ret = false;
			
		
		return(ret);
	}
	
	/* Transform contents to character String
	 * for easier Field data handling.
	 */
	public String getFieldString() {
		return GameConstants.intToFieldString(content);
	}
	
	/**
	 * Preset cells keep their content, flags, highlight and conflict.
	 */
	public void reset() {
		if (!isPreSet) {
			content = -1;
			clearUserExclude();
			downlight();
			clearConflict();
			wasChanged = true;
		}
	}
	
	public void wipe() {
		// The preset mark must be dropped before reset(), which otherwise does nothing.
		isPreSet = false;
		reset();
	}
	
	/* 
	 * Check if an exclusion tupel may be excluded from a Field.
	 * Returns:
	 * - 0,if already excluded
	 * - 1, if not yet excluded
	 * - -1, if neither all pass nor none passes
	 */
	public int isTupelPossible(Tupel t) {
		int i;
		int ret;
		
		ret = -2;
		
		if (isSet()) {
			ret = 0;
		}
		else {
			for (i = 0; i < t.getCardinality(); i++) {
				if (userExcluded[t.elements[i]]) {
					if ((ret == -2) || (ret == 0))
						ret = 0;
					else
						ret = -1;
				}
				else {
					if ((ret == -2) || (ret == 1))
						ret = 1;
					else
						ret = -1;
				}
			}
		}
		
		return(ret);
	}
	
	// Exclude all values but those of the given tupel
	public void excludeAllBut(Tupel exception) {
		int i;
		
		for (i = 0; i < maxValue; i++) {
			userExcluded[i] = true;
		}
		
		for (i = 0; i < exception.getCardinality(); i++) {
			userExcluded[exception.elements[i]] = false;
		}
	}
	
	/**
	 * Returns every combination of 1 to cardinality unflagged values that are at least startValue.
	 * With {0,2} unflagged and cardinality 2 the result is {0,2}, {0} and {2}. A set cell or
	 * cardinality 0 gives an empty list.
	 */
	public TupelList getPossibleTupels(int cardinality, int startValue) {
		TupelList elements;
		Tupel t;
		TupelList vsubList;
		int i, j;
		
		elements = new TupelList();
		
		if ((cardinality > 0) && !isSet()) {
			for (i = startValue; i < maxValue; i++) {
				if (!isUserExcluded(i)) {
					vsubList = getPossibleTupels(cardinality - 1, i + 1);
					for (j = 0; j < vsubList.getNumberOfElements(); j++) {
						vsubList.elements[j].addValue(i);
						elements.addTupel(vsubList.elements[j]);
					}
					
					t = new Tupel();
					t.addValue(i);
					elements.addTupel(t);
				}
			}
		}
		
		return(elements);
	}
	
	public void setDrawField(int sizeXD, int sizeYD, int startXD, int startYD) {
		// Each side holds (type+1)^2 cells, using integer division. With type 2 and sizeXD 600 the
		// cell is 66 px, so x 3 starts at startXD+198.
		fieldStartX = startXD + xCoordinate * (sizeXD / ((type + 1) * (type + 1)));
		fieldStartY = startYD + yCoordinate * (sizeYD / ((type + 1) * (type + 1)));
		fieldSizeX = sizeXD / ((type + 1) * (type + 1));
		fieldSizeY = sizeYD / ((type + 1) * (type + 1));
	}
	
	/**
	 * Changes alpha and stroke width on the shared gc.fieldBorderPaint, and baseDraw() sets them
	 * again before its final frame.
	 */
	private void fillRect (Canvas c, int left, int top, int right, int bottom, int borderThickness, boolean innerBorder) {

		// render background
		c.drawRect(left, top, right, bottom, gc.fieldContentPaint);
		
		// define border
		gc.fieldBorderPaint.setAlpha(80);
		gc.fieldBorderPaint.setStrokeWidth(borderThickness);
		
		if (innerBorder) {
			c.drawRect(left + borderThickness, 
					top + borderThickness, 
					right - borderThickness,
					bottom - borderThickness, 
					gc.fieldBorderPaint);
		}
		else {
			// render border on the outline
			c.drawRect(left, top, right, bottom, gc.fieldBorderPaint);
		}
	}
	
	// Draw the Field without setting conflicts or searching a suggestion
	private void baseDraw(Canvas c) {

		// recolor filling depending on flags
		if (conflicts) {
			gc.fieldContentPaint.setColor(Color.RED);
		}
		else if (isHighlighted)
			gc.fieldContentPaint.setColor(Color.YELLOW);
		else
			gc.fieldContentPaint.setColor(Color.WHITE);
		
		// render Field
		fillRect (c, fieldStartX, fieldStartY, fieldStartX + fieldSizeX, fieldStartY + fieldSizeY, 3, false);	
		
		// put Field contents into Field
		if (content > -1) {
			// there is a content to be seen
			currentString = GameConstants.intToFieldString(content);
			
			gc.fieldTextPaint.setTypeface(gc.FONT_SMALLMONO);
				
			// Centring: x is half the leftover width. The baseline is top + (height - (ascent +
			// descent)) / 2, and ascent is negative.
			gc.fieldTextPaint.setTextSize(fieldSizeY);
	        
			/* MESSURE TEXT FOR ITS BOUNDS */
			fontMetrics = gc.fieldTextPaint.getFontMetrics();
			
	        
	        if (isPreSet) {
	        	gc.fieldTextPaint.setShader(gc.blackTextShader);
	        }
	        else {
	        	gc.fieldTextPaint.setShader(gc.blueTextShader);
	        }
	        
	        c.drawText(currentString, 
	        		fieldStartX + (fieldSizeX - gc.fieldTextPaint.measureText(currentString)) / 2,
	        		fieldStartY + (fieldSizeY - (fontMetrics.ascent +
	        									 fontMetrics.descent)) / 2,
	        		gc.fieldTextPaint);

		}
		else {
			// Field not set by value, so draw candidates
			currentCount = 0;
			
			gc.fieldTextPaint.setShader(gc.blueTextShader);
			
			// Fill a (type + 1) * (type + 1) matrix with numbers
			for (dk = 0; dk <= type; dk++) {
				for (di = 0; di <= type; di++) {
					// currentCount = dk*(type+1)+di, so maxValue must be at least (type+1)^2. Blue
					// filling is only used when type is 3.
					if ((type == 3) && userExcluded[currentCount]) {
						// draw filling
						gc.fieldContentPaint.setColor(Color.BLUE);
						gc.fieldTextPaint.setShader(gc.whiteTextShader);
					}
					else {
						gc.fieldContentPaint.setColor(Color.WHITE);
						gc.fieldTextPaint.setShader(gc.blueTextShader);
					}

					// draw the candidate cell
					fillRect (c,
							fieldStartX + di * (fieldSizeX / (type + 1)), 
							fieldStartY + dk * (fieldSizeY / (type + 1)), 
							fieldStartX + di * (fieldSizeX / (type + 1)) + fieldSizeX / (type + 1), 
							fieldStartY + dk * (fieldSizeY / (type + 1)) + fieldSizeY / (type + 1),
							1,
							false);
					
					// Candidate digits are drawn only for flagged values, and only when the text
					// would be larger than 5 px.
					if (userExcluded[currentCount] && 
							(fieldSizeY / (type + 1) * 2 / 3 > 5)) {
						currentString = GameConstants.intToFieldString(currentCount);

						gc.fieldTextPaint.setTypeface(gc.FONT_SMALLMONO);
						gc.fieldTextPaint.setTextSize(fieldSizeY / (type + 1) * 2 / 3);

						fontMetrics = gc.fieldTextPaint.getFontMetrics();

						c.drawText(currentString, 
								fieldStartX + di * (fieldSizeX / (type + 1)) +
									(fieldSizeX / (type + 1) - gc.fieldTextPaint.measureText(currentString)) / 2,
								fieldStartY + dk * (fieldSizeY / (type + 1)) +
									(fieldSizeY / (type + 1) - (fontMetrics.ascent + 
											fontMetrics.descent)) / 2,
								gc.fieldTextPaint);
					}
					
					// update counter
					currentCount ++;
				}
			}
		}
		
		// mark Field with a frame
		gc.fieldBorderPaint.setAlpha(120);
		gc.fieldBorderPaint.setStrokeWidth(gc.strokeMultiplier * 1.0F);
		c.drawRect(fieldStartX, fieldStartY, fieldStartX + fieldSizeX, fieldStartY + fieldSizeY, gc.fieldBorderPaint);
	}
	
	// Draw the Field
	public boolean draw(Canvas c, boolean forceRedraw) {
		boolean ret;

		ret = false;

		// Only refresh if demanded
		if (forceRedraw || wasChanged) {
			baseDraw(c);
			wasChanged = false;
			ret = true;
		}

		return (ret);
	}
	
	// Draw a halo around the Field
	public void drawHalo (Canvas c) {
		// render halo
		c.drawRect(fieldStartX, fieldStartY, fieldStartX + fieldSizeX, fieldStartY + fieldSizeY, gc.highlightBorderPaint);
	}
	
	// Draw a mark around the Field
	public void drawMark(Canvas c) {

		// render mark
		c.drawRect(fieldStartX, fieldStartY, fieldStartX + fieldSizeX, fieldStartY + fieldSizeY, gc.markBorderPaint);
	}
	
	public Field(int xc, int yc, int maxv, int t, GraphicsConstants gc) {
		this.gc = gc;
		
		maxValue = maxv;
		type = t;
		userExcluded = new boolean[maxv];
		
		xCoordinate = xc;
		yCoordinate = yc;
		
		// Field flags
		isHighlighted = false;
		isPreSet = false;
		conflicts = false;
		
		// isPreSet is false here, so reset() sets content to -1 and clears every flag.
		reset();
		
		// pixel view related Field data
		fieldStartX = 0;
		fieldStartY = 0;
		fieldSizeX = 0;
		fieldSizeY = 0;
	
		wasChanged = true;
	}
}
