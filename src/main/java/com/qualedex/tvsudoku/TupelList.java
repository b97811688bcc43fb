/*
 * Fixed array of up to 3360 Tupel references with a count of those added. addTupel stores at the
 * count, and clearList zeroes the count and clears the Tupels in slots 1 onward.
 */
package com.qualedex.tvsudoku;

public class TupelList {

	private final int MAX_ELEMENTS = 3360;
	
	private int numberOfElements;
	Tupel[] elements;
	
	public TupelList()
	{
		numberOfElements = 0;
		elements = new Tupel[MAX_ELEMENTS];
		
		for(int i = 0; i < MAX_ELEMENTS; i++)
		{
			elements[i] = null;
		}
	}
	
	public void clearList()
	{
		numberOfElements = 0;
		
		// The first element is left untouched
		
		for(int i = 1; i < MAX_ELEMENTS; i++)
		{
			elements[i].clear();
		}
	}
	
	public void addTupel(Tupel element)
	{
		// Adding past 3360 entries without clearList throws ArrayIndexOutOfBoundsException.
		elements[numberOfElements] = element;
		numberOfElements++;
	}
	
	public int getNumberOfElements()
	{
		return numberOfElements;
	}
}
