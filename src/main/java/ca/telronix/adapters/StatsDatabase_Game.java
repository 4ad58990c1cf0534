/*
 * Keeps one summary row per archived play session in its own SQLite table and converts between
 * those rows and ArchivedGameClass objects. addNewGame flattens an object into columns, storing
 * its two booleans as 1 or 0. GetGameArchiveFromDBCursor reverses that mapping for both
 * getGameData, which looks up one GIP, and getAllGames, which loads every row and reverses their
 * query order. markAsBGGUploaded changes the uploaded flag in place, while deleteGIPData and
 * DeleteEntireTable remove rows. The six text and six integer columns get filler values and are
 * not read back.
 */
package ca.telronix.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ca.telronix.Custom_Classes.ArchivedGameClass;

import java.util.ArrayList;

public class StatsDatabase_Game extends SQLiteOpenHelper {
    private static final String TAG = "BGB2-StatsDB-Game ";
    private static final int DATABASE_VERSION = 1;
    /**
     * The constructor also passes this as the database file name, so the game archive sits in a
     * file of its own.
     */
    private static final String TABLE_NAME = "stats_gamedata";

    private static final String GIP_ID = "gipid";
    private static final String GAMENAME = "gamename";
    private static final String GAMEBGG_ID = "gamebggid";
    private static final String EXPANSION_COUNT = "expansioncount";
    private static final String EXPANSION_KEY = "expankey";
    private static final String START_TIME = "starttime";
    private static final String END_TIME = "endtime";
    private static final String PLAYTIME = "playtime";
    private static final String DURATION = "duration";
    private static final String LOCATION = "location";
    private static final String NOTES = "notes";
    private static final String COMPLETE = "complete";
    private static final String ROUND_COUNT = "roundcount";
    private static final String UPLOADED = "uploaded";
    private static final String WINNERTEXT = "winnertext";
    private static final String PLAYER_COUNT = "playercount";
    private static final String TEXT1 = "text1";
    private static final String TEXT2= "text2";
    private static final String TEXT3 = "text3";
    private static final String TEXT4= "text4";
    private static final String TEXT5 = "text5";
    private static final String TEXT6= "text6";
    private static final String INT1 = "int1";
    private static final String INT2= "int2";
    private static final String INT3 = "int3";
    private static final String INT4= "int4";
    private static final String INT5= "int5";
    private static final String INT6= "int6";



    // constructor
    public StatsDatabase_Game(Context context) {
        // onCreate stamps the same DATABASE_VERSION with setVersion.
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The BIGINT columns get SQLite integer affinity, so the long times from ArchivedGameClass
        // round-trip through getLong; nothing makes gipid unique, so one GIP may appear in several
        // rows.
        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                GIP_ID + " TEXT," +
                GAMENAME + " TEXT," +
                GAMEBGG_ID + " TEXT," +
                EXPANSION_COUNT + " INTEGER," +
                EXPANSION_KEY + " TEXT," +
                START_TIME + " BIGINT," +
                END_TIME + " BIGINT," +
                PLAYTIME + " BIGINT," +
                DURATION + " BIGINT," +
                LOCATION + " TEXT," +
                NOTES + " TEXT," +
                COMPLETE + " INTEGER," +
                ROUND_COUNT + " INTEGER," +
                UPLOADED + " INTEGER," +
                WINNERTEXT + " TEXT," +
                PLAYER_COUNT + " INTEGER," +
                TEXT1 + " TEXT," +
                TEXT2 + " TEXT," +
                TEXT3 + " TEXT," +
                TEXT4 + " TEXT," +
                TEXT5 + " TEXT," +
                TEXT6 + " TEXT," +
                INT1 + " INTEGER," +
                INT2 + " INTEGER," +
                INT3 + " INTEGER," +
                INT4 + " INTEGER," +
                INT5 + " INTEGER," +
                INT6 + " INTEGER" +
                ")";
        db.execSQL(createTable);

        db.setVersion(DATABASE_VERSION);
    }

