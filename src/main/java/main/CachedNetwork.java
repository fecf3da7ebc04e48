/*
 * Caches response text and its etag per url in a SQLite table, with an in-memory HashMap used
 * instead whenever the database could not be opened. The constructor fixes the mode once: a null
 * database sends every add, update, remove and lookup to urlToPairJsonEtag, otherwise to the
 * table. addOrUpdateResource tries an update and falls back to an insert, and getLocalHash and
 * getJson read the etag and text back, giving an empty string or null for unknown urls. Map
 * entries are not written anywhere, so in fallback mode the cache lasts only as long as this
 * object.
 */
package main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import java.util.HashMap;

/**
 * Class used to construct an SQLite database for Pairs :
 * ( url ,  <JSON , Etag> )
 */
public class CachedNetwork {

    private String TAG = getClass().getSimpleName();
    private SQLiteHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Fallback store, used only while database is null, mapping url to a Pair of (text, etag); a
     * key mapped to null counts as absent.
     */
    private HashMap<String, Pair<String, String>> urlToPairJsonEtag = new HashMap<>();


    public CachedNetwork(Context ctx ) {
        try {
            dbHelper = new SQLiteHelper(ctx);
            database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                dbHelper = null;
                database = null;
        }

        // The dump needs an open database, so it is skipped in fallback mode as well as in release
        // builds.
        if (Data.DEBUG && database != null) {
            Log.d(TAG, "========= CachedText =========");
            printDatabase();
        }
    }

    public void close() {
        if (dbHelper == null) {
            return;
        }
        dbHelper.close();
    }

