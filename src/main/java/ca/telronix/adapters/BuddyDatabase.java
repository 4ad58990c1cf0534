/*
 * Stores buddies in one SQLite table through SQLiteOpenHelper and converts BuddyClass objects to
 * rows and back. Rows are looked up by their text pid, and the three flags are stored as 1 or 0
 * integers, read back as true only when exactly 1. The schema is versioned: version 2 added the
 * two BGG columns, which onUpgrade adds when the helper opens an older file and
 * checkDataBaseVersion adds when getAllData finds a lower stored version. Reads hand back a Cursor
 * the caller must close or BuddyClass objects built from one; writes report failure by returning
 * false or by showing a Toasty message.
 */
package ca.telronix.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.Custom_Classes.BuddyClass;

import java.util.ArrayList;

public class BuddyDatabase extends SQLiteOpenHelper {

    // pid            buddy id
    // name
    // buddy info
    // iconpath
    // colour         (an integer representing the buddy's colour)
    // inplayerlist   (either 1 for true or 0 false indicating whether this buddy is in the current play list)
    // thisisme       (1 or 0, whether this buddy is the device owner)
    // afavourite     (1 or 0, whether this buddy is a favourite)
    // bggid, bggpass (BGG fields)


    private static final String TAG = "BGB-BuddyDatabase";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file
     * opens; onCreate and checkDataBaseVersion also write this value.
     */
    private static final int DATABASE_VERSION = 2;
    //  We modify the database version for each change
    // This is so the code here can check the current version and add the columns if needed

    private static final String TABLE_NAME = "buddies_table";
    private static final String PID = "pid";
    private static final String NAME = "name";
    private static final String INFO = "info";
    private static final String ICONPATH = "iconpath";
    private static final String COLOUR = "colour";
    private static final String INPLAYERLIST = "inplayerlist";
    private static final String THIS_IS_ME = "thisisme";
    private static final String FAVOURITE = "afavourite";
    private static final String BGG_ID = "bggid";
    /**
     * The constant is named BGG_COLOUR but the SQL column is "bggpass"; existing tables use that
     * column name, so the string cannot change without a migration.
     */
    private static final String BGG_COLOUR = "bggpass";


    /**
     * Each ALTER adds one nullable TEXT column; running it on a table that already has the column
     * throws, and every caller catches and logs that error.
     */
    private static final String DATABASE_ALTER_V2_BGG_ID = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + BGG_ID + " TEXT;" ;
    private static final String DATABASE_ALTER_V2_BGG_PASS = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + BGG_COLOUR + " TEXT;" ;



    public BuddyDatabase(Context context) {
        // The database file takes the table's name, and the null factory means the default cursor
        // is used.
        super(context,TABLE_NAME, null, DATABASE_VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // The fresh table already includes both BGG columns, so a new database starts at version 2
        // and needs no ALTER. The AUTOINCREMENT ID is internal only; every lookup uses pid, which
        // has no UNIQUE constraint, so update and delete touch every row sharing a pid and
        // getBuddy reads the first one.
        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PID + " TEXT," +
                NAME + " TEXT," +
                INFO + " TEXT," +
                ICONPATH + " TEXT," +
                COLOUR + " INTEGER," +
                INPLAYERLIST + " INTEGER," +
                THIS_IS_ME + " INTEGER," +
                FAVOURITE +" INTEGER," +
                BGG_ID + " TEXT," +
                BGG_COLOUR + " TEXT)" ;
                db.execSQL(createTable);

        // Also needed when resetBuddyDatabase calls onCreate directly, outside the helper's own
        // create step, so checkDataBaseVersion then sees the table as current.
        db.setVersion(DATABASE_VERSION);

    } // end onCreate()


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "onUpgrade: automatic call of onUPGRADE of buddy database ... oldVer is " + oldVersion + " newVer is " + newVersion + "  ");
        // --- called automatically when called getwriteable or getreadable (and version is not same as database version)

