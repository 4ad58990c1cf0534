/*
 * Keeps an archive of per-player results in a local SQLite table, one row per player for each GIP,
 * and turns those rows back into objects or win-tie-loss summaries. addNewPlayerRecord flattens an
 * ArchivedPlayerStats into a row, storing its booleans as 1 or 0. GetPlayerDataForGIP reads one
 * GIP's rows back through queryByGIP and GetPlayerStatsArchiveFromDBCursor. GetPlayerStatsString
 * and GetExpansionStatsString each run a filtered query, add up the won, tied and lost flags,
 * track the highest score and format the record. deleteGIPData removes every row of a GIP.
 */
package ca.telronix.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import ca.telronix.Custom_Classes.ArchivedPlayerStats;

import java.util.ArrayList;

public class StatsDatabase_Players extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "stats_playerdata";
    private static final String TAG = "BGB2-StatsDB-Players ";
    /**
     * Passed to the helper by the one-argument constructor, and also written into the file by
     * onCreate through setVersion.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String GIP_ID = "gipid";  //This is the key field too link back to the GIP database
    private static final String GAMEBGG_ID = "gamebggid";

    private static final String PLAYER_ID = "pid";
    private static final String NAME = "name";

    private static final String BGG_ID = "bggid";
    private static final String SCORE = "score";
    private static final String WON = "won";
    private static final String TIED = "tied";
    private static final String LOST = "lost";
    private static final String FIRST_PLAY = "firstplay";
    private static final String COLOUR = "colour";
    private static final String RATING = "rating";

    //for stats reporting
    private static final String GAMENAME = "gamename";
    private static final String EXPANSION_COUNT = "expansioncount";
    private static final String EXPANSION_KEY = "expankey";
    /**
     * The score-details text is kept in the column named text1, next to the spare text columns
     * below.
     */
    private static final String SCOREDETAILS = "text1";


    //for future
    private static final String TEXT2 = "text2";
    /**
     * Spare columns: addNewPlayerRecord writes fixed values into them, and
     * GetPlayerStatsArchiveFromDBCursor does not read them.
     */
    private static final String TEXT3 = "text3";
    private static final String TEXT4 = "text4";

    private static final String INT1 = "int1";
    private static final String INT2 = "int2";
    private static final String INT3 = "int3";
    private static final String INT4 = "int4";


    /**
     * Lets the caller choose the database file name, cursor factory and version instead of the
     * defaults used by the other constructor.
     */
    public StatsDatabase_Players(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    public StatsDatabase_Players(Context context) {
        // The table name doubles as the database file name.
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The ID column is autoincremented and has no tie to the player or GIP ids, and IF NOT
        // EXISTS makes a repeated create harmless.
        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                GIP_ID + " TEXT," +
                GAMENAME + " TEXT," +
                GAMEBGG_ID + " TEXT," +
                EXPANSION_COUNT + " INTEGER," +
                EXPANSION_KEY + " TEXT," +
                PLAYER_ID + " TEXT," +
                NAME + " TEXT," +
                BGG_ID + " TEXT," +
                SCORE + " INTEGER," +
                WON + " INTEGER," +
                TIED + " INTEGER," +
                LOST + " INTEGER," +

                FIRST_PLAY + " INTEGER," +
                COLOUR + " TEXT," +
                RATING + " TEXT," +

                SCOREDETAILS + " TEXT," +
                TEXT2 + " TEXT," +
                TEXT3 + " TEXT," +
                TEXT4 + " TEXT," +

                INT1 + " INTEGER," +
                INT2 + " INTEGER," +
                INT3 + " INTEGER," +
                INT4 + " INTEGER)";

        db.execSQL(createTable);
        db.setVersion(DATABASE_VERSION);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * add a PlayerStats Object to the archive
     *
     * @param playerAI
     */
    public boolean addNewPlayerRecord(ArchivedPlayerStats playerAI) {
        boolean result = true;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(GIP_ID, playerAI.GIP_ID());
        values.put(PLAYER_ID, playerAI.PID());
        values.put(NAME, playerAI.PlayerName());
        values.put(BGG_ID, playerAI.PlayerBGG_ID());
        values.put(SCORE, playerAI.Score());
        // Booleans are stored as 1 or 0, so the summary methods can add the flags straight into
        // counts.
        values.put(WON, ((playerAI.Won()) ? 1 : 0));
        values.put(TIED, ((playerAI.Tied()) ? 1 : 0));
        values.put(LOST, ((playerAI.Lost()) ? 1 : 0));
        values.put(FIRST_PLAY, ((playerAI.FirstPlay()) ? 1 : 0));
        values.put(COLOUR, playerAI.ColourTeam());
        values.put(RATING, playerAI.Rating());

        values.put(GAMENAME, playerAI.GameName());
        values.put(GAMEBGG_ID, playerAI.GameBGG_ID());
        values.put(EXPANSION_COUNT, playerAI.ExpansionCount());
        values.put(EXPANSION_KEY, playerAI.ExpansionKey());
        values.put(SCOREDETAILS, playerAI.ScoreDetails());

        // The spare columns get fixed values on every insert, so they hold data rather than NULL.
        values.put(TEXT2, "rr");
        values.put(TEXT3, "rr");
        values.put(TEXT4, "rr");

        values.put(INT1, 0);
        values.put(INT2, 0);
        values.put(INT3, 0);
        values.put(INT4, 0);

        Log.d(TAG, "addNewGame: adding new entry to game stats archive.  Player is " + playerAI.PlayerName());


        // insert returns -1 on failure instead of throwing, so the row id alone decides the
        // boolean result.
        long rowId = db.insert(TABLE_NAME, null, values);
        if (rowId == -1) {
            Log.e(TAG, " ERROR inserting  into archive player database");
            result = false;
        } else {
            Log.d(TAG, " (success) ");
            result = true;
        }

        return result;
    }


    /**
     * Returns a cursor over every column of every row, and the caller must close it. An exception
     * while querying is logged and turned into a null return.
     */
    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d(TAG, "getAllData: from archive.  version " + db.getVersion() );
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            Log.d(TAG, "getAllData: CURSOR LOADED");
            return c;
        } catch (Exception e) {
            Log.e(TAG, "getAllData: ERROR loading cursor: " + e.getMessage());
            return null;
        }
    }


    /**
     * Builds one ArchivedPlayerStats per row for the GIP, in the order the query returns them. Any
     * exception, including the NullPointerException from a null cursor, is caught and printed, and
     * the rows read so far are returned. An unknown GIP or a failed query therefore gives an empty
     * list, not null.
     */
    public ArrayList<ArchivedPlayerStats> GetPlayerDataForGIP(String gip_id) {
        //returns all the players who participated in the gip
        ArrayList<ArchivedPlayerStats> archivedPlayerStatsArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryByGIP(gip_id);
            // On an empty result moveToFirst leaves isAfterLast true, so the loop body never runs.
            cursor.moveToFirst();
            while (!(cursor.isAfterLast())) {
                ArchivedPlayerStats archivedPlayer = GetPlayerStatsArchiveFromDBCursor(cursor);
                archivedPlayerStatsArrayList.add(archivedPlayer);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close sits outside the try so the cursor is released whether or not reading failed.
        if (cursor != null) {
            cursor.close();
        }
        return archivedPlayerStatsArrayList;
    }


    /**
     * The id is bound as a query argument rather than joined into the SQL text. The open cursor
     * belongs to the caller, who must close it.
     */
    public Cursor queryByGIP(String gipID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + GIP_ID + " = ?";
        Cursor c = null;
        try {
            c = db.rawQuery(query, new String[]{String.valueOf(gipID)});
            Log.d(TAG, "queryByGIP: CURSOR LOADED");
            return c;
        } catch (Exception e) {
            Log.e(TAG, "queryByGIP: ERROR loading cursor: " + e.getMessage());
            return null;
        }
    }


    /**
     * Maps the cursor's current row onto a new ArchivedPlayerStats, the reverse of
     * addNewPlayerRecord. Each flag becomes true only when the stored value is exactly 1. Columns
     * are looked up by name, so their order in the table does not matter. The caller must place
     * the cursor on a row first.
     */
    private ArchivedPlayerStats GetPlayerStatsArchiveFromDBCursor(Cursor cursor) {
        ArchivedPlayerStats oneplayer = new ArchivedPlayerStats();
        oneplayer.setGIP_ID(cursor.getString(cursor.getColumnIndex(GIP_ID)));
        oneplayer.setPID(cursor.getString(cursor.getColumnIndex(PLAYER_ID)));
        oneplayer.setPlayerName(cursor.getString(cursor.getColumnIndex(NAME)));
        oneplayer.setPlayerBGG_ID(cursor.getString(cursor.getColumnIndex(BGG_ID)));
        oneplayer.setScore(cursor.getInt(cursor.getColumnIndex(SCORE)));
        oneplayer.setWon((cursor.getInt(cursor.getColumnIndex(WON)) == 1));
        oneplayer.setTied((cursor.getInt(cursor.getColumnIndex(TIED)) == 1));
        oneplayer.setLost((cursor.getInt(cursor.getColumnIndex(LOST)) == 1));
        oneplayer.setFirstPlay((cursor.getInt(cursor.getColumnIndex(FIRST_PLAY)) == 1));
        oneplayer.setColourTeam(cursor.getString(cursor.getColumnIndex(COLOUR)));
        oneplayer.setRating(cursor.getString(cursor.getColumnIndex(RATING)));

        oneplayer.setGameName(cursor.getString(cursor.getColumnIndex(GAMENAME)));
        oneplayer.setGameBGG_ID(cursor.getString(cursor.getColumnIndex(GAMEBGG_ID)));
        oneplayer.setExpansionCount(cursor.getInt(cursor.getColumnIndex(EXPANSION_COUNT)));
        oneplayer.setExpansionKey(cursor.getString(cursor.getColumnIndex(EXPANSION_KEY)));
        oneplayer.setScoreDetails(cursor.getString(cursor.getColumnIndex(SCOREDETAILS)));

        return oneplayer;
    }


    /**
     * this method will find all entries in the player archive for a specific player, in a specific game, then calculate
     * the W-T-L record and best score, and return a spannable string with the record shown in red
     */
    public SpannableStringBuilder GetPlayerStatsString(String playerID, String gameBGGID, String gameNickname) {

        Log.d(TAG, "GetPlayerStatsString: player " + playerID + " game " + gameBGGID);
        // The totals start at zero. If the query fails or returns no rows they stay there, and the
        // method still returns a 0-0-0 record.
        int catWon = 0;
        int catTied = 0;
        int catLost = 0;
        // The best score starts at 0, so when every matching score is negative, or there are no
        // rows, the best shown is 0.
        int catBestScore = 0;
        Cursor cursor = null;
        try {

            cursor = queryByPlayerAndGame(playerID, gameBGGID);
            cursor.moveToFirst();
            while (!(cursor.isAfterLast())) {
                int iWon = cursor.getInt(cursor.getColumnIndex(WON));
                // Each row adds its 1 or 0 flag, so each sum counts the wins, ties or losses over
                // all matching rows.
                catWon += iWon;
                int iTied = cursor.getInt(cursor.getColumnIndex(TIED));
                catTied += iTied;
                int iLost = cursor.getInt(cursor.getColumnIndex(LOST));
                catLost += iLost;
                int iScore = cursor.getInt(cursor.getColumnIndex(SCORE));
                // Example: rows with scores 42, 55 and 38 leave catBestScore at 55, and a tie with
                // the current best keeps the earlier value.
                if (iScore > catBestScore){
                    catBestScore = iScore;
                }

                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }

        //create the record
        String strgRecord = catWon + "-" + catTied + "-" + catLost;
        // len marks the end of the W-T-L part. For 2 wins, 1 tie and 0 losses the record is 2-1-0
        // and len is 5, and the full text becomes 2-1-0 (nick=55) with a trailing space.
        int len = strgRecord.length();
        strgRecord += " (" + gameNickname + "=" + catBestScore + ") ";


        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString recordSpan = new SpannableString(strgRecord);
        // The span runs from 0 to len, so only the W-T-L figures turn red and the nickname and
        // best score keep the default color.
        recordSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, len, 0);
        builder.append(recordSpan);
        return builder;
    }


    /**
     * Matches on the player id and the game's BGG id, so rows from every GIP of that game are
     * included.
     */
    public Cursor queryByPlayerAndGame(String playerID, String gameBGGID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + PLAYER_ID + " = ? AND " + GAMEBGG_ID + " = ?";
        Log.d(TAG, "queryByPlayerAndGame: SQL QUERY = " + query);
        Cursor c = null;
        try {
            c = db.rawQuery(query, new String[]{String.valueOf(playerID), String.valueOf(gameBGGID)});
            Log.d(TAG, "queryByPlayerAndGame: CURSOR LOADED  ");
            return c;
        } catch (Exception e) {
            Log.e(TAG, "queryByPlayerAndGame: ERROR loading cursor: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same as queryByPlayerAndGame but narrowed to a single GIP. Its log lines carry the
     * queryByPlayerAndGame text, so search for that when tracing it.
     */
    public Cursor queryByPlayerAndGIP(String playerID, String gip) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + PLAYER_ID + " = ? AND " + GIP_ID + " = ?";
        Log.d(TAG, "queryByPlayerAndGame: SQL QUERY = " + query);
        Cursor c = null;
        try {
            c = db.rawQuery(query, new String[]{String.valueOf(playerID), String.valueOf(gip)});
            Log.d(TAG, "queryByPlayerAndGame: CURSOR LOADED  ");
            return c;
        } catch (Exception e) {
            Log.e(TAG, "queryByPlayerAndGame: ERROR loading cursor: " + e.getMessage());
            return null;
        }
    }


    /**
     * Gives the same tally as GetPlayerStatsString, but filters by expansion key instead of game
     * id and returns plain text with no coloring.
     */
    public String GetExpansionStatsString(String playerID, String expansionKey, String nickname) {

        Log.d(TAG, "GetExpansionStatsString: player " + playerID + " expKey >" + expansionKey +"<");
        int catWon = 0;
        int catTied = 0;
        int catLost = 0;
        int catBestScore = 0;

        //trap the all-zero "0-0-..." keys
        boolean zeroExpKey = false;
        String strgCheckExpKey = "";
        // Builds the keys 0-, 0-0-, and so on up to ten groups, and compares each with the given
        // key. For example 0-0-0- matches on the third pass, while 0-0 with no trailing dash, or
        // eleven groups, does not match. expansionKey must not be null, because equals is called
        // on it outside any try.
        for (int i =0; i < 10; i++){
            strgCheckExpKey += "0-";
            if (expansionKey.equals(strgCheckExpKey)){
                zeroExpKey = true;
            }
        }

        if (zeroExpKey){
            // A matching key skips the database entirely and returns a fixed dash string padded
            // with spaces.
            return "-----      ";
        }

        Cursor cursor = null;
        try {

            cursor = queryByPlayerAndExpansionKey(playerID, expansionKey);
            cursor.moveToFirst();
            while (!(cursor.isAfterLast())) {
                int iWon = cursor.getInt(cursor.getColumnIndex(WON));
                catWon += iWon;
                int iTied = cursor.getInt(cursor.getColumnIndex(TIED));
                catTied += iTied;
                int iLost = cursor.getInt(cursor.getColumnIndex(LOST));
                catLost += iLost;
                int iScore = cursor.getInt(cursor.getColumnIndex(SCORE));
                if (iScore > catBestScore){
                    catBestScore = iScore;
                }

                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }

        //create the record
        String strgRecord = catWon + "-" + catTied + "-" + catLost;
        // Example: 3 wins, no ties, 1 loss and a best of 40 give 3-0-1 (nick=40), trailing space
        // included.
        strgRecord += " (" + nickname + "=" + catBestScore + ") ";

        return strgRecord;

    }



    /**
     * The key must equal the stored expansion key exactly, because the WHERE clause uses plain
     * equality.
     */
    public Cursor queryByPlayerAndExpansionKey(String playerID, String expansionKey) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + PLAYER_ID + " = ? AND " + EXPANSION_KEY + " = ?";
        Log.d(TAG, "queryByPlayerAndExpansionKey: SQL QUERY = " + query);
        Cursor c = null;
        try {
            c = db.rawQuery(query, new String[]{String.valueOf(playerID), String.valueOf(expansionKey)});
            Log.d(TAG, "queryByPlayerAndExpansionKey: CURSOR LOADED  ");
            return c;
        } catch (Exception e) {
            Log.e(TAG, "queryByPlayerAndExpansionKey: ERROR loading cursor: " + e.getMessage());
            return null;
        }
    }


    /**
     * removes the data for an entire GIP
     *
     * @param gip_id
     */
    public void deleteGIPData(String gip_id) {
        // Deletes the rows of every player in the GIP. execSQL returns nothing, so the caller
        // cannot tell how many rows were removed.
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "DELETE FROM " + TABLE_NAME + " WHERE " + GIP_ID + " = ?";
        Log.d(TAG, "Deleting GIP " + gip_id + " from player database.");
        Log.d(TAG, "delete GIP: query: " + query);
        db.execSQL(query, new Object[]{String.valueOf(gip_id)});

    }


}
