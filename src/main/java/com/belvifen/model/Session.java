/*
 * Represents one row of the Session table (id, name, timestamp) plus an in-memory selection flag,
 * and holds static methods that read and write that table. Each public static method opens a
 * writable database through DatabaseHelperClass, runs one statement and closes it before
 * returning. Deleting a session first removes its hits through SessionHits, then the session row.
 * The Parcelable part carries id, name and dateTime between Android components.
 */
package com.belvifen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Session implements Parcelable{
	
	public static final String TABLE_SESSION = "Session";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DATETIME = "dateTime";
	
	/**
	 * Shared by every static method; openDB replaces both fields on each call and closeDB closes
	 * whichever database was opened last, so each open must be paired with a close.
	 */
	private static DatabaseHelperClass dbHelper = null;
	private static SQLiteDatabase database = null;

	private int id;
	private String name;
	private long dateTime;
	/**
	 * Kept neither in the table nor in the parcel, so sessions built by the fetch methods,
	 * addSession or the Parcel constructor start with it false.
	 */
	private boolean isSelected;
	
	

	public Session() {
		
	}
	
	
	public Session(int _id, String _name, long _dateTime, boolean _isSelsected) {
		this.id 		= _id;
		this.name 		= _name;
		this.dateTime 	= _dateTime;		
		this.isSelected = _isSelsected;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	

	public void setName(String name) {
		this.name = name;
	}

	

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}


	public boolean isSelected() {
		return isSelected;
	}


	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getName(){
		return this.name;
	}
	public long getDateTime(){
		return this.dateTime;
	}


	private static void openDB(Context _context){
		dbHelper = new DatabaseHelperClass(_context);
		database = dbHelper.getWritableDatabase();	
	}

	private static void closeDB(){
		database.close();
	}
	
	/**
	 * Returns true only when the hit delete succeeds and at least one Session row with this id is
	 * removed; for session 7 with no hits, the hit delete reports true for zero rows, and the
	 * result then depends only on whether row 7 existed.
	 */
	public static boolean deleteSession(Context _context, long sessionId){

		boolean isDeleted = false;
		isDeleted =	SessionHits.deleteAllSessionHits(_context, sessionId);
		if(isDeleted){
			openDB(_context);
			
			int rowsDeleted = database.delete(Session.TABLE_SESSION, Session.COLUMN_ID+ "= ?", new String[] {String.valueOf(sessionId)});
			System.out.println("rows deleted = "+rowsDeleted);
			// Reset so the result reflects the session-row delete alone.
			isDeleted=false;
			if(rowsDeleted>0)
				isDeleted=true;
			
			closeDB();
		}
		return isDeleted;
	}
	/**
	 * Returns null when the insert fails (insert gives -1); otherwise the new Session carries the
	 * generated row id, cast to int.
	 */
	public static Session addSession( Context _context, String _name, long _dateTime){

		Session tempSession= null;
		openDB(_context);
		ContentValues values = new ContentValues();
		values.put(Session.COLUMN_NAME, _name);
		values.put(Session.COLUMN_DATETIME, _dateTime);

		int sessionID = (int) database.insert(Session.TABLE_SESSION, null, values);
		closeDB();

		if(sessionID != -1){
			tempSession = new Session();
			tempSession.setId(sessionID);
			tempSession.setName(_name);
			tempSession.setDateTime(_dateTime);
		}
		return tempSession;
	}
	
	/**
	 * Returns null rather than an empty list when the table has no rows, so callers must check for
	 * null.
	 */
	public static ArrayList<Session> fetchAllSesions(Context _context){
		openDB(_context);	
		ArrayList<Session> sessions	= null;

		String[] columnNames 	= { COLUMN_ID, COLUMN_NAME, COLUMN_DATETIME	};
		Cursor cursor 			= database.query(TABLE_SESSION, columnNames, null, null, null, null, null);
		cursor.moveToFirst();

		if (cursor != null && cursor.getCount() > 0) {
			sessions = new ArrayList<Session>();
			while (!cursor.isAfterLast()) {
				sessions.add(cursorToSession(cursor));
				cursor.moveToNext();
			}

		}
		cursor.close();
		closeDB();
		return sessions;
	}
	
	/**
	 * Returns null when no row has the given id.
	 */
	public static Session fetchSession(Context _context, long sessionId){
		openDB(_context);	
		
		String[] columnNames 	= { 
				Session.COLUMN_ID, 
				Session.COLUMN_NAME, 
				Session.COLUMN_DATETIME
		};
		Session tempSession = null;

		Cursor cursor = database.query(Session.TABLE_SESSION, columnNames, Session.COLUMN_ID + " = ?", new String[] {String.valueOf(sessionId)}, null, null, null);
		cursor.moveToFirst();

		if (cursor != null && cursor.getCount() > 0) {
			tempSession = cursorToSession(cursor);
		}
		cursor.close();
		closeDB();
		return tempSession;
	}

	/**
	 * Reads by position, matching the projection order both fetch methods use: id, name, dateTime.
	 */
	private static Session cursorToSession(Cursor _cursor){
		Session tempSession = new Session();
		tempSession.setId(_cursor.getInt(0));
		tempSession.setName(_cursor.getString(1));
		tempSession.setDateTime(_cursor.getLong(2));
		
		return tempSession;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Write order must match the Parcel constructor's reads exactly; isSelected is not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeLong(dateTime);
	}
	
	public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
		public Session createFromParcel(Parcel in) {
			return new Session(in);
		}

		public Session[] newArray(int size) {
			return new Session[size];
		}
	};


	
	private Session(Parcel in) {
		id = in.readInt();
		name = in.readString();
		dateTime =in.readLong();
	}

}