        // if oldVersion < 2, we need to add the columns for BGG .  Columns are BGG_ID and BGG_COLOUR
        if (oldVersion < 2) {

            // An error here, such as a column that already exists, is logged and not rethrown, so
            // opening the database goes on.
            try {
                db.execSQL(DATABASE_ALTER_V2_BGG_ID);
                db.execSQL(DATABASE_ALTER_V2_BGG_PASS);
            } catch (Exception e) {
                Log.e(TAG,"onUpgrade: ERROR " + e.getMessage() );
            }
        } // end if old version < 2

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Overriding this lets a file with a higher version still open, where the base class's
        // default would throw; no columns are changed.
        Log.e(TAG,"onDowngrade: WHY ARE WE DOWNGRADING THE DATABASE ?  should be " + DATABASE_VERSION + " setting it to " + oldVersion + " (new version is " + newVersion + ")");

        db.setVersion(oldVersion);

    }  // end onDowngarde

    /**
     * A second route to the version 2 columns, run from getAllData on every full read. The version
     * is written first, so for example a stored version of 1 becomes 2 even if an ALTER then
     * fails; both ALTERs share one try, so if the first throws the second never runs.
     */
    public void checkDataBaseVersion(SQLiteDatabase db) {
        int dbVersion = db.getVersion();

        Log.d(TAG, "checkDataBaseVersion: this database is version " + dbVersion + ", and it should be " + DATABASE_VERSION);

        // if the version is < 2, we need to add the columns for BGG
        if (dbVersion < DATABASE_VERSION) {

            try {

                db.setVersion(DATABASE_VERSION);

                db.execSQL(DATABASE_ALTER_V2_BGG_ID);
                db.execSQL(DATABASE_ALTER_V2_BGG_PASS);

            } catch (Exception e) {
                Log.e(TAG,"checkDataBaseVersion: ERROR " + e.getMessage() );
            }

        }

    }


    /**
     * Drops the table and rebuilds it empty through onCreate, losing every buddy; the db passed in
     * must be writable.
     */
    public void resetBuddyDatabase(SQLiteDatabase db) {

        // this is the Nuclear button ... this will delete all buddies

        String deleteDatabase = "DROP TABLE IF EXISTS "+ TABLE_NAME;

        Log.d(TAG, "deleteBuddyDatabase: deleting the TABLE : " + TABLE_NAME);

        db.execSQL(deleteDatabase);
        onCreate(db); // just call it again

        // the table is recreated without any data
    }





    public boolean addNewBuddy(BuddyClass buddyToAdd) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(PID,buddyToAdd.PID());
        contentValues.put(NAME,buddyToAdd.Name());
        contentValues.put(INFO,buddyToAdd.Info());
        contentValues.put(ICONPATH,buddyToAdd.IconPath());
        contentValues.put(COLOUR,buddyToAdd.Colour());

        // This changes the caller's object as well, so after the call the buddy reports
        // InPlayerList true and its row is stored with inplayerlist 1.
        buddyToAdd.setInPlayerList(true); // a newly created buddy is made active in the player list
        if (buddyToAdd.InPlayerList()) {
            contentValues.put(INPLAYERLIST,1);
        } else {
            contentValues.put(INPLAYERLIST,0);
        }

        if (buddyToAdd.ThisIsMe()) {
            contentValues.put(THIS_IS_ME,1);
        } else {
            contentValues.put(THIS_IS_ME,0);
        }

        if (buddyToAdd.AFavourite()) {
            contentValues.put(FAVOURITE,1);
        } else {
            contentValues.put(FAVOURITE,0);
        }

        contentValues.put(BGG_ID,buddyToAdd.BGG_ID());
        contentValues.put(BGG_COLOUR,buddyToAdd.BGG_Colour());

        Log.d(TAG, "addData: Adding " + buddyToAdd.Name() + " to " + TABLE_NAME);

        // insert returns -1 on failure, and the value stays -1 if it throws, so both cases end in
        // the false branch below.
        long result = -1;

        try {
            result = db.insert(TABLE_NAME,null,contentValues);
        } catch (Exception e) {
            Log.e(TAG, "addNewBuddy: ERROR " + e.getMessage() );

            e.printStackTrace();
        }

        if (result == -1) {
            Log.e(TAG," ERROR inserting " + buddyToAdd.Name() + " into database");
            return false;
        } else {
            Log.d(TAG," (success) ");
            return true;
        }
    } // end add data







    /**
     * Rewrites every column, pid included, of the rows whose pid matches. True means nothing
     * threw, not that a row changed: the row count from update is not checked, so an unknown pid
     * still returns true.
     */
    public boolean updateBuddy(BuddyClass buddyToUpdate) {

        try {
            ContentValues updateContent = new ContentValues();

            updateContent.put(PID,buddyToUpdate.PID());
            updateContent.put(NAME,buddyToUpdate.Name());
            updateContent.put(INFO,buddyToUpdate.Info());
            updateContent.put(ICONPATH,buddyToUpdate.IconPath());
            updateContent.put(COLOUR,buddyToUpdate.Colour());

            if (buddyToUpdate.InPlayerList()) {
                updateContent.put(INPLAYERLIST,1);
            } else {
                updateContent.put(INPLAYERLIST,0);
            }

            if (buddyToUpdate.ThisIsMe()) {
                updateContent.put(THIS_IS_ME,1);
            } else {
                updateContent.put(THIS_IS_ME,0);
            }

            if (buddyToUpdate.AFavourite()) {
                updateContent.put(FAVOURITE,1);
            } else {
                updateContent.put(FAVOURITE,0);
            }

            updateContent.put(BGG_ID,buddyToUpdate.BGG_ID());
            updateContent.put(BGG_COLOUR,buddyToUpdate.BGG_Colour());

            try {

                getWritableDatabase().update(TABLE_NAME,updateContent,PID + " = ?",new String[]{String.valueOf(buddyToUpdate.PID())});

            } catch  (Exception e) {

                Log.e(TAG, "updateBuddy: ERROR " + e.getMessage() );
                e.printStackTrace();
                return false;
            }



            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"updateBuddy (database) : error  " + e.getMessage());
            return false;
        }


    } // end update buddy


    /**
     * One UPDATE turns inplayerlist from 1 to 0 on every row; the column's INTEGER affinity stores
     * the string "0" as the integer 0 that getInt reads back.
     */
    public void clearPlaylistFlags(Context context) {
        // sets All buddy INPLAYLIST to FALSE

        String infoMessage = "";

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues updateContent = new ContentValues();
            updateContent.put(INPLAYERLIST,"0");

            db.update(TABLE_NAME,updateContent,INPLAYERLIST + " = '1'",null);



        } catch (Exception e) {
            infoMessage = e.getMessage();
            Log.e(TAG,"clearPlaylistFlags: " + infoMessage);
            // Errors reach the user only as a Toasty message, because the method returns nothing.
            Toasty.Toasty(context,infoMessage,1,24);
        }

    } // end clear playlist flags


    /**
     * Writes only the inplayerlist column for the buddy's pid, leaving the other columns as
     * stored, unlike updateBuddy.
     */
    public void updateBuddyPlaylistStatus(BuddyClass buddyToUpdate, Context context) {

        String infoMessage = "";

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues updateContent = new ContentValues();

            if (buddyToUpdate.InPlayerList()) {
                updateContent.put(INPLAYERLIST,"1");
            } else {
                updateContent.put(INPLAYERLIST,"0");
            }

            db.update(TABLE_NAME,updateContent,PID + " = ?",new String[]{String.valueOf(buddyToUpdate.PID())});



        } catch (Exception e) {
            infoMessage = "Error updating buddy " + buddyToUpdate.PID() + "\n" + e.getMessage();
            Log.e(TAG,"updateBuddyPlaylistStatus: " + infoMessage);
            Toasty.Toasty(context,infoMessage,1,24);
        }

    } // end updateBuddyPlaylist












    /**
     * Opens the database writable because checkDataBaseVersion may alter the table first. Returns
     * null if the query throws; otherwise the caller owns the cursor and must close it.
     */
    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor curz = null;

        checkDataBaseVersion(db);

        Log.d(TAG,"getAllData: from buddy table.  version " + db.getVersion());
        try {
            curz = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            Log.d(TAG, "getAllData: CURSOR LOADED");
        } catch (Exception e) {
            Log.e(TAG, "getAllData: ERROR loading cursor: " + e.getMessage() );
        }
        return curz;
    }


    /**
     * Returns a cursor with only the pid column and skips the version check; the caller must close
     * it.
     */
    public Cursor getAllBuddyPIDsCursor() {

        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT " + PID + " FROM " + TABLE_NAME, null);

    } // end get All Buddy PIDs


    /**
     * An empty table gives an empty list, because moveToFirst fails and isAfterLast is then true.
     * If a column is missing, getColumnIndex returns -1 and the read throws; the catch logs it and
     * the buddies read before that point are still returned.
     */
    public ArrayList<BuddyClass> getAllBuddys() {

        ArrayList<BuddyClass> returnBuddys = new ArrayList<>();
        Cursor buddyCursor = getAllData();
        BuddyClass nextBuddy;

        try {
            buddyCursor.moveToFirst();

            while (!buddyCursor.isAfterLast()) {

                nextBuddy = new BuddyClass();

                nextBuddy.setPID(buddyCursor.getString(buddyCursor.getColumnIndex(PID)));
                nextBuddy.setName(buddyCursor.getString(buddyCursor.getColumnIndex(NAME)));
                nextBuddy.setInfo(buddyCursor.getString(buddyCursor.getColumnIndex(INFO)));
                nextBuddy.setIconPath(buddyCursor.getString(buddyCursor.getColumnIndex(ICONPATH)));
                nextBuddy.setColour(buddyCursor.getInt(buddyCursor.getColumnIndex(COLOUR)));

                // Only a stored 1 counts as true; 0 or any other value gives false.
                if (buddyCursor.getInt(buddyCursor.getColumnIndex(INPLAYERLIST)) == 1) {
                    nextBuddy.setInPlayerList(true);
                } else {
                    nextBuddy.setInPlayerList(false);
                }

                if (buddyCursor.getInt(buddyCursor.getColumnIndex(THIS_IS_ME)) == 1) {
                    nextBuddy.setThisIsMe(true);
                } else {
                    nextBuddy.setThisIsMe(false);
                }

                if (buddyCursor.getInt(buddyCursor.getColumnIndex(FAVOURITE)) == 1) {
                    nextBuddy.setFavourite(true);
                } else {
                    nextBuddy.setFavourite(false);
                }

                nextBuddy.setBGG_ID(buddyCursor.getString(buddyCursor.getColumnIndex(BGG_ID)));
                nextBuddy.setBGG_Colour((buddyCursor.getString(buddyCursor.getColumnIndex(BGG_COLOUR))));

                returnBuddys.add(nextBuddy);

                buddyCursor.moveToNext();
            } // end while

        } catch (Exception e) {
            // this happens if a column could not be found, e.g. after a database structure change
            Log.e(TAG,"getAllBuddys: ERROR (maybe database structure change ?) > " + e.getMessage());
        }

        buddyCursor.close();
        return returnBuddys;

    } // end getAllBuddys



    /**
     * getBuddy never returns null, so for an unknown pid the answer comes from the placeholder
     * buddy's ThisIsMe default in BuddyClass.
     */
    public boolean BuddyIsMe(String buddyPID) {
        boolean imMe = false;

        BuddyClass buddy = getBuddy(buddyPID);

        if (buddy.ThisIsMe()) {imMe = true;}

        return  imMe;
    }




    /**
     * Always returns an object. A pid with no row gives a placeholder named "(missing buddy)" with
     * pid "XXXX"; if the query throws, the result is whatever was set before the error. pid is not
     * selected, so it is copied from the argument.
     */
    public BuddyClass getBuddy(String buddyPID) {

        BuddyClass returnBuddy = new BuddyClass();
        Cursor info = null;

        try {
            info = getWritableDatabase().rawQuery("SELECT " +
                            " " + NAME + "," +
                            " " + INFO + "," +
                            " " + ICONPATH + "," +
                            " " + COLOUR + "," +
                            " " + INPLAYERLIST + "," +
                            " " + THIS_IS_ME + "," +
                            " " + FAVOURITE + "," +
                            " " + BGG_ID + "," +
                            " " + BGG_COLOUR + "" +
                            " FROM " +  TABLE_NAME +
                            " WHERE " + PID + " = ?",new String[]{String.valueOf(buddyPID)} );

            if (info.getCount() == 0) {

                returnBuddy.setName("(missing buddy)");
                returnBuddy.setPID("XXXX");
                Log.e(TAG, "getBuddy: DID NOT FIND A BUDDY WITH PID " + buddyPID);

            } else {

                info.moveToFirst();

                returnBuddy.setPID(buddyPID);
                returnBuddy.setName(info.getString(info.getColumnIndex(NAME)));
                returnBuddy.setInfo(info.getString(info.getColumnIndex(INFO)));
                returnBuddy.setIconPath(info.getString(info.getColumnIndex(ICONPATH)));
                returnBuddy.setColour(info.getInt(info.getColumnIndex(COLOUR)));

                if (info.getInt(info.getColumnIndex(INPLAYERLIST)) == 1) {
                    returnBuddy.setInPlayerList(true);
                } else {
                    returnBuddy.setInPlayerList(false);
                }

                if (info.getInt(info.getColumnIndex(THIS_IS_ME)) == 1) {
                    returnBuddy.setThisIsMe(true);
                } else {
                    returnBuddy.setThisIsMe(false);
                }

                if (info.getInt(info.getColumnIndex(FAVOURITE)) == 1) {
                    returnBuddy.setFavourite(true);
                } else {
                    returnBuddy.setFavourite(false);
                }

                returnBuddy.setBGG_ID(info.getString(info.getColumnIndex(BGG_ID)));
                returnBuddy.setBGG_Colour((info.getString(info.getColumnIndex(BGG_COLOUR))));

            }

        } catch (Exception e) {
            Log.e(TAG,"getBuddy: ERROR getting buddy: " + e.getMessage() );
        }

        // The cursor is closed on both the found and the error paths; it is null only when
        // rawQuery itself threw.
        if (info != null) {
            info.close();
        }



        return returnBuddy;

    } // end getBuddy





    /**
     * Deletes every row with the given pid and returns true even if none matched; only
     * SQLException is caught, so other exceptions reach the caller.
     */
    public boolean deleteBuddy(String buddyPID) {

        boolean result = true;

        try {

            SQLiteDatabase db = getWritableDatabase();

            String query = "DELETE FROM " + TABLE_NAME + " " + "WHERE " + PID + " = ?";

            Log.d(TAG,"Deleting PID " + buddyPID + " from database.");
            Log.d(TAG,"delete Buddy: query: " + query);

            // The pid is bound to the ? placeholder instead of being joined into the SQL text.
            db.execSQL(query, new Object[]{String.valueOf(buddyPID)});

        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e(TAG,"deleteBuddy: error " + e.getMessage() );
        }



        return result;
    } // end delete buddy






} // end BuddyDatabase
