/*
 * Holds the game's limits, screen and interface codes and highscore settings, plus a few public
 * mutable statics that any class can change. It also turns a cell value into the symbol shown on
 * screen.
 */
package com.qualedex.tvsudoku;

import com.qualedex.game.BaseGameConstants;

public class GameConstants extends BaseGameConstants
{
	//Flags
	public final static boolean SHOW_LOG = true;
	public final static String LOG_NAME = "TVSudoku";
	
	//Game
	public static int selectedInterface = 0;
	public static boolean startGeneration = false;
	
	/**
	 * The generation, level and field counts below are only declared here, so their effect is set
	 * by the code that reads them.
	 */
	public final static int MAX_TYPE = 3;
	public final static int MAX_LEVEL = 6;
	public final static int MAX_GENERATE_ITERATIONS = 200;
	public final static int MAX_GENERATION_ATTEMPTS = 50;
	public final static int MAX_ITERATIONS = 50;
	public final static int MAX_STORED_FIELDS = 10;
	
	public final static int FIELD_REMOVE_LEVEL_1 = 10;
	public final static int FIELD_REMOVE_LEVEL_2_EASY = 35;
	public final static int FIELD_REMOVE_LEVEL_2 = 45;
	public final static int FIELD_REMOVE_LEVEL_2_HARD = 55;
	public final static int FIELD_REMOVE_LEVEL_3_EASY = 90;
	public final static int FIELD_REMOVE_LEVEL_3 = 145;
	public final static int FIELD_SEED_LEVEL_1 = 6;
	public final static int FIELD_SEED_LEVEL_2 = 28;
	public final static int FIELD_SEED_LEVEL_3 = 120;
	
	/**
	 * Sets the bound in intToFieldString: values below it become a digit or a letter, and values
	 * at or above it become "X".
	 */
	public final static int MAXIMUM_SET_CONTENT = 16;
	public final static int MAXIMUM_TUPELS = 3360;
	
	//Interface
	public final static int NUMBER_PAD = 2;
	public final static int PLAYFIELD = 1;
	public final static int NUMBER_PAD_BUTTONS = 3;
	public final static int BUTTON_PAD = 0;
	
	//Status
	public final static int IN_TUTORIAL = 101;
	public final static int IN_GENERATION = 102;
	public final static int IN_LEVEL_SELECT = 103;
	public final static int IN_AFTER_GAME = 104;
	
	//Highscore
	public final static int NUMBER_OF_HIGHSCORES = 10;
	public final static int MAX_HIGHSCORE_NAME_LENGTH = 12;
	public final static String HIGHSCORE_FILE = "qualedex_tvsudoku_highscores.txt";
	
	//State
	public static boolean showVampireDialog = true;
	public static int vampireCounter = 0;
	
	/**
	 * Holds the last symbol produced, because each call to intToFieldString overwrites and returns
	 * this one shared field.
	 */
	private static String currentString = "?";
	
	/**
	 * Values 0 to 8 become "1" to "9", 9 to 15 become "A" to "G", and 16 or more become "X". For
	 * example, 4 gives "5" and 12 gives "D". A negative value takes the digit branch, so -1 gives
	 * "0".
	 */
	public static String intToFieldString(int value)
	{
		//Convert a field value to its display symbol
		if(value < 9)
		{//Numbers
			currentString = String.valueOf((value + 1));
		}
		else if(value < MAXIMUM_SET_CONTENT)
		{//Letters
			switch(value)
			{
				case 9:
				{
					currentString = "A";
					break;
				}
				case 10:
				{
					currentString = "B";
					break;
				}
				case 11:
				{
					currentString = "C";
					break;
				}
				case 12:
				{
					currentString = "D";
					break;
				}
				case 13:
				{
					currentString = "E";
					break;
				}
				case 14:
				{
					currentString = "F";
					break;
				}
				case 15:
				{
					currentString = "G";
					break;
				}
			}
		}
		else
		{//Numbers too big for current playfield
			currentString = "X";
		}
		return currentString;
	}
}
