/*
 * Keeps the user's custom streams in a SQLite table and mirrors them in an in-memory list loaded
 * once by the constructor. Each add or remove changes the table first and touches the list only if
 * the database change succeeded, so the two stay in step. Rows are keyed by stream URL, which is
 * also how list entries are matched on removal. The nested SQLiteHelper creates the table and
 * places the database file under Data.sdCardAppPath.
 */
package main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import data.CustomStreamDTO;

import java.util.ArrayList;

public class CustomStreams {

    /**
     * In-memory copy of the table, returned as-is by getCustomStreamList, so callers see later
     * adds and removes.
     */
    private ArrayList<CustomStreamDTO> customStreams;
    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;
    private String TAG = getClass().getSimpleName();

    public CustomStreams(Context context) {
        //---- Database
        dbHelper = new SQLiteHelper(context);
        // Creates the table on first use through SQLiteHelper.onCreate; the connection stays open
        // until close().
        database = dbHelper.getWritableDatabase(); // open the connection to obtain the database
        if (Data.DEBUG)
            printDatabase();

        customStreams = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM CUSTOM_STREAMS", null);
        while (cursor.moveToNext()) {

            // Columns are looked up by name, so their order in the table does not matter.
            CustomStreamDTO station = new CustomStreamDTO(cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_NAME)),
                    cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_URL)),
                    cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_TYPE)));
            customStreams.add(station);


        }
        cursor.close();

    }

    /**
     * Closes the helper and its database; no method here reopens it.
     */
    public void close() {
        dbHelper.close();// close the connection to the database
    }

    public boolean addStation(CustomStreamDTO item) {
        if (item == null) {
            return false;
        }

        // Only add the station if the station is NOT already added
        if (!isCustomStream(item)) {

            if (addCustomInDatabase(item) != -1) {
                customStreams.add(item);
                return true;
            }

        }
        return false;
    }

    private long addCustomInDatabase(CustomStreamDTO item) {
        // Create a ContentValues object
        ContentValues values = new ContentValues();

        // Set Collection Content
        values.put(SQLiteHelper.COLUMN_NAME, item.name);
        values.put(SQLiteHelper.COLUMN_URL, item.streamUrl);
        values.put(SQLiteHelper.COLUMN_TYPE, item.type);

        // Insert into the table
        try {
            // insertOrThrow raises on a constraint failure such as a duplicate URL; that is turned
            // into -1, the same value a plain insert reports on failure.
            return database.insertOrThrow(SQLiteHelper.TABLE_CUSTOM_STREAMS, null, values);
        } catch (Exception e) {
            if (Data.DEBUG)
                Log.d("EvtabexAPP", "Error in adding custom stream!!");
            e.printStackTrace();
            return -1;
        }
    }

    private boolean removeStationFromDB(CustomStreamDTO station) {
        if (station == null) {
            return false;
        }

        // Deletes the row by its URL key; returns true when a row was removed.
        return database.delete(SQLiteHelper.TABLE_CUSTOM_STREAMS, SQLiteHelper.COLUMN_URL + "=? ", new String[]{station.streamUrl}) != 0;
    }

    public boolean removeStation(CustomStreamDTO station) {
        if (station == null) {
            return false;
        }

        if (removeStationFromDB(station)) {

            // The list entry is matched by its URL key, as the row is, so a copy from a parcel
            // removes it too.
            for (CustomStreamDTO stream : customStreams) {
                // The break ends the loop right after removal, which avoids the
                // ConcurrentModificationException that continuing a for-each over the changed list
                // would cause.
                if (stream.streamUrl.equals(station.streamUrl)) { customStreams.remove(stream); break; }
            }
            return true;
        }
        return false;
    }

    public boolean isCustomStream(CustomStreamDTO item) {

        Cursor cursor = database.rawQuery("SELECT " + SQLiteHelper.COLUMN_NAME + " FROM " + SQLiteHelper.TABLE_CUSTOM_STREAMS + " WHERE " + SQLiteHelper.COLUMN_URL + "=?", new String[]{item.streamUrl});

        String storedName = "";
        if (cursor.moveToFirst()) {
            storedName = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_NAME));
        }
        cursor.close();
        // True only if a row with the item's URL exists and its stored name equals item.name
        // ignoring case; no row, or a different name, gives false.
        return !(storedName.equalsIgnoreCase("") || !storedName.equalsIgnoreCase(item.name));
    }

    public ArrayList<CustomStreamDTO> getCustomStreamList() {
        return customStreams;
    }

    public void printDatabase() {
        Log.d(TAG, "========= CustomStreams =========");

        // Rows are logged ordered by stream type; the constructor calls this only in debug builds.
        Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelper.TABLE_CUSTOM_STREAMS + " ORDER BY " + SQLiteHelper.COLUMN_TYPE, null);
        Log.d(getClass().getSimpleName(), "PrintDatabase : " + cursor.getCount());

        while (cursor.moveToNext()) {
            Log.d(getClass().getSimpleName(),
                    cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_NAME)) + "\t| " +
                            cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_URL)) + "\t| " +
                            cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_TYPE)));
        }
        Log.d(TAG, "========= CustomStreams =========");
        cursor.close();
    }

    public static class SQLiteHelper extends SQLiteOpenHelper {

        public static final String COLUMN_NAME = "NAME";
        public static final String COLUMN_URL = "URL";
        public static final String COLUMN_TYPE = "STREAM_TYPE";
        public static final String TABLE_CUSTOM_STREAMS = "CUSTOM_STREAMS";
        public static final String DATABASE_NAME = "customStreams.db";
        /**
         * URL is the primary key, so each stream URL can be stored only once.
         */
        private static final String DATABASE_CREATE = "create table "
                + TABLE_CUSTOM_STREAMS + "( "
                + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_URL + " TEXT NOT NULL, "
                + COLUMN_TYPE + " INTEGER NOT NULL, "
                + " PRIMARY KEY (" + COLUMN_URL + ") );";
        private static final int DATABASE_VERSION = 1;
        /**
         * Computed once when this class is loaded, so Data.sdCardAppPath must already be set by
         * Core.onCreate before the first SQLiteHelper is made.
         */
        private final static String DATABASE_PATH = Data.sdCardAppPath + DATABASE_NAME;

        //----------- CONSTRUCTOR ------------//
        public SQLiteHelper(Context context) {
            super(context, DATABASE_PATH, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