    /**
     * Inserts one row and returns false only when insert reports -1; existing rows for the same
     * GIP are neither checked nor replaced.
     */
    public boolean addNewGame(ArchivedGameClass gc) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(GIP_ID, gc.GIP_ID());
        values.put(GAMENAME, gc.GameName());
        values.put(GAMEBGG_ID, gc.GameBGG_ID());
        values.put(EXPANSION_COUNT, gc.ExpansionCount());
        values.put(EXPANSION_KEY, gc.ExpansionKey());
        values.put(START_TIME, gc.StartTime());
        values.put(END_TIME, gc.EndTime());
        values.put(PLAYTIME, gc.PlayTime());
        values.put(DURATION, gc.Duration());
        values.put(NOTES, gc.Notes());
        values.put(LOCATION, gc.Location());
        values.put(WINNERTEXT, gc.WinnerText());
        values.put(PLAYER_COUNT, gc.PlayerCount());

        // The booleans are stored as 1 and 0 because SQLite has no boolean type, and the reader
        // treats only 1 as true.
        if (gc.Complete()) {
            values.put(COMPLETE, 1);
        } else {
            values.put(COMPLETE, 0);
        }

        values.put(ROUND_COUNT, gc.RoundCount());

        if (gc.Uploaded()) {
            values.put(UPLOADED, 1);
        } else {
            values.put(UPLOADED, 0);
        }

        // fill in the other fields with placeholder data
        values.put(TEXT1, "rr");
        values.put(TEXT2, "rr");
        values.put(TEXT3, "rr");
        values.put(TEXT4, "rr");
        values.put(TEXT5, "rr");
        values.put(TEXT6, "rr");

        values.put(INT1, 0);
        values.put(INT2, 0);
        values.put(INT3, 0);
        values.put(INT4, 0);
        values.put(INT5, 0);
        values.put(INT6, 0);

        Log.d(TAG, "addNewGame: adding new entry to game stats archive.  Game is " + gc.GameName());
        long result = db.insert(TABLE_NAME, null, values);