    /**
     * Method used to add a resource to cache
     */
    public boolean addResource(String url , String etag , String text) {
        if (url == null) {
            return false;
        }
        boolean ret = false;
        if (database == null) {
            // A map put both adds and replaces, so unlike the table path a duplicate url still
            // returns true.
            urlToPairJsonEtag.put(url, new Pair<>(text, etag));
            return true;
        } else {
            ContentValues values = new ContentValues();
            values.put(SQLiteHelper.COLUMN_url, url);
            values.put(SQLiteHelper.COLUMN_etag, etag);
            values.put(SQLiteHelper.COLUMN_text, text);
            if (Data.DEBUG) {
                Log.d(TAG, "ADD : " + url + " | " + etag + " | " + text);
            }
            // insert returns -1 on failure, which includes a url that already has a row, because
            // url is the primary key.
            long insertId = database.insert(SQLiteHelper.TABLE_RESOURCES, null, values);
            if (insertId != -1) ret = true;
            return ret;
        }
    }
    /**
     * Method used to update ONLY existing resource
     */
    public boolean updateResource(String url , String etag , String text) {
        if (url == null) {
            return false;
        }
        boolean ret = false;
        if (database == null) {
            // The put cannot tell a new key from an existing one, so update always reports true
            // here and addOrUpdateResource never reaches addResource in fallback mode.
            urlToPairJsonEtag.put(url, new Pair<>(text, etag));
            return true;
        } else {
            ContentValues values = new ContentValues();
            values.put(SQLiteHelper.COLUMN_url, url);
            values.put(SQLiteHelper.COLUMN_etag, etag);
            values.put(SQLiteHelper.COLUMN_text, text);
            if (Data.DEBUG) {
                Log.d(TAG, "ADD : " + url + " | " + etag + " | " + text);
            }
            // update returns the affected-row count, so a url with no row gives false.
            long updatedRows = database.update(SQLiteHelper.TABLE_RESOURCES, values, SQLiteHelper.COLUMN_url + "=?", new String[]{url});
            if (updatedRows > 0) ret = true;
            return ret;
        }
    }
    /**
     * Method used to remove a previously added resource
     */
    public boolean removeResource(String url) {
        if (url == null) {
            return false;
        }
        boolean ret = false;
        if (database == null) {
            // The key is mapped to null rather than removed; getLocalHash and getJson treat a null
            // pair as no entry, so lookups see it as gone.
            urlToPairJsonEtag.put(url, null);
            return true;
        } else {
            // delete returns the number of removed rows, at most one per url; zero gives false.
            long deletedRows = database.delete(SQLiteHelper.TABLE_RESOURCES, SQLiteHelper.COLUMN_url + "=?", new String[]{url});
            if (deletedRows != 0) ret = true;
            return ret;
        }
    }
    /**
     * Method used to retrieve the Etag of a specific resource
     */
    public String getLocalHash(String url) {
        String retHash = null;
        // In fallback mode the stored etag is returned as is, including null, while the table path
        // turns a null etag into an empty string.
        if (database == null) {
            Pair<String, String> pair = urlToPairJsonEtag.get(url);
            if (pair == null) return "";
            return pair.second;
        } else {
            Cursor cursor = database.rawQuery("SELECT " + SQLiteHelper.COLUMN_etag + " FROM " + SQLiteHelper.TABLE_RESOURCES + " WHERE url=?", new String[]{url});
            if (cursor.moveToFirst()) {
                retHash = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_etag));
            }
            cursor.close();
        }
        // For example, a url never cached gives no cursor row, retHash stays null and "" is
        // returned, the value CachedData treats as not cached.
        if (retHash == null) return "";
        else return retHash;
    }
    /**
     * Method used to add or update a resource depending if already exists
     */
    public boolean addOrUpdateResource(String url , String etag , String text) {
        // Presence is decided by the stored row, so an entry with a null or empty etag is updated too.
        if (updateResource(url, etag, text)) return true;
        else return addResource(url, etag, text);
    }
    /**
     * Method used to retrieve the cached JSON text
     */
    public String getJson(String url) {
        String ret = null;
        // Returns null when the url has no entry in the active store; a stored null text also
        // comes back as null.
        if (database == null) {
            Pair<String, String> pair = urlToPairJsonEtag.get(url);
            if (pair != null) {
                ret = pair.first;
            }
        } else {
            Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelper.TABLE_RESOURCES + " WHERE " + SQLiteHelper.COLUMN_url + "=?", new String[]{url});
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_text));
            }
            cursor.close();
        }
        return ret;
    }
    /**
     * Method returns true if the SDCard is readily for Write
     */
    public boolean writeSDCard() {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)){
            return true;
        }
        return false;
    }
    /**
     * Method returns true if the SDCard is readily for Read
     */
    public boolean readSDCard() {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)){
            return true;
        }else if(Environment.MEDIA_MOUNTED_READ_ONLY.equalsIgnoreCase(state)){
            return true;
        }
        return false;
    }
    /**
     * Method used to clear application database
     */
    public void clearCachedNetwork() {
        // Only the table is emptied; in fallback mode the method returns early and the entries in
        // urlToPairJsonEtag stay.
        if (database == null) {
            return;
        }
        database.execSQL("DELETE FROM " + SQLiteHelper.TABLE_RESOURCES);
    }
    /**
     * Method used to print all data inside the database
     */
    public void printDatabase() {
        // Only the constructor calls this, after checking that database is non-null; only url and
        // etag are logged, never the text.
        Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelper.TABLE_RESOURCES, null);
        if (Data.DEBUG) Log.d(getClass().getSimpleName(), "PrintDatabase : " + cursor.getCount());
        while (cursor.moveToNext()) {
            Log.d(getClass().getSimpleName(),
                  cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_url))    + "\t| " +
                  cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_etag))   + "\t| ");
        }
        cursor.close();
    }

    /**
     * Helper that opens the resources database
     */
    public static class SQLiteHelper extends SQLiteOpenHelper {
        // Database Variables
        public static final String TABLE_RESOURCES = "resources";
        public static final String COLUMN_url = "url";
        public static final String COLUMN_etag = "etag";
        public static final String COLUMN_text = "text";
        /**
         * url is the non-null primary key, while etag and text may both be null.
         */
        private static final String DATABASE_CREATE = "create table " + TABLE_RESOURCES + "( " + COLUMN_url + " text not null, "
                + COLUMN_etag + " text, "
                + COLUMN_text + " text, "
                + " PRIMARY KEY (" + COLUMN_url + ") "
                + ");";
        // Variables
        private static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "cachedNetwork" + ".db";
        /**
         * Uses the same path prefix as the binary cache but a different file name, so the two
         * caches live in separate databases.
         */
        private static final String DATABASE_PATH = Data.sdCardAppPath + DATABASE_NAME;

        // Constructor
        public SQLiteHelper(Context context) {
            super(context, DATABASE_PATH, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase dataBase) {
            dataBase.execSQL(DATABASE_CREATE);
        }

        /**
         * With an empty upgrade, a higher DATABASE_VERSION would keep the existing table
         * unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion) {
        }
    }
}
