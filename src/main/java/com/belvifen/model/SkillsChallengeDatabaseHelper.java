/*
 * Creates a separate SQLite file, SkillsChallenge.sqlite, with a SkillSession table for challenge
 * sessions and a SkillShots table for their shots, linked through a session_id column. onCreate
 * runs only when the file does not yet exist, and onUpgrade is empty, so raising DATABASE_VERSION
 * leaves existing tables as they are.
 */
package com.belvifen.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SkillsChallengeDatabaseHelper extends SQLiteOpenHelper{

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "SkillsChallenge.sqlite";
	
	public SkillsChallengeDatabaseHelper(Context context) {
		super(context,DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		/*
		 * SkillSession Table
		 */
		String sqlString = "CREATE TABLE SkillSession (session_id " +
				" integer primary key autoincrement," +
				"date_time integer," +
				"shots_count TEXT," +
				"mulligan TEXT," +
				"total_points TEXT," +
				"target_count TEXT)";
		System.out.println(sqlString);
		db.execSQL(sqlString);
		
		/*
		 * SkillShots Table
		 */
		String sqlString2 = "CREATE TABLE SkillShots (id  " +
				"integer primary key autoincrement," +
				"club_name TEXT," +
				"target_distance TEXT," +
				"shot_one TEXT," +
				"shot_one_direction TEXT," +
				"shot_two TEXT," +
				"shot_two_direction TEXT,"+
				"shot_three TEXT," +
				"shot_three_direction TEXT," +
				"points TEXT,"+
				"session_id integer)";
		System.out.println(sqlString2);
		db.execSQL(sqlString2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
