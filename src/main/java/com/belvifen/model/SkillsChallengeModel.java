/*
 * Stores golf skill-challenge sessions and their shots in SQLite, using one class as both the data
 * holder and the static access layer. A session starts with createNewSession, which inserts a
 * session row with default counters and copies the new row id into the model as its session id.
 * saveAllShots then inserts each shot under that session id and writes back each shot's generated
 * row id, which updateAllShots later uses to find the row. getAllShots and getAllSessions read
 * rows back, turning the stored text into numbers. Every static method wraps its work in openDB
 * and closeDB, which share the static database field.
 */
package com.belvifen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * An instance is either a shot row (club, target, three shots, points) or a session row
 * (timestamp, counters, totals); only the fields filled by the method that built it hold data, and
 * the rest keep Java defaults.
 */
public class SkillsChallengeModel {

    /**
     * The shot table and column names are shared by the insert, update and query code below, so
     * renaming one changes the SQL everywhere.
     */
    public static final String TABLE_SKILLSHOTS = "SkillShots";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SESSION_ID = "session_id";
    public static final String COLUMN_CLUB_NAME = "club_name";
    public static final String COLUMN_TARGET_DISTANCE = "target_distance";
    public static final String COLUMN_SHOT_ONE = "shot_one";
    public static final String COLUMN_SHOT_TWO = "shot_two";
    public static final String COLUMN_SHOT_THREE = "shot_three";
    public static final String COLUMN_SHOT_ONE_DIRECTION = "shot_one_direction";
    public static final String COLUMN_SHOT_TWO_DIRECTION = "shot_two_direction";
    public static final String COLUMN_SHOT_THREE_DIRECTION = "shot_three_direction";
    public static final String COLUMN_POINTS = "points";

    /**
     * The session table reuses COLUMN_SESSION_ID as its key in updateSession and getAllSessions,
     * while COLUMN_ID is used only for the shot table.
     */
    public static final String TABLE_SKILLSESSION = "SkillSession";
    public static final String COLUMN_SHOTS_COUNT = "shots_count";
    public static final String COLUMN_DATETIME = "date_time";
    public static final String COLUMN_MULLIGAN = "mulligan";
    public static final String COLUMN_TARGET_COUNT = "target_count";
    public static final String COLUMN_TOTAL_POINTS = "total_points";

    /**
     * These static fields are replaced by every openDB call and are shared by all instances and
     * callers.
     */
    private static SkillsChallengeDatabaseHelper dbHelper = null;
    private static SQLiteDatabase database = null;
    /**
     * Row id of a shot, set from the insert result in saveAllShots or read back in getAllShots;
     * updateAllShots matches on it.
     */
    private long id;
    /**
     * Id that links shots to a session; set from the session insert result in createNewSession.
     */
    private long session_id;
    private String clubName;
    private int targetDistance;
    private int shotsCount;
    /**
     * Starts at 2 for a new session; updateSession writes back whatever value the model holds.
     */
    private int mulligan;
    /**
     * Text timestamp from getCurrentDateTime, stored and returned unchanged.
     */
    private String dateTime;
    /**
     * Shot distances are floats, and each has a separate direction string.
     */
    private float shotOne;
    private String shotOneDirection;
    private float shotTwo;
    private String shotTwoDirection;
    private float shotThree;
    private String shotThreeDirection;
    private int points;
    private int targetCount;
    private int totalPoints;

    /**
     * Used by the read methods, which fill the fields one by one through setters.
     */
    public SkillsChallengeModel() {

    }

