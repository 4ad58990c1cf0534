/*
 * Stores GameTemplate objects in a local SQLite table as Gson JSON text, one row per insert, with
 * the template id also kept in its own column for lookups. Every write serializes the whole object
 * through ConvertTemplatetoJSONstring, and every read parses the stored JSON back into a
 * GameTemplate. Inserts do not check for an existing id, while update and delete act on every row
 * that has the id.
 */
package ca.telronix.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ca.telronix.Custom_Classes.GameTemplate;

import com.google.gson.Gson;

import java.util.ArrayList;

public class TemplateDatabase extends SQLiteOpenHelper {
    private static final String TAG = "BGB-TEMPLATE_database";
    private static final int mVersion = 1;
    private static final String TABLE_NAME = "templates_table";
    private static final String TEMPLATE_ID = "tid";
    private static final String TEMPLATE_OBJECT = "tempalteobject";


    public TemplateDatabase(Context context) {
        // The table name doubles as the database file name.
        super(context, TABLE_NAME, null, mVersion);

    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TEMPLATE_ID + " TEXT," +
                TEMPLATE_OBJECT + " TEXT)";


        db.execSQL(createTable);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, and every stored template with it, then recreates it empty.
        String createDropIfTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(createDropIfTable);
        onCreate(db);
    }


    /**
     * add a game to the Templates list
     *
     * @param gt
     */
    public boolean addNewTemplate(GameTemplate gt) {

        boolean result = true;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(TEMPLATE_ID, gt.TemplateID());
        // The whole template is stored as one JSON string. Its id is copied to a separate column
        // so rows can be found without parsing JSON.
        values.put(TEMPLATE_OBJECT, ConvertTemplatetoJSONstring(gt));

        // gt.Game() must not be null here, since its name is read for the log line.
        Log.d(TAG, "addNewTempalte: Adding template for  " +gt.Game().Name() + " to templates_table");


        long rowId = db.insert(TABLE_NAME, null, values);
        if (rowId == -1) {
            Log.e(TAG, " ERROR inserting into database");
            result = false;
        } else {
            Log.d(TAG, " (success) ");
            result = true;
        }
        return result;
    }


    private String ConvertTemplatetoJSONstring(GameTemplate gt) {

        String str = new Gson().toJson(gt);
        Log.d(TAG, "TEMPLATE DB > convert to JSON : " + str);
        return str;
    }


    public void updateTEMPALTE(GameTemplate uTemplate) {

        ContentValues values = new ContentValues();
        values.put(TEMPLATE_OBJECT, ConvertTemplatetoJSONstring(uTemplate));

        SQLiteDatabase db = this.getWritableDatabase();
        // Only the JSON column is rewritten. Every row whose tid equals the template's id gets the
        // new JSON, and if none match, nothing changes.
        db.update(TABLE_NAME, values, TEMPLATE_ID + " = ?", new String[]{String.valueOf(uTemplate.TemplateID())});


    }

    public Cursor getAllData() {

        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
    }

    public ArrayList<GameTemplate> getAllGameTemplates() {

        ArrayList<GameTemplate> allGTemplates = new ArrayList<>();
        // Each row's JSON is parsed separately, in the order the query returns the rows, and an
        // empty table gives an empty list.
        Cursor c = getAllData();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            GameTemplate gt = new GameTemplate();
            gt = new Gson().fromJson(c.getString(c.getColumnIndex(TEMPLATE_OBJECT)), GameTemplate.class);
            allGTemplates.add(gt);
            c.moveToNext();
        }


        c.close();
        return allGTemplates;
    }


    public GameTemplate getGameTemplate(String templID) {
        GameTemplate gt = new GameTemplate();
        SQLiteDatabase db = this.getWritableDatabase();
        // Expects a row with this id to exist. If several rows have it, the first one the query
        // returns is used.
        Cursor c = db.rawQuery("SELECT  " + TEMPLATE_OBJECT + " FROM " + TABLE_NAME + " WHERE " + TEMPLATE_ID + " = ?", new String[]{String.valueOf(templID)});
        c.moveToFirst();

        gt = new Gson().fromJson(c.getString(c.getColumnIndex(TEMPLATE_OBJECT)), GameTemplate.class);
        c.close();
        return gt;


    }


    public void deleteGameTemplate(String templateID){
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "DELETE FROM " + TABLE_NAME + " WHERE "+TEMPLATE_ID+" = ?";
        Log.d(TAG, "Deleting game Template  " + templateID + " from database.");
        Log.d(TAG, "delete Template: query: " + query);
        // Removes every row with this id.
        db.execSQL(query, new Object[]{String.valueOf(templateID)});


    }
}
