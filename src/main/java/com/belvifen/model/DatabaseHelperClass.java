/*
 * Creates and opens the local SQLite database ES14.sqlite, with a Session table and a SessionHit
 * table holding per-shot measurements; onCreate runs only when the database file does not yet
 * exist.
 */
package com.belvifen.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperClass extends SQLiteOpenHelper {

	public static final String DATABASE_NAME="ES14.sqlite";
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelperClass(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        
        String sqlString="CREATE TABLE Session (id  integer primary key autoincrement,name TEXT,dateTime integer)";
        System.out.println(sqlString);
        db.execSQL(sqlString);

        // session_id and club_id are plain integer columns with no declared foreign key or index.
        sqlString="CREATE TABLE SessionHit (id  integer primary key autoincrement,session_id integer,club_id integer,club_speed float," +
				"total_distance float,carry_distance float,ball_speed float,smash_factor float,spin integer,direction TEXT,launch_angle float)";
		
        System.out.println(sqlString);
        db.execSQL(sqlString);

    }

    /**
     * Raising DATABASE_VERSION calls this method, which leaves the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
