/*
 * Represents one row of the SessionHit table, a recorded hit with club, speeds, distances, spin,
 * direction and launch angle tied to a session id, and provides static methods to insert, delete,
 * list and average those rows. Most of these methods open a writable database through
 * DatabaseHelperClass, run one statement and close it; the handle sits in static fields shared by
 * all calls. Session.deleteSession calls deleteAllSessionHits before removing the session row.
 * Both averaging methods return a SessionHits used only as a holder for per-column averages,
 * leaving ids and direction unset.
 */
package com.belvifen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SessionHits implements Parcelable {

	public static final String TABLE_SESSIONHIT = "SessionHit";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_SESSION_ID = "session_id";
	public static final String COLUMN_CLUB_ID = "club_id";
	public static final String COLUMN_CLUB_SPEED = "club_speed";
	public static final String COLUMN_CARRY_DISTANCE = "carry_distance";
	public static final String COLUMN_TOTAL_DISTANCE = "total_distance";
	public static final String COLUMN_BALL_SPEED = "ball_speed";
	public static final String COLUMN_DIRECTION = "direction";
	public static final String COLUMN_SMASH_FACTOR = "smash_factor";
	public static final String COLUMN_SPIN = "spin";
	public static final String COLUMN_LAUNCH_ANGLE = "launch_angle";

	/**
	 * Replaced on every openDB call; closeDB closes whichever database was opened last, so opens
	 * and closes must pair.
	 */
	private static DatabaseHelperClass dbHelper = null;
	private static SQLiteDatabase database = null;

	private int id;
	private int session_id;
	private int club_id;
	private float clubSpeed;
	private float ballSpeed;
	private float smashFactor;
	private int spin;
	private float carryDistance;
	private float totalDistance;
	private String direction;
	private float launchAngle;

	public SessionHits() {

	}

	/**
	 * Parameters run totalDistance before carryDistance; positional callers must keep that order,
	 * which also matches writeToParcel.
	 */
	public SessionHits(int id, int session_id, int club_id,
			float clubSpeed, float ballSpeed, float smashFactor, int spin,
			float totalDistance, float carryDistance, String direction,
			float launchAngle) {

		this.id = id;
		this.session_id = session_id;
		this.club_id = club_id;
		this.clubSpeed = clubSpeed;
		this.ballSpeed = ballSpeed;
		this.smashFactor = smashFactor;
		this.spin = spin;
		this.carryDistance = carryDistance;
		this.totalDistance = totalDistance;
		this.direction = direction;
		this.launchAngle = launchAngle;
	}

	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSession_id() {
		return session_id;
	}

	public void setSession_id(int session_id) {
		this.session_id = session_id;
	}

	public int getClub_id() {
		return club_id;
	}

	public void setClub_id(int club_id) {
		this.club_id = club_id;
	}

	public float getClubSpeed() {
		return clubSpeed;
	}

	public void setClubSpeed(float clubSpeed) {
		this.clubSpeed = clubSpeed;
	}

	public float getBallSpeed() {
		return ballSpeed;
	}

	public void setBallSpeed(float ballSpeed) {
		this.ballSpeed = ballSpeed;
	}

	public float getSmashFactor() {
		return smashFactor;
	}

	public void setSmashFactor(float smashFactor) {
		this.smashFactor = smashFactor;
	}

	public int getSpin() {
		return spin;
	}

	public void setSpin(int spin) {
		this.spin = spin;
	}

	public float getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(float totalDistance) {
		this.totalDistance = totalDistance;
	}

	public float getCarryDistance() {
		return carryDistance;
	}

	public void setCarryDistance(float carryDistance) {
		this.carryDistance = carryDistance;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public float getLaunchAngle() {
		return launchAngle;
	}

	public void setLaunchAngle(float launchAngle) {
		this.launchAngle = launchAngle;
	}

	// database handles

	public static void openDB(Context _context) {
		dbHelper = new DatabaseHelperClass(_context);
		database = dbHelper.getWritableDatabase();
	}

	public static void closeDB() {
		database.close();
	}
	
	/**
	 * Returns true whenever the delete call returns, including when the session has no hits (zero
	 * rows), so Session.deleteSession goes on to remove the session row in that case too.
	 */
	public static boolean deleteAllSessionHits(Context _context, long sessionID){
		
		openDB(_context);
		
		boolean isDeleted = false;
		
		int rowsDeleted = database.delete(SessionHits.TABLE_SESSIONHIT, SessionHits.COLUMN_SESSION_ID+ "= ?", new String[] {String.valueOf(sessionID)});
		if(rowsDeleted >= 0)
			isDeleted = true;
		else
			isDeleted = false;
		
		closeDB();
		
		return isDeleted;
	}

	/**
	 * True only if a row with this hit id was removed; false when no such id exists.
	 */
	public static boolean deleteSessionHit(Context _context, int sessionHitId) {

		openDB(_context);

		boolean isDeleted = false;

		int rowsDeleted = database.delete(SessionHits.TABLE_SESSIONHIT, SessionHits.COLUMN_ID+ "= ?", new String[] {String.valueOf(sessionHitId)});
		if(rowsDeleted > 0)
			isDeleted = true;
		
		closeDB();

		return isDeleted;

	}

	/**
	 * Unlike the other methods it neither opens nor closes the database; it uses the static handle
	 * as it stands, so a caller must call openDB first and closeDB after. Returns the new row id
	 * and stores it into sessHit, or -1 with sessHit's id left unchanged.
	 */
	public static int addSessionHit(Context _context,SessionHits sessHit) {

		ContentValues values = new ContentValues();
		values.put(SessionHits.COLUMN_SESSION_ID, sessHit.getSession_id());
		values.put(SessionHits.COLUMN_CLUB_ID, sessHit.getClub_id());
		values.put(SessionHits.COLUMN_CLUB_SPEED, sessHit.getClubSpeed());
		values.put(SessionHits.COLUMN_CARRY_DISTANCE,sessHit.getCarryDistance());
		values.put(SessionHits.COLUMN_TOTAL_DISTANCE,sessHit.getTotalDistance());
		values.put(SessionHits.COLUMN_BALL_SPEED, sessHit.getBallSpeed());
		values.put(SessionHits.COLUMN_DIRECTION, sessHit.getDirection());
		values.put(SessionHits.COLUMN_SMASH_FACTOR,sessHit.getSmashFactor());
		values.put(SessionHits.COLUMN_SPIN, sessHit.getSpin());
		values.put(SessionHits.COLUMN_LAUNCH_ANGLE,sessHit.getLaunchAngle());

		int sessionHitID = (int) database.insert(SessionHits.TABLE_SESSIONHIT,	null, values);

		if (sessionHitID != -1) {
			sessHit.setId(sessionHitID);
		}else{
			sessionHitID = -1;
		}
		return sessionHitID;

	}

	/**
	 * Selects all columns (null projection) for one session and maps each row with
	 * cursorToSessionHits; returns null, not an empty list, when the session has no hits.
	 */
	public static ArrayList<SessionHits> fetchAllHitsBySession(Context _context,
			long sessionId) {
		openDB(_context);

		ArrayList<SessionHits> sessionHits = null;

		Cursor cursor = database.query(SessionHits.TABLE_SESSIONHIT,
				null, SessionHits.COLUMN_SESSION_ID + "= ?",
				new String[] { String.valueOf(sessionId) }, null, null, null);
		cursor.moveToFirst();

		if (cursor != null && cursor.getCount() > 0) {
			sessionHits = new ArrayList<SessionHits>();
			while (!cursor.isAfterLast()) {
				sessionHits.add(cursorToSessionHits(cursor));
				cursor.moveToNext();
			}

		}
		cursor.close();
		closeDB();
		return sessionHits;
	}

	/**
	 * Averages only over hits that match both the given session id and the given club id.
	 */
	public static SessionHits fetchAveragesOfSessionHitBySessionId(Context _context,int sessionId, int clubId) {
		
		openDB(_context);

		SessionHits sessionHits = null;

		// An aggregate query without GROUP BY yields one row even when no hit matches, so a
		// SessionHits is built whenever the query runs; with no matches the SQL averages are NULL.
		String query = "Select " +
		"AVG(" + SessionHits.COLUMN_CLUB_SPEED + "), " +
		"AVG(" + SessionHits.COLUMN_BALL_SPEED + "), " +
		"AVG(" + SessionHits.COLUMN_SMASH_FACTOR + "), " +
		"AVG(" + SessionHits.COLUMN_SPIN + "), " +
		"AVG(" + SessionHits.COLUMN_TOTAL_DISTANCE + "), " +
		"AVG(" + SessionHits.COLUMN_CARRY_DISTANCE + "), " +
		"AVG(" + SessionHits.COLUMN_LAUNCH_ANGLE + ") " +
		"From "+ SessionHits.TABLE_SESSIONHIT+" " +
		"where " + 
		SessionHits.COLUMN_SESSION_ID+ " = ? AND " +
		SessionHits.COLUMN_CLUB_ID + " = ? ";

		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(sessionId), String.valueOf(clubId)});
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() > 0) {
			sessionHits = new SessionHits();
			sessionHits.setClubSpeed(cursor.getFloat(0));
			sessionHits.setBallSpeed(cursor.getFloat(1));
			sessionHits.setSmashFactor(cursor.getFloat(2));
			// Read with getInt, so the fractional part of the average spin is dropped, e.g. an
			// average of 2450.6 is kept as 2450.
			sessionHits.setSpin(cursor.getInt(3));
			sessionHits.setTotalDistance(cursor.getFloat(4));
			sessionHits.setCarryDistance(cursor.getFloat(5));
			sessionHits.setLaunchAngle(cursor.getFloat(6));
		}
		cursor.close();

		closeDB();
		return sessionHits;
	}
	
	/**
	 * Same seven averages as the session-specific method, but over every hit with the given club
	 * id across all sessions.
	 */
	public static SessionHits fetchAveragesOfSessionHits(Context _context,int clubId) {
		
		openDB(_context);

		SessionHits sessionHits = null;

		String query = "Select " +
		"AVG(" + SessionHits.COLUMN_CLUB_SPEED + "), " +
		"AVG(" + SessionHits.COLUMN_BALL_SPEED + "), " +
		"AVG(" + SessionHits.COLUMN_SMASH_FACTOR + "), " +
		"AVG(" + SessionHits.COLUMN_SPIN + "), " +
		"AVG(" + SessionHits.COLUMN_TOTAL_DISTANCE + "), " +
		"AVG(" + SessionHits.COLUMN_CARRY_DISTANCE + "), " +
		"AVG(" + SessionHits.COLUMN_LAUNCH_ANGLE + ") " +
		"From "+ SessionHits.TABLE_SESSIONHIT+" " +
		"where " + 
		SessionHits.COLUMN_CLUB_ID + " = ? ";
		
		System.out.println(query);

		Cursor cursor = database.rawQuery(query, new String[]{ String.valueOf(clubId)});
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() > 0) {
			sessionHits = new SessionHits();
			sessionHits.setClubSpeed(cursor.getFloat(0));
			sessionHits.setBallSpeed(cursor.getFloat(1));
			sessionHits.setSmashFactor(cursor.getFloat(2));
			sessionHits.setSpin(cursor.getInt(3));
			sessionHits.setTotalDistance(cursor.getFloat(4));
			sessionHits.setCarryDistance(cursor.getFloat(5));
			sessionHits.setLaunchAngle(cursor.getFloat(6));
		}
		cursor.close();

		closeDB();
		return sessionHits;
	}
	
	/**
	 * Reads by position from a SELECT of all columns, so it expects the SessionHit table's columns
	 * in this order: id, session_id, club_id, club_speed, total_distance, carry_distance,
	 * ball_speed, smash_factor, spin, direction, launch_angle.
	 */
	private static SessionHits cursorToSessionHits(Cursor _cursor) {
		SessionHits tempSessionHit = new SessionHits();

		tempSessionHit.setId(_cursor.getInt(0));
		tempSessionHit.setSession_id(_cursor.getInt(1));
		tempSessionHit.setClub_id(_cursor.getInt(2));
		tempSessionHit.setClubSpeed(_cursor.getFloat(3));
		tempSessionHit.setTotalDistance(_cursor.getFloat(4));
		tempSessionHit.setCarryDistance(_cursor.getFloat(5));
		tempSessionHit.setBallSpeed(_cursor.getFloat(6));
		tempSessionHit.setSmashFactor(_cursor.getFloat(7));
		tempSessionHit.setSpin(_cursor.getInt(8));
		tempSessionHit.setDirection(_cursor.getString(9));
		tempSessionHit.setLaunchAngle(_cursor.getFloat(10));

		return tempSessionHit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor read for read; total distance goes before
	 * carry distance on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(id);
		dest.writeInt(session_id);
		dest.writeInt(club_id);
		dest.writeFloat(clubSpeed);
		dest.writeFloat(ballSpeed);
		dest.writeFloat(smashFactor);
		dest.writeInt(spin);
		dest.writeFloat(totalDistance);
		dest.writeFloat(carryDistance);
		dest.writeString(direction);
		dest.writeFloat(launchAngle);
	}

	public static final Parcelable.Creator<SessionHits> CREATOR = new Parcelable.Creator<SessionHits>() {
		public SessionHits createFromParcel(Parcel in) {
			return new SessionHits(in);
		}

		public SessionHits[] newArray(int size) {
			return new SessionHits[size];
		}
	};

	private SessionHits(Parcel in) {

		id = in.readInt();
		session_id = in.readInt();
		club_id = in.readInt();
		clubSpeed = in.readFloat();
		ballSpeed = in.readFloat();
		smashFactor = in.readFloat();
		spin = in.readInt();
		totalDistance = in.readFloat();
		carryDistance = in.readFloat();
		direction = in.readString();
		launchAngle = in.readFloat();
	}

}
