/*
 * Holds shared constants and helpers: frame markers and field codes for the device text, unit
 * conversions that round to whole numbers, a date formatter, and SharedPreferences accessors. The
 * save and get methods pair up per key in one private preferences file, and each get method
 * returns a fixed default when nothing was saved.
 */
package com.belvifen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util
{
	public static final String	FLURRY_APP_ID		 = "YOUR_FLURRY_APP_ID";
	public static final int SESSION_JOIN = 1;
	public static final int SESSION_LOGS_VIEW = 2;
	public static final String PER_SESSION = "Per Session";
	public static final String SESSION_TYPE = "session_type";
	
	public static final String YARDS = "Yards";
	public static final String MPH = "mph";
	public static final String KPH = "kph";
	public static final String CARRY = "Carry";
	
	
	public static final String UNIT_PREFS_KEY = "unit";
	public static final String DISTANCE_TYPE_PREFS_KEY = "distance";
	public static final String AVERAGES_PREFS_KEY = "average";
	
	public static final String SESSION_DATA_CSV_FILE_NAME = "SessionData.csv";
	public static final String CLUB_AVERAGES_CSV_FILE_NAME = "ClubAverages.csv";

	 public static final String ES14_DEVICE_NAME ="ES14";
	 
	 /**
	  * Nine characters long, which is why RangeSessionController's parser starts its first field
	  * at offset 9; End closes each frame.
	  */
	 public static final String ES14_START = "ES14Start";
	 public static final String End = "End";
	 
	 /**
	  * Field codes in string form; the I_ constants below hold the same numbers as ints.
	  */
	 public static final String CLUB  = "1000" ;
	 public static final String CLUB_SPEED = "1001";
	 public static final String BALL_SPEED = "1002";
	 public static final String DIRECTION = "1003";
	 public static final String SMASH_FACTOR = "1004";
	 public static final String SPIN = "1005";
	 public static final String LAUNCH_ANGLE = "1006";
	 public static final String DISTANCE = "1007";
	 
	 
	 public static final int I_CLUB = 1000;
	 public static final int I_CLUB_SPEED = 1001;
	 public static final int I_BALL_SPEED = 1002;
	 public static final int I_DIRECTION = 1003;
	 public static final int I_SMASH_FACTOR = 1004;
	 public static final int I_SPIN = 1005;
	 public static final int I_LAUNCH_ANGLE = 1006;
	 public static final int I_DISTANCE = 1007;
	 
	 public static final int CLUB_AVERAGES = 3;
	 
	 /**
	  * The session parser stamps every shot with index 2, "S".
	  */
	 public static final String shotDirections[] = new String[]{"R","L","S"};
	 
	 /**
	  * One file name for all preference accessors, so the three keys live side by side.
	  */
	 private static final String ES14_PREFS_FILE= "es14_prefs";
	
	
	 /**
	  * Math.round returns an int that is widened back to float, so results are whole numbers: 10 m
	  * gives 10.9361, which is returned as 11.0.
	  */
	 public static float meterToYard(float _distance)
	{
		float yardDistance = 0.0f;
		yardDistance = (float) (_distance * 1.09361);
		
		return Math.round(yardDistance);
	}
	
	/**
	 * 100 yards gives 91.44, which is returned as 91.0.
	 */
	public static float yardToMeter(float _distance)
	{
		float meterDistance = 0.0f;
		meterDistance = (float) (_distance * 0.9144);
		
		return Math.round(meterDistance);
	}
	
	/**
	 * 160 km/h gives 99.41936, which is returned as 99.0.
	 */
	public static float kilometerToMiles(float _speed)
	{
		float miles = 0.0f;
		miles = (float) (_speed * 0.621371);
		
		return Math.round(miles);
	}
	
	/**
	 * 60 mph gives 96.56064, which is returned as 97.0.
	 */
	public static float milesToKilometers(float _speed)
	{
		float kilometers = 0.0f;
		kilometers = (float) (_speed * 1.609344);
		
		return Math.round(kilometers);
	}
	
	/**
	 * time is in milliseconds since the epoch. The output is dd/MM/yy in the device locale.
	 */
	public static String millisecondsToDate(long time)
	{
		String date;
		System.out.println(" time in seconds to Date"+time);
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
		Date _time = new Date(time);
		date = simpleDateFormat.format(_time);
		return date;
	}
	
	public static int fetchClubIDByCode(String _clubCode)
	{
		int clubID = 0;
		
		return clubID;
	}
	
	public static void saveAverageTypeToPreferences(Context context, String type)
	{
		// commit() writes synchronously, and its result is ignored.
		SharedPreferences shaPrefs = context.getSharedPreferences(ES14_PREFS_FILE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shaPrefs.edit();
		editor.putString(AVERAGES_PREFS_KEY, type);
		editor.commit();
	}
	
	/**
	 * Returns PER_SESSION when no average type was saved.
	 */
	public static String getAverageTypeToPreferences(Context context)
	{
		SharedPreferences shaPrefs = context.getSharedPreferences(ES14_PREFS_FILE,Context.MODE_PRIVATE);
		String avgType = shaPrefs.getString(AVERAGES_PREFS_KEY, Util.PER_SESSION);
		return avgType;
	}
	
	/**
	 * Stored under UNIT_PREFS_KEY, separate from the DISTANCE_TYPE_PREFS_KEY that
	 * saveDistanceTypeToPreferences uses.
	 */
	public static void saveDistanceUnitToPreferences(Context context, String type)
	{
		SharedPreferences shaPrefs = context.getSharedPreferences(ES14_PREFS_FILE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shaPrefs.edit();
		editor.putString(UNIT_PREFS_KEY, type);
		editor.commit();
	}
	
	/**
	 * Returns the unit saved by saveDistanceUnitToPreferences, or YARDS if none was saved.
	 */
	public static String getDistanceUnitToPreferences(Context context)
	{
		SharedPreferences shaPrefs = context.getSharedPreferences(ES14_PREFS_FILE,Context.MODE_PRIVATE);
		String distType = shaPrefs.getString(UNIT_PREFS_KEY, Util.YARDS);
		return distType;
	}
	
	public static void saveDistanceTypeToPreferences(Context context, String type)
	{
		SharedPreferences shaPrefs = context.getSharedPreferences(ES14_PREFS_FILE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shaPrefs.edit();
		editor.putString(DISTANCE_TYPE_PREFS_KEY, type);
		editor.commit();
	}
	
	/**
	 * Defaults to CARRY when no distance type was saved.
	 */
	public static String getDistanceTypeToPreferences(Context context)
	{
		SharedPreferences shaPrefs = context.getSharedPreferences(ES14_PREFS_FILE,Context.MODE_PRIVATE);
		String distType = shaPrefs.getString(DISTANCE_TYPE_PREFS_KEY, Util.CARRY);
		return distType;
	}

}
