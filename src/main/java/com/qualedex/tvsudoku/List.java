/*
 * A reusable list of up to 256 coordinates. All Coordinates objects are created once; clearList
 * resets them, addCoordinates fills them in order, and shuffleList reorders the filled part in
 * place by random swaps.
 */
package com.qualedex.tvsudoku;

import java.util.Random;

/**
 * A fixed-size list of coordinates that can be shuffled.
 *
 */
public class List {
	private final int MAX_ELEMENTS = 256;

	Coordinates[] elements;
	
	private final Random random = new Random();
	private int numberOfElements; 
	
	public List() {
		numberOfElements = 0;
		// Preallocated so adding and clearing reuse the same objects instead of creating new ones.
		elements = new Coordinates[MAX_ELEMENTS];
		for (int index=0; index<MAX_ELEMENTS; index++) {
			elements[index] = new Coordinates();
		}
	}

	public void clearList() {
		numberOfElements = 0;
		for (int index=0; index<MAX_ELEMENTS; index++) {
			elements[index].clear();
		}
	}
	
	/**
	 * Writes into the next preallocated slot; callers must keep the count below MAX_ELEMENTS.
	 */
	public void addCoordinates(int x, int y) {
		elements[numberOfElements].set(x, y);
		numberOfElements++;
	}
	
	public int getNumberOfElements() {
		return numberOfElements;
	}

	public void shuffleList() {
		int index1;
		int index2;
		Coordinates tempCoordinates = new Coordinates();

		// two distinct indices are needed for a swap
		if (numberOfElements < 2) {
			return;
		}

		// Does 5 * n swaps of two distinct random positions, copying the values through
		// tempCoordinates rather than swapping references.
		for (int index=0; index<numberOfElements*5; index++) {
			// The remainder can be negative, and abs brings it into range: -7 % 5 is -2, which
			// becomes 2.
			index1 = Math.abs(random.nextInt()%numberOfElements);
			index2 = index1;
			while (index2==index1) {
				index2 = Math.abs(random.nextInt()%numberOfElements);
			}

			tempCoordinates.set(elements[index1].getX(), elements[index1].getY());
			elements[index1].set(elements[index2].getX(), elements[index2].getY());
			elements[index2].set(tempCoordinates.getX(), tempCoordinates.getY());
		}
	}
}
