/*
 * Fixed store of up to 16 ints with a count: addValue appends at the count, and clear sets every
 * slot to -1 and the count to 0.
 */
package com.qualedex.tvsudoku;

public class Tupel {
	
	private final int MAX_ELEMENTS = 16;
	
	private int cardinality;
	int[] elements;

	public Tupel()
	{
		elements = new int[MAX_ELEMENTS];
		
		cardinality = 0;
	}
	
	public void clear()
	{
		for(int i = 0; i < MAX_ELEMENTS; i++)
		{
			elements[i] = -1;
		}
		
		cardinality = 0;
	}
	
	public void addValue(int value)
	{
		// A 17th value without a clear throws ArrayIndexOutOfBoundsException.
		elements[cardinality++] = value;
	}
	
	public int getCardinality()
	{
		return cardinality;
	}
}