    /**
     * Builds a shot before it is saved; id and session_id stay 0 until saveAllShots runs.
     */
    public SkillsChallengeModel(String clubName, int targetDistance, float shotOne, String shotOneDirection, float shotTwo, String shotTwoDirection, float shotThree, String shotThreeDirection, int points) {
        this.clubName = clubName;
        this.targetDistance = targetDistance;
        this.shotOne = shotOne;
        this.shotOneDirection = shotOneDirection;
        this.shotTwo = shotTwo;
        this.shotTwoDirection = shotTwoDirection;
        this.shotThree = shotThree;
        this.shotThreeDirection = shotThreeDirection;
        this.points = points;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSession_id() {
        return session_id;
    }

    public void setSession_id(long session_id) {
        this.session_id = session_id;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public int getTargetDistance() {
        return targetDistance;
    }

    public void setTargetDistance(int targetDistance) {
        this.targetDistance = targetDistance;
    }

    public float getShotOne() {
        return shotOne;
    }

    public void setShotOne(float shotOne) {
        this.shotOne = shotOne;
    }

    public String getShotOneDirection() {
        return shotOneDirection;
    }

    public void setShotOneDirection(String shotOneDirection) {
        this.shotOneDirection = shotOneDirection;
    }

    public int getShotsCount() {
        return shotsCount;
    }

    public void setShotsCount(int shotsCount) {
        this.shotsCount = shotsCount;
    }

    public int getMulligan() {
        return mulligan;
    }

    public void setMulligan(int mulligan) {
        this.mulligan = mulligan;
    }

    public float getShotTwo() {
        return shotTwo;
    }

    public void setShotTwo(float shotTwo) {
        this.shotTwo = shotTwo;
    }

    public String getShotTwoDirection() {
        return shotTwoDirection;
    }

    public void setShotTwoDirection(String shotTwoDirection) {
        this.shotTwoDirection = shotTwoDirection;
    }

    public float getShotThree() {
        return shotThree;
    }

    public void setShotThree(float shotThree) {
        this.shotThree = shotThree;
    }

    public String getShotThreeDirection() {
        return shotThreeDirection;
    }

    public void setShotThreeDirection(String shotThreeDirection) {
        this.shotThreeDirection = shotThreeDirection;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    /**
     * Inserts one shot row per non-null entry and returns the same list with ids filled in. Null
     * entries are skipped but stay in the list. Numbers go in as text through String.valueOf, e.g.
     * a target of 150 becomes "150" and a shot of 152.5f becomes "152.5". SQLiteDatabase.insert
     * returns -1 when a row fails, and that value is stored as the id.
     */
    public static ArrayList<SkillsChallengeModel> saveAllShots(Context _context, ArrayList<SkillsChallengeModel> shots_list, long sessionId) {
        openDB(_context);

        for (SkillsChallengeModel skillsChallengeModel : shots_list) {
            if (skillsChallengeModel != null) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_CLUB_NAME, skillsChallengeModel.getClubName());
                values.put(COLUMN_TARGET_DISTANCE, String.valueOf(skillsChallengeModel.getTargetDistance()));
                values.put(COLUMN_SHOT_ONE, String.valueOf(skillsChallengeModel.getShotOne()));
                values.put(COLUMN_SHOT_ONE_DIRECTION, skillsChallengeModel.getShotOneDirection());
                values.put(COLUMN_SHOT_TWO, String.valueOf(skillsChallengeModel.getShotTwo()));
                values.put(COLUMN_SHOT_TWO_DIRECTION, skillsChallengeModel.getShotTwoDirection());
                values.put(COLUMN_SHOT_THREE, String.valueOf(skillsChallengeModel.getShotThree()));
                values.put(COLUMN_SHOT_THREE_DIRECTION, skillsChallengeModel.getShotThreeDirection());
                values.put(COLUMN_POINTS, String.valueOf(skillsChallengeModel.getPoints()));
                // Only the session id is stored as a long; getAllShots later filters on this
                // column.
                values.put(COLUMN_SESSION_ID, sessionId);

                long insertId = database.insert(SkillsChallengeModel.TABLE_SKILLSHOTS, null, values);

                // Writing the generated id back is what lets updateAllShots target this row later.
                skillsChallengeModel.setId(insertId);
            }
        }
        closeDB();
        return shots_list;
    }

    /**
     * Rewrites the shot columns of each row whose id matches the model's id; session_id is left
     * alone. Every entry must be non-null and should carry an id from saveAllShots or getAllShots,
     * or its update matches no intended row.
     */
    public static void updateAllShots(Context _context, ArrayList<SkillsChallengeModel> shots_list) {
        openDB(_context);

        for (SkillsChallengeModel skillsChallengeModel : shots_list) {

            ContentValues values = new ContentValues();
            values.put(COLUMN_CLUB_NAME, skillsChallengeModel.getClubName());
            values.put(COLUMN_TARGET_DISTANCE, String.valueOf(skillsChallengeModel.getTargetDistance()));
            values.put(COLUMN_SHOT_ONE, String.valueOf(skillsChallengeModel.getShotOne()));
            values.put(COLUMN_SHOT_ONE_DIRECTION, skillsChallengeModel.getShotOneDirection());
            values.put(COLUMN_SHOT_TWO, String.valueOf(skillsChallengeModel.getShotTwo()));
            values.put(COLUMN_SHOT_TWO_DIRECTION, skillsChallengeModel.getShotTwoDirection());
            values.put(COLUMN_SHOT_THREE, String.valueOf(skillsChallengeModel.getShotThree()));
            values.put(COLUMN_SHOT_THREE_DIRECTION, skillsChallengeModel.getShotThreeDirection());
            values.put(COLUMN_POINTS, String.valueOf(skillsChallengeModel.getPoints()));

            database.update(TABLE_SKILLSHOTS, values,
                    COLUMN_ID + "= ?", new String[]{String.valueOf(skillsChallengeModel.getId())});

        }
        closeDB();
    }

    public static ArrayList<SkillsChallengeModel> getAllShots(Context _context, long SessionID) {
        ArrayList<SkillsChallengeModel> shots_list = new ArrayList<SkillsChallengeModel>();
        openDB(_context);

        // The session id is passed as a bound argument and compared against the session_id column.
        Cursor mCursor = database.rawQuery("SELECT * FROM " + SkillsChallengeModel.TABLE_SKILLSHOTS + " WHERE " + SkillsChallengeModel.COLUMN_SESSION_ID + "= ?", new String[]{String.valueOf(SessionID)});

        // An empty result skips the loop, so the method returns an empty list rather than null.
        if (mCursor.moveToFirst()) {
            do {
                SkillsChallengeModel target_item = new SkillsChallengeModel();
                target_item.setId(mCursor.getLong(mCursor.getColumnIndex(SkillsChallengeModel.COLUMN_ID)));
                target_item.setClubName(mCursor.getString(mCursor.getColumnIndex(COLUMN_CLUB_NAME)));
                // These parse calls reverse the String.valueOf writes in saveAllShots: "150" gives
                // 150 and "152.5" gives 152.5f. A null or non-numeric cell would throw here.
                target_item.setTargetDistance(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(COLUMN_TARGET_DISTANCE))));
                target_item.setShotOne(Float.parseFloat(mCursor.getString(mCursor.getColumnIndex(COLUMN_SHOT_ONE))));
                target_item.setShotOneDirection(mCursor.getString(mCursor.getColumnIndex(COLUMN_SHOT_ONE_DIRECTION)));
                target_item.setShotTwo(Float.parseFloat(mCursor.getString(mCursor.getColumnIndex(COLUMN_SHOT_TWO))));
                target_item.setShotTwoDirection(mCursor.getString(mCursor.getColumnIndex(COLUMN_SHOT_TWO_DIRECTION)));
                target_item.setShotThree(Float.parseFloat(mCursor.getString(mCursor.getColumnIndex(COLUMN_SHOT_THREE))));
                target_item.setShotThreeDirection(mCursor.getString(mCursor.getColumnIndex(COLUMN_SHOT_THREE_DIRECTION)));
                target_item.setPoints(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(COLUMN_POINTS))));

