/*
 * Archives the expansions used in a play session as rows in one SQLite table, one row per
 * expansion, all tied together by a shared GIP identifier string. addUsedExpansion writes rows one
 * at a time. GetExpansionDataForGIP reads them back as a list of ArchivedUsedExpansions, using
 * queryByGIP and the private cursor mapper. deleteGIPData removes all rows for a GIP at once. Only
 * the five identity and name columns are read back; the four text and four integer columns get
 * fixed filler values and are not mapped.
 */
package ca.telronix.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ca.telronix.Custom_Classes.ArchivedUsedExpansions;

import java.util.ArrayList;

public class StatsDatabase_Expansions extends SQLiteOpenHelper {

    private static final String TAG = "BGB2-StatsDB-Expans ";
    private static final int DATABASE_VERSION = 1;
    /**
     * The one-argument constructor also uses this string as the database file name, so this table
     * lives in its own database file.
     */
    private static final String TABLE_NAME = "stats_expansiondata"; // all expansion data for expansions used in history
    private static final String GIP_ID = "gipid";
    private static final String NAME = "expname";
    private static final String BGG_ID = "expbggid";
    private static final String BASENAME = "basegame";
    private static final String BASEBGG_ID = "baseid";
    private static final String TEXT1 = "text1";
    private static final String TEXT2= "text2";
    private static final String TEXT3 = "text3";
    private static final String TEXT4= "text4";
    private static final String INT1 = "int1";
    private static final String INT2= "int2";
    private static final String INT3 = "int3";
    private static final String INT4= "int4";


    /**
     * Lets the caller choose the database file name, cursor factory and version; with a name other
     * than the table name, the same table is created in a different file.
     */
    public StatsDatabase_Expansions(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Opens the database file named after the table at version 1; SQLiteOpenHelper runs onCreate
     * lazily on the first getWritableDatabase call, not here.
     */
    public StatsDatabase_Expansions(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement ID is the only unique column; gipid has no uniqueness constraint, so
        // one GIP may own many rows, and IF NOT EXISTS keeps a rerun from failing.
        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                GIP_ID + " TEXT," +
                NAME + " TEXT," +
                BGG_ID + " TEXT," +
                BASENAME + " TEXT," +
                BASEBGG_ID + " TEXT," +
                TEXT1 + " TEXT," +
                TEXT2 + " TEXT," +
                TEXT3 + " TEXT," +
                TEXT4 + " TEXT," +
                INT1 + " INTEGER," +
                INT2 + " INTEGER," +
                INT3 + " INTEGER," +
                INT4 + " INTEGER" +
                ")";
        db.execSQL(createTable);

        db.setVersion(DATABASE_VERSION);
    }

    /**
     * Inserts one row and returns false only when SQLite reports failure with -1; no check is made
     * for an existing row with the same GIP and expansion, so calling twice stores two rows.
     */
    public boolean addUsedExpansion (ArchivedUsedExpansions ae){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(GIP_ID, ae.GIP_ID());
        values.put(NAME, ae.ExpansionName());
        values.put(BGG_ID, ae.ExpansionBGG_ID());
        values.put(BASENAME, ae.GameName());
        values.put(BASEBGG_ID, ae.GameBGG_ID());

        // placeholder strings
        values.put(TEXT1, "rr");
        values.put(TEXT2, "rr");
        values.put(TEXT3, "rr");
        values.put(TEXT4, "rr");

        // zeroes
        values.put(INT1, 0);
        values.put(INT2, 0);
        values.put(INT3, 0);
        values.put(INT4, 0);

        Log.d(TAG, "addNewGame: adding new entry to used expansions  stats archive.  Expansion is " + ae.ExpansionName());
        long result = db.insert(TABLE_NAME, null, values);

        if (result == -1) {
            Log.e(TAG, " ERROR inserting  into archive used expansions database");
            return false;
        } else {
            Log.d(TAG, " (success) ");
            return true;
        }
    }

    /**
     * Returns every row for the GIP in the order the query yields them, or an empty list when none
     * match; any exception, including a null cursor from a failed query, is printed and the rows
     * gathered so far are returned.
     */
    public ArrayList<ArchivedUsedExpansions> GetExpansionDataForGIP(String gip) {

        ArrayList<ArchivedUsedExpansions> archED = new ArrayList<>();

        try {

            Cursor tempCursor = queryByGIP(gip);
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            tempCursor.moveToFirst();
            while (!tempCursor.isAfterLast()) {
                archED.add(GetExpansionArchiveFromDBCursor(tempCursor));
                tempCursor.moveToNext();
            }
            tempCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return archED;
    }


    /**
     * Binds the GIP as a parameter instead of splicing it into the SQL, and a null GIP is bound as
     * the text "null"; on an error it logs and returns null, and the caller must close the
     * returned cursor.
     */
    public Cursor queryByGIP(String gipToFetch) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                GIP_ID + " = ?";

        Cursor cursor;

        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(gipToFetch)});
            Log.d(TAG, "queryByGIP: CURSOR LOADED");
            return cursor;
        } catch (Exception e) {
            Log.e(TAG, "queryByGIP: ERROR loading cursor: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the five text columns by name from the cursor's current row; a missing column gives
     * index -1, the get call then throws, and GetExpansionDataForGIP's catch handles it.
     */
    private ArchivedUsedExpansions GetExpansionArchiveFromDBCursor(Cursor cursor) {

        ArchivedUsedExpansions aex = new ArchivedUsedExpansions();
        aex.setGIP_ID(cursor.getString(cursor.getColumnIndex(GIP_ID)));
        aex.setExpansionName(cursor.getString(cursor.getColumnIndex(NAME)));
        aex.setExpansionBGG_ID(cursor.getString(cursor.getColumnIndex(BGG_ID)));
        aex.setGameName(cursor.getString(cursor.getColumnIndex(BASENAME)));
        aex.setGameBGG_ID(cursor.getString(cursor.getColumnIndex(BASEBGG_ID)));

        return aex;
    }

    /**
     * Removes every row whose gipid equals the argument; when nothing matches, nothing is deleted
     * and no error is raised.
     */
    public void deleteGIPData(String gip) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " + TABLE_NAME + " WHERE " +
                GIP_ID + " = ?";

        Log.d(TAG, "Deleting GIP " + gip + " from player database.");
        Log.d(TAG, "delete GIP: query: " + query);
        db.execSQL(query, new Object[]{String.valueOf(gip)});
    }


    /**
     * Empty, so raising DATABASE_VERSION would leave the existing table and its rows untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
