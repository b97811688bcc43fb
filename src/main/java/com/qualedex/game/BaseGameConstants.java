/*
 * Static game status, settings and counters shared across the game, plus helpers that write ints,
 * longs, floats and booleans as fixed-width text and read them back from given offsets, and time
 * formatting. Writers pad with zeros to a fixed width so a reader can slice offset to
 * offset+width; readers return the caller's default when the string is null, too short or does not
 * parse.
 */
package com.qualedex.game;

public class BaseGameConstants
{
   // log tag
   public static String LOG_NAME = "QUALEDEX BASE CLASS";
   public static boolean SHOW_LOG = true;

	/**
	 * Possible game status values: INITIAL, IN_INTRO, IN_GAME or
	 * IN_INTERSTITIAL.
	 */
   public static final int INITIAL    		= -1;
   public static final int IN_INTRO   		= 2;
   public static final int IN_GAME    		= 3;
   public static final int IN_INTERSTITIAL	= 20;

   /**
    * Static, so one value is shared by the whole process; App.back branches on gameStatus.
    */
   public static int gameStatus;
   public static int desiredGameStatus;
   public static boolean rateDialogShown;
   public static long startTime;


   // number of characters used when values are stored as strings
   public static final int INT_DIGITS = 5;

   public static final int LONG_DIGITS = 15;

   public static final int BOOLEAN_DIGITS = 1;

   // help constants
   public static final int MAX_STARS = 10;
   public static final int PANELS_PER_LINE = 12;
   /**
    * 12 * 12 = 144.
    */
   public static final int MAX_PANELS = PANELS_PER_LINE * PANELS_PER_LINE;

   public static boolean playMusic = true;
   public static boolean playSFX = true;
   public static boolean IS_LOCKED = true;
   public static int rateCounter;
   public static final String GAME_NAME = "QUALEDEX GAME";

   public final static String booleanToString(boolean b) {
	  if (b)
		 return "T";
	  else
		 return "F";
   }

   /**
    * Any character other than "T" or "F" at the offset, or a string too short to hold it, yields
    * defaultValue.
    */
   public final static boolean stringToBoolean(String s, int offset, boolean defaultValue) {

	  if ((s != null) && ((offset + BOOLEAN_DIGITS) <= s.length())) {

		 if ((s.substring(offset, offset+1)).equals("F"))
			return false;
		 else if ((s.substring(offset, offset+1)).equals("T"))
			return true;
	  }
	  return defaultValue;
   }

   public final static String intToString(int aInt) {
	  return longToString(aInt, INT_DIGITS);
   }


   public final static String longToString(long aLong)
   {
	  return longToString(aLong, LONG_DIGITS);
   }

   /**
    * Pads with zeros up to the width, after the minus sign of a negative value. Longer values are
    * kept whole, not cut.
    */
   private final static String longToString(long aLong, int longDigits)
   {
	  // Zeros go after a minus sign: -42 at width 5 becomes "-042" then "-0042". A value already
	  // at least as wide, such as 123456, is returned unchanged.
	  String s;
	  s = String.valueOf(aLong);

	  while (s.length() < longDigits) {
		 s = s.startsWith("-") ? "-0" + s.substring(1) : "0" + s;
	  }
	  return s;
   }

   public final static int stringToInt(String s, int offset, int defaultValue)
   {
	  // Reads exactly five characters, so "-0042" gives -42, and a value written wider than five
	  // characters is read back from its first five only.
	  return (int) stringToLong(s, offset, offset+INT_DIGITS, defaultValue);

   }

   public final static long stringToLong(String s, int offset, long defaultValue)
   {
	  return stringToLong(s, offset, offset+LONG_DIGITS, defaultValue);
   }

   private final static long stringToLong(String s, int startIndex, int endIndex, long defaultValue)
   {
	  if ( (s != null) && (startIndex < endIndex) && (endIndex <= s.length()))
	  {
		 try{
			// Long.parseLong accepts the leading zeros and the leading minus produced by
			// longToString; non-numeric text returns defaultValue.
			return Long.parseLong(s.substring(startIndex, endIndex));
		 }
		 catch(Exception e)
		 {
			return defaultValue;
		 }
	  }
	  else
		 return defaultValue;
   }


   // number of characters used for floats
   public static final int FLOAT_DIGITS = INT_DIGITS + LONG_DIGITS;

   public final static String floatToString(float f)
   {
	  String s;
	  s = String.valueOf(f);
	  // Pads String.valueOf to 20 characters the same way as longToString: 1.5f becomes seventeen
	  // zeros followed by "1.5", which Float.parseFloat reads back as 1.5.
	  while (s.length() < FLOAT_DIGITS) {
		 s = s.startsWith("-") ? "-0" + s.substring(1) : "0" + s;
	  }
	  return s;
   }

   public final static float stringToFloat(String s, int offset, float defaultValue)
   {
	  if ( (s != null) && ((offset + FLOAT_DIGITS) <= s.length()))
	  {
		 try{
			return Float.parseFloat(s.substring(offset, offset + FLOAT_DIGITS));
		 }
		 catch(Exception e)
		 {
			return defaultValue;
		 }
	  }
	  else
		 return defaultValue;
   }

   public static final String str2(long num) {
	  return (num < 10 ? "0" : "") + num;
   }


   public static String timeToString(long millis)
   {
		  // 125000 ms gives 125 s and 2 min, so "02:05"; 100 minutes or more returns "99:99".
		  long secs = millis / 1000;
		  long mins = secs / 60;

		  if (mins >= 100)
			 return "99:99";

		  return (str2(mins % 100) + ":" + str2(secs % 60));
   }

   public static String longTimeToString(long millis)
   {

	  // -1 means no time and gives "--:--:--"; 3723000 ms gives 3723 s, so "01:02:03", and 100
	  // hours or more returns "99:99:99".
	  if (millis==-1) return "--:--:--";

	  long totsecs = millis / 1000;
	  long hours = totsecs / 3600;

	  if (hours >= 100) return "99:99:99";


	  return (str2((totsecs / 3600) % 100) + ":" + str2((totsecs / 60) % 60) + ":" + str2(totsecs % 60));


   }

}