                shots_list.add(target_item);
            } while (mCursor.moveToNext());
        }
        // The cursor is closed before closeDB so it is never left open on a closed database.
        mCursor.close();
        closeDB();
        return shots_list;
    }

    /**
     * Takes the timestamp before opening the database, inserts a session row with mulligan 2 and
     * all counters at 0, then sets the same values and the insert id on the passed model and
     * returns that same object. For example, an insert id of 7 gives the model session_id 7, which
     * updateSession later matches.
     */
    public static SkillsChallengeModel createNewSession(Context _context, SkillsChallengeModel model) {
        String dateTime = getCurrentDateTime();
        openDB(_context);
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATETIME, dateTime);
        values.put(COLUMN_SHOTS_COUNT, "0");
        values.put(COLUMN_MULLIGAN, "2");
        values.put(COLUMN_TARGET_COUNT, "0");
        values.put(COLUMN_TOTAL_POINTS, "0");
        long insertid = database.insert(TABLE_SKILLSESSION, null, values);
        // The database is closed before the model is updated, because the rest of the method needs
        // only the values already in hand.
        closeDB();
        model.setSession_id(insertid);
        model.setDateTime(dateTime);
        model.setMulligan(2);
        model.setShotsCount(0);
        model.setTargetCount(0);
        model.setTotalPoints(0);

        return model;
    }

    /**
     * Overwrites all five session columns from the model where session_id equals the model's
     * session id. Fields never set on the model go out as their defaults, such as a mulligan of 0
     * or a null timestamp.
     */
    public static void updateSession(Context _context, SkillsChallengeModel model) {
        openDB(_context);
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATETIME, model.getDateTime());
        values.put(COLUMN_SHOTS_COUNT, String.valueOf(model.getShotsCount()));
        values.put(COLUMN_MULLIGAN, String.valueOf(model.getMulligan()));
        values.put(COLUMN_TARGET_COUNT, String.valueOf(model.getTargetCount()));
        values.put(COLUMN_TOTAL_POINTS, String.valueOf(model.getTotalPoints()));
        database.update(TABLE_SKILLSESSION, values, COLUMN_SESSION_ID + "=?", new String[]{String.valueOf(model.getSession_id())});
        closeDB();
    }

    /**
     * Reads every session row with no ORDER BY, so the list comes back in whatever order SQLite
     * returns. Each model holds only session fields, and its shot fields stay at their defaults.
     */
    public static ArrayList<SkillsChallengeModel> getAllSessions(Context _context) {
        ArrayList<SkillsChallengeModel> sessions_list = new ArrayList<SkillsChallengeModel>();
        openDB(_context);

        Cursor mCursor = database.rawQuery("SELECT * FROM " + SkillsChallengeModel.TABLE_SKILLSESSION, null);

        if (mCursor.moveToFirst()) {
            do {
                SkillsChallengeModel session_row = new SkillsChallengeModel();
                session_row.setSession_id(mCursor.getLong(mCursor.getColumnIndex(SkillsChallengeModel.COLUMN_SESSION_ID)));
                // The counters are stored as text, such as "0" from createNewSession, and
                // Integer.parseInt turns them back into ints.
                session_row.setShotsCount(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(SkillsChallengeModel.COLUMN_SHOTS_COUNT))));
                session_row.setDateTime(mCursor.getString(mCursor.getColumnIndex(SkillsChallengeModel.COLUMN_DATETIME)));
                session_row.setMulligan(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(SkillsChallengeModel.COLUMN_MULLIGAN))));
                session_row.setTargetCount(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(SkillsChallengeModel.COLUMN_TARGET_COUNT))));
                session_row.setTotalPoints(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(SkillsChallengeModel.COLUMN_TOTAL_POINTS))));
                sessions_list.add(session_row);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        closeDB();
        return sessions_list;
    }

    /**
     * Each call builds a new helper and replaces both static fields, so every open must be
     * followed by closeDB on the same thread of work before the next open.
     */
    public static void openDB(Context _context) {
        dbHelper = new SkillsChallengeDatabaseHelper(_context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes only the database from the most recent openDB; calling it before any openDB would
     * dereference a null field.
     */
    public static void closeDB() {
        database.close();
    }

    /**
     * Formats the current time as a four-digit year, zero-padded month, day and 24-hour time. With
     * that fixed width, sorting the strings as text puts them in time order.
     */
    private static String getCurrentDateTime() {
        String format = "yyyy-MM-dd HH:mm:ss";
        // The default locale is the one used to format the digits in the timestamp.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date();

        return dateFormat.format(date);
    }

}
