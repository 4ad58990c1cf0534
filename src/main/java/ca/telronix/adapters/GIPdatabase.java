package ca.telronix.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ca.telronix.Custom_Classes.GameInProgress;

import com.google.gson.Gson;

import java.util.ArrayList;

// A database which stores custom classes they can be custom sorted

public class GIPdatabase extends SQLiteOpenHelper {

    private static final String TAG = "BGB-GIPdatabase";

    /**
     * Raising this runs onUpgrade, which drops the table and loses every saved game.
     */
    private static final int mVersion = 1;              // be sure to update this if database contents change!

    private static final String TABLE_NAME = "gip_table";
    private static final String GIP = "gid";
    private static final String OTHERINFO = "otherinfo";
    private static final String GIPOBJECT = "gipobject";     // try JSON TEXT

    public GIPdatabase(Context c){
        // The database file is named after the table, so both share the name "gip_table".
        super(c, TABLE_NAME, null, mVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is the internal row key; gid holds the game-in-progress id and is not declared
        // unique.
        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + GIP + " TEXT,"
                + OTHERINFO + " TEXT,"
                + GIPOBJECT + " TEXT)";

        // create the table for the first time (if it isn't there already)
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: all stored games are discarded and the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    //Add data to database based on passed on parameters.
    public boolean addNewGIP(GameInProgress gip, String info)  {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Nothing checks for an existing row with this id, so adding the same game twice stores
        // two rows.
        contentValues.put(GIP, gip.GameInProgressID());
        contentValues.put(OTHERINFO, info);
        contentValues.put(GIPOBJECT, ConvertGIPtoJSONstring(gip));

        Log.d(TAG, "addNewGIP: Adding game of " + gip.Template().Game().Name() + " to " + TABLE_NAME);

        // SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
        long result = db.insert(TABLE_NAME, null, contentValues);

        if (result == -1) {
            Log.e(TAG, " ERROR inserting into database");
            return false;
        } else {
            // success
            Log.d(TAG," (success) ");
            return  true;
        }

    }

    //------------------------------------------------------------------------------------------------------------
    //convert custom class into JSON string
    //------------------------------------------------------------------------------------------------------------

    private String ConvertGIPtoJSONstring(GameInProgress pgip) {

        Gson gson = new Gson();

        return gson.toJson(pgip);

    } //end FUNCTION


    public void updateGIP (GameInProgress gip) {

        ContentValues values = new ContentValues();
        // Only the JSON column is replaced; OTHERINFO keeps the value given when the row was
        // added.
        values.put(GIPOBJECT, ConvertGIPtoJSONstring(gip));

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        // Every row with this gid is rewritten; if none match, nothing is written and the zero
        // count is ignored.
        db.update(
                TABLE_NAME,
                values,
                GIP + " = ?",   //selection checks for uuid
                new String[]{String.valueOf(gip.GameInProgressID())});

    }

    //Return all the data from database
    public Cursor getAllData() {

        SQLiteDatabase db = this.getWritableDatabase();
        String queryStr = "SELECT * FROM " + TABLE_NAME;

        Log.d(TAG, "getAllData: " + queryStr);
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(queryStr, null);
    }

    //get all the games in progress records
    public ArrayList<GameInProgress> getAllGamesInProgress() {

        Log.d(TAG, "getAllGamesInProgress: strating ... ");
        ArrayList<GameInProgress> arrGIP = new ArrayList<>();
        ArrayList<GameInProgress> arrTempGIP = new ArrayList<>();

        GameInProgress pGIP;
        Cursor c;
        int _gipCounter = 0;

        c = getAllData();
        c.moveToFirst();
        //do the query
        while (!c.isAfterLast()) {

            //clear interator
            pGIP = new GameInProgress();
            _gipCounter++;
            Log.d(TAG, "getAllGamesInProgress: item number " + _gipCounter);

            // try to construct the gameinprogress object, including convert the JSON string back to object
            try {

                Gson gson = new Gson();
                // Rows whose JSON fails to parse are logged and skipped, so the list can be
                // shorter than the table.
                String jsonString = c.getString(c.getColumnIndex(GIPOBJECT));
                Log.d(TAG, "getAllGamesInProgress: jsonString is " + jsonString);
                pGIP =  gson.fromJson(jsonString, GameInProgress.class);

                arrTempGIP.add(pGIP);

            } catch (Exception e) {
                Log.e(TAG, "getAllGamesInProgress: " + e.getMessage());
            }

            //increment the iterator
            c.moveToNext();

        }

        c.close();

        // reverse order, so the latest one added to database is first on the list
        for (int i = (arrTempGIP.size() -1); i > -1;i -- ) {
            // Walks the parsed list backwards, e.g. rows A, B, C become C, B, A.
            arrGIP.add(arrTempGIP.get(i));
        }

        return arrGIP;
    }

    //return a specific GIP based on its GIP ID
    public GameInProgress getGameInProgress(String gid) {

        // Returned unchanged when no row matches, so callers get an empty object rather than null.
        GameInProgress _GIP = new GameInProgress();
        String gipObjectString;

        String queryStr = "SELECT  " +  GIPOBJECT + " FROM " + TABLE_NAME + " WHERE " + GIP + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cData = db.rawQuery(queryStr, new String[]{String.valueOf(gid)});

        // With no match, moveToFirst fails and the getString below throws, which the catch
        // absorbs; with duplicate ids the first row is used.
        cData.moveToFirst();

        try {
                Gson gson = new Gson();
                gipObjectString = cData.getString(cData.getColumnIndex(GIPOBJECT));
                _GIP =  gson.fromJson(gipObjectString, GameInProgress.class);
            } catch (Exception e) {
                Log.e(TAG, "getGameInProgress: error getting jsonString: " + e.getMessage());
            }

        cData.close();
        return _GIP;

    }

    //delete the specific GIP in record based on its GIP ID
    public void deleteGameInProgress(String gid) {

        SQLiteDatabase db = this.getWritableDatabase();
        String queryStr = "DELETE FROM " + TABLE_NAME + " WHERE " + GIP + " = ?";

        Log.d(TAG, "Deleting GIP " + gid + " from database.");
        Log.d(TAG, "delete GIP: query: " + queryStr);

        // Removes every row carrying this gid, including duplicates.
        db.execSQL(queryStr, new Object[]{String.valueOf(gid)});

    }

    public void deleteALLtheGIPS() {

        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the table but keeps it; the AUTOINCREMENT counter is not reset, so new rows
        // continue the old ID sequence.
        String queryStr = "DELETE FROM " + TABLE_NAME;

        Log.d(TAG, "Deleting ALL THE GIPs from database.");
        Log.d(TAG, "delete GIP: query: " + queryStr);

        db.execSQL(queryStr);

    }



} //end class