        if (result == -1) {
            Log.e(TAG, " ERROR inserting  into archive database");
            return false;
        } else {
            Log.d(TAG, " (success) ");
            return true;
        }

    }

    /**
     * Returns a cursor over all rows with no ORDER BY, or null if the query throws; the caller
     * must close it.
     */
    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME;

        Log.d(TAG, "getAllData: from Stats DB table.  version " + db.getVersion());


        Cursor cursor;

        try {
            cursor = db.rawQuery(query, null);
            Log.d(TAG, "getAllData: CURSOR LOADED");
            return cursor;
        } catch (Exception e) {
            Log.e(TAG, "getAllData: ERROR loading cursor: " + e.getMessage());
        }
        return null;
    }

    /**
     * Works like getAllData but filters on a bound GIP parameter; a null GIP is bound as the text
     * "null".
     */
    public Cursor getOneGIPData(String GIP) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                GIP_ID + " = ?";

        Cursor cursor;

        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(GIP)});
            Log.d(TAG, "getOneGIPData: CURSOR LOADED");
            return cursor;
        } catch (Exception e) {
            Log.e(TAG, "getOneGIPData: ERROR loading cursor: " + e.getMessage());
        }
        return null;
    }

    /**
     * A null where clause deletes every row but keeps the table, and SQLite keeps the
     * autoincrement counter, so new IDs do not restart.
     */
    public void DeleteEntireTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }


    /**
     * Returns the first row when several match, and a blank ArchivedGameClass when none match. On
     * an exception (a null cursor or a missing column) the blank object gets an error text as its
     * game name, unless a row was already read, in which case that row is returned.
     */
    public ArchivedGameClass getGameData(String GIP) {

        ArrayList<ArchivedGameClass> gameArrayListPrep = new ArrayList<>();
        ArchivedGameClass archgame = new ArchivedGameClass();

        try {

            Cursor tempCursor = getOneGIPData(GIP);
            tempCursor.moveToFirst();
            while (!tempCursor.isAfterLast()) {
                gameArrayListPrep.add(GetGameArchiveFromDBCursor(tempCursor));
                tempCursor.moveToNext();
            }
            tempCursor.close();

        } catch (Exception e) {
            Log.e(TAG, "getAllArchived Games : ERROR (maybe database structure change ?) > " + e.getMessage());
            archgame.setGameName("(error loading game from database)");
        }
        if (gameArrayListPrep.size() > 0) {
            return gameArrayListPrep.get(0);
        } else {
            return archgame;
        }
    }


    /**
     * Collects all rows, then copies them back to front, so the last row the query returned comes
     * first; after an exception the rows read so far are still returned, reversed.
     */
    public ArrayList<ArchivedGameClass> getAllGames() {
        ArrayList<ArchivedGameClass> gameArrayListPrep = new ArrayList<>();
        ArrayList<ArchivedGameClass> gameArrayList = new ArrayList<>();
        Cursor tempCursor = null;

        try {

            tempCursor = getAllData();
            tempCursor.moveToFirst();
            while (!tempCursor.isAfterLast()) {
                gameArrayListPrep.add(GetGameArchiveFromDBCursor(tempCursor));
                tempCursor.moveToNext();
            }
            tempCursor.close();

        } catch (Exception e) {
            Log.e(TAG, "getAllArchived Games : ERROR (maybe database structure change ?) > " + e.getMessage());
        }
        // Closes the cursor when the loop threw before its own close ran.
        if (tempCursor != null) {
            tempCursor.close();
        }

        // reverse the order of the list
        for (int i = ( gameArrayListPrep.size() -1 ); i > -1; i--) {
            gameArrayList.add(gameArrayListPrep.get(i));
        }
        return gameArrayList;
    }

    /**
     * Maps the current cursor row by column name; a column missing from the table gives index -1
     * and the get call throws, which both callers catch and log. Any COMPLETE or UPLOADED value
     * other than 1 becomes false.
     */
    private ArchivedGameClass GetGameArchiveFromDBCursor(Cursor cursor) {
        ArchivedGameClass ac = new ArchivedGameClass();
        ac.setGIP_ID(cursor.getString(cursor.getColumnIndex(GIP_ID)));
        ac.setGameName(cursor.getString(cursor.getColumnIndex(GAMENAME)));
        ac.setGameBGG_ID(cursor.getString(cursor.getColumnIndex(GAMEBGG_ID)));
        ac.setExpansionCount(cursor.getInt(cursor.getColumnIndex(EXPANSION_COUNT)));
        ac.setExpansionKey(cursor.getString(cursor.getColumnIndex(EXPANSION_KEY)));
        ac.setStartTime(cursor.getLong(cursor.getColumnIndex(START_TIME)));
        ac.setEndTime(cursor.getLong(cursor.getColumnIndex(END_TIME)));
        ac.setPlayTime(cursor.getLong(cursor.getColumnIndex(PLAYTIME)));
        ac.setDuration(cursor.getLong(cursor.getColumnIndex(DURATION)));
        ac.setLocation(cursor.getString(cursor.getColumnIndex(LOCATION)));
        ac.setNotes(cursor.getString(cursor.getColumnIndex(NOTES)));
        ac.setWinnerText(cursor.getString(cursor.getColumnIndex(WINNERTEXT)));
        ac.setPlayerCount(cursor.getInt(cursor.getColumnIndex(PLAYER_COUNT)));

        if (cursor.getInt(cursor.getColumnIndex(COMPLETE)) == 1) {
            ac.setComplete(true);
        } else {
            ac.setComplete(false);
        }

        ac.setRoundCount(cursor.getInt(cursor.getColumnIndex(ROUND_COUNT)));

        if (cursor.getInt(cursor.getColumnIndex(UPLOADED)) == 1) {
            ac.setUploaded(true);
        } else {
            ac.setUploaded(false);
        }

        return ac;

    }


    /**
     * Deletes all rows for the GIP through a bound parameter; when nothing matches, nothing is
     * deleted and no error is raised.
     */
    public void deleteGIPData(String gip) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " + TABLE_NAME + " WHERE " +
                GIP_ID + " = ?";

        Log.d(TAG, "Deleting GIP " + gip + " from game database.");
        Log.d(TAG, "delete GIP: query: " + query);
        db.execSQL(query, new Object[]{String.valueOf(gip)});
    }

    /**
     * Sets uploaded to 1 on every row with this GIP. It returns true even when no row matched,
     * because update's affected-row count is not checked, and returns false only when an exception
     * is thrown.
     */
    public boolean markAsBGGUploaded(String gip) {
        try {
            ContentValues pc = new ContentValues();

            pc.put(UPLOADED, 1);

            SQLiteDatabase statsdb = this.getWritableDatabase();

            statsdb.update(TABLE_NAME, pc, GIP_ID + " = ?", new String[]{String.valueOf(gip)});

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "markAsBGGUploaded ERROR " + e.getMessage());
            return false;
        }

    }


    /**
     * Empty, so a higher DATABASE_VERSION would pass through without changing the table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
