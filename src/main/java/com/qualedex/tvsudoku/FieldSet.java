package com.qualedex.tvsudoku;

/**
 * A row, column or block of Fields. The methods that loop to fieldsPerSet need every slot filled,
 * or a null slot throws.
 */
public class FieldSet {
	Field content[];
	
	int		fieldsPerSet;
	
	private int numberOfFieldsContained;
	
	// Change the drawing of the Fields and make them visible on the
	// next redraw as highlighted
	public void highlight() {
		int i;
		
		for (i = 0; i < numberOfFieldsContained; i++) {
			content[i].highlight();
		}
	}
	
	// Change the drawing of the Fields and make them visible on the
	// next redraw as unhighlighted
	public void downlight() {
		int i; 
		
		for (i = 0; i < numberOfFieldsContained; i++) {
			content[i].downlight();
		}
	}
	
	// Clear all conflicts from the Fields
	public void clearConflict() {
		int i;
		
		for (i = 0; i < numberOfFieldsContained; i++) {
			content[i].clearConflict();
		}
	}
	
	public void clearSet() {
		int i;
		
		for (i = 0; i < fieldsPerSet; i++) {
			content[i] = null;
		}
	}
	
	// Give a hint, disposing the digits set
	public void hint() {
		int i, j;
		for (i=0; i<fieldsPerSet; i++) {
			
			// is field solved already?
			if (content[i].isSet()) {
				// then look around the set and exclude all other non-set
				// fields from being able to be set to the content or
				// excluded from being set yet.
				for (j=0; j<fieldsPerSet; j++) {
					// if not target to inspect
					if (!content[j].isSet()) {
						content[j].userExclude(content[i].getContent());
					}
				}
			}
		}
	}
	
	// give hint if in any column, row or cell there is any numeric
	// value only possible in one Field and not yet set. Then it can be
	// solved immediately - at least deterministically.
	public void soleSurvivorHint() {
		int i, j;
		int target;
		boolean possible, wasHit;
		
		for (i = 0; i < fieldsPerSet; i++) {
			// is Field solved already?
			if (! content[i].isSet()) {
				wasHit = false;
				target = -1;
				
				// Find out which values are still possible
				for (j = 0; j< numberOfFieldsContained; j++) {
					if (!content[i].isUserExcluded(j)) {
						// value j is possible in this field
						possible = true;
						
						// find if it is possible in any other fields
						for(int k = 0; k < fieldsPerSet; k++) {
							// Fields other than self and not solved yet?
							if ((i != k) 
									&& (!content[k].isUserExcluded(j)) 
									&& (! content[k].isSet())) {
								possible = false;
							}
						}
						
						if (possible) {
							if (target == -1) {
								wasHit = true;
								target = j;
							}
							else
								wasHit = false;
						}
					}
				}
				
				// Solution to a set Field Setting it if necessary
				if (wasHit) {
					for (j = 0; j< numberOfFieldsContained; j++) {
						if (j != target) {
							content[i].userExclude(j);
						}
					}
				}
			}
		}
	}
	
	// give hint if in any column, row or cell there are tupels 
	// only possible in a set of fields
	// and not yet set. Then they can be
	// solved immediately - at least deterministically.
	public boolean tupelSurvivorHint(int tupelWidth) {
		
		int k, l;
		Tupel t;
		TupelList tList;
		int[] possibilityCounter;
		boolean possible;
		
		t = new Tupel();
		
		// There are 3360 slots, which bounds how many tupels one cell may yield.
		possibilityCounter = new int[GameConstants.MAXIMUM_TUPELS];
		possible = false;
		
		// Stops after the first cell whose tupel is applied, and the return value reports whether
		// that happened.
		for (k = 0; (k < fieldsPerSet) && !possible; k++) {
			// Fields not solved already?
			if (! content[k].isSet()) {
				// look for width - value exclusive tupels in k
				tList = content[k].getPossibleTupels(tupelWidth, 0);
				for (l = 0; l < tList.getNumberOfElements(); l++) {
					possibilityCounter[l] = 0;
					
					// look into the other fields, is it the same there only?
					for (int m = 0; (m<fieldsPerSet) && 
							(possibilityCounter[l] != -1); m++) {
						// test others with tupels that are not themselves !
						if (!content[m].isSet()) {
							// The counter becomes the number of unset cells, k included, where no
							// tupel value is flagged. Any cell with mixed flags sets it to -1.
							int isPossible = content[m].isTupelPossible(tList.elements[l]);
							if ((isPossible != -1) && 
									(possibilityCounter[l] != -1))
								possibilityCounter[l] += isPossible;
							else
								possibilityCounter[l] = -1;
						}
					}
				}
				
				for (int m = 0; m < tList.getNumberOfElements(); m++) {
					// A match means exactly cardinality cells hold the tupel. When several match,
					// the last one wins.
					if (tList.elements[m].getCardinality() == possibilityCounter[m]) {
						t = tList.elements[m];
						possible = true; 
					}
				}
				
				if (possible) {
					// this Tupel is found by ocurrences only possible in
					// this Field in this Cell, so fill with tupel!
					// if this Tupel was generated in k
					for (l = 0; l < fieldsPerSet; l++) {
						// if any field is the owner of it
						if (content[l].isTupelPossible(t) == 1) {
							// fill field with it
							content[l].excludeAllBut(t);
						}
					}
				}
			}
		}
		
		return(possible);
	}
	
	// checks if any duplicates in set occur (0 is accepted as duplicate)
	// and possibly marks all duplicates (if first argument set)
	public boolean isConsistent(boolean mark, boolean ultraStrict) {
		boolean ret;
		int[] valueList;
		int k;
		
		ret = true;
		valueList = new int[fieldsPerSet];
		for (k = 0; k < fieldsPerSet; k++)
			valueList[k] = -1;
		
		k = 0;
		
		while (k < fieldsPerSet) {
			if (! content[k].isSet()) {
				// In ultraStrict mode an empty cell alone makes the set inconsistent.
				if (ultraStrict) {
					ret = false;
					if (mark) {
						content[k].setConflict();
					}
				}
			}
			else {
				// valueList is indexed by content, so each content must be below fieldsPerSet.
				// Both the first and the later duplicate are marked.
				if (valueList[content[k].getContent()] == -1) {
					valueList[content[k].getContent()] = k;
				}
				else {
					ret = false;
					if (mark) {
						content[k].setConflict();
					}
					if (mark) {
						content[valueList[content[k].getContent()]].setConflict();
					}
				}
			}
			
			k++;
		}
		
		return(ret);
	}
	
	/**
	 * At most fieldsPerSet calls are allowed. One more overflows the array.
	 */
	public void addField(Field disjointField) {
		// add Field
		content[numberOfFieldsContained] = disjointField;
		numberOfFieldsContained++;
	}
	
	public FieldSet(int newFieldsPerSet) {
		
		// How many is this set able to contain?
		fieldsPerSet = newFieldsPerSet;
		
		content = new Field [fieldsPerSet];
		numberOfFieldsContained = 0;
		
		clearSet();
	}
}
