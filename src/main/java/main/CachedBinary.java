/*
 * Stores binary content in a SQLite table keyed by url, each row also holding the etag it came
 * with. The constructor opens the database once and keeps the handle in a field read by every
 * method; if opening fails twice the handle stays null and the add, update, remove and lookup
 * methods return false, an empty string or null. Writes go through addOrUpdateResource, which
 * tries an UPDATE and falls back to an INSERT, while getLocalHash and getResource read the etag
 * and bytes back.
 */
package main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

/**
 * Use to retrieve binary data
 */
public class CachedBinary {

    private String TAG = getClass().getSimpleName();
    private SQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public CachedBinary(Context ctx) {
        dbHelper = new SQLiteHelper(ctx);
        // The database is opened eagerly here so that every later call can use the database field
        // without opening it again.
        try { database = dbHelper.getWritableDatabase(); }
        catch (Exception e) {
            // Deleting the file drops every cached row but lets the retry build a fresh table
            // through onCreate; if the retry also throws, database stays null.
            ctx.deleteDatabase(SQLiteHelper.DATABASE_PATH);
            try { database = dbHelper.getWritableDatabase(); }
            catch (Exception e1) { }
        }
        // Any failure in the debug dump is swallowed so construction still completes.
        if (Data.DEBUG) {
            try {
                Log.d(TAG, "========= CachedBinary =========");
                printDatabase();
            } catch (Exception e) { }
        }
    }

    public void close() { dbHelper.close(); }

    /**
     * Method used to add a resource to cache
     */
    public boolean addResource(String url , String etag , byte[] binary) {
        // A null url or unopened database returns false before any ContentValues is built.
        if (url == null || database == null) return false;
        boolean ret = false;
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.COLUMN_url,     url);
        values.put(SQLiteHelper.COLUMN_etag,    etag);
        values.put(SQLiteHelper.COLUMN_binary,  binary);
        if (Data.DEBUG) {
            Log.d(TAG, "ADD : " + url + " | " + etag + " | " + binary.length);
        }
        // insert reports -1 on failure; because url is the primary key, adding a url that already
        // has a row fails this way and returns false instead of replacing it.
        long insertId = database.insert(SQLiteHelper.TABLE_RESOURCES, null, values);
        if (insertId != -1) ret = true;
        return ret;
    }
    /**
     * Method used to update ONLY existing resource
     */
    public boolean updateResource(String url , String etag , byte[] binary) {
        if (url == null || database == null) return false;
        boolean ret = false;
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.COLUMN_url,     url);
        values.put(SQLiteHelper.COLUMN_etag,    etag);
        values.put(SQLiteHelper.COLUMN_binary,  binary);
        if (Data.DEBUG) {
            Log.d(TAG, "ADD : " + url + " | " + etag + " | " + binary.length);
        }
        // update returns the affected-row count, so a url with no row gives false.
        long updatedRows = database.update( SQLiteHelper.TABLE_RESOURCES, values, SQLiteHelper.COLUMN_url + "=?", new String[]{url});
        if (updatedRows > 0) ret = true;
        return ret;
    }
    /**
     * Method used to remove a previously added resource
     */
    public boolean removeResource(String url) {
        if (url == null || database == null) return false;
        boolean ret = false;
        // delete returns the number of rows removed, at most one since url is the primary key, so
        // a url with no row gives false.
        long deletedRows = database.delete(SQLiteHelper.TABLE_RESOURCES, SQLiteHelper.COLUMN_url + "=?" , new String[] {url});
        if (deletedRows != 0) ret = true;
        return ret;
    }
    /**
     * Method used to retrieve the Etag of a specific resource
     */
    public String getLocalHash(String url) {
        // Unlike getResource, a null url or unopened database yields an empty string, so callers
        // can compare the result without a null check.
        if (url == null || database == null) return "";
        String retHash = null;
        try {
            Cursor cursor = database.rawQuery("SELECT " + SQLiteHelper.COLUMN_etag + " FROM " + SQLiteHelper.TABLE_RESOURCES + " WHERE url=?", new String[] { url });
            if (cursor.moveToFirst()) {
                retHash = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_etag));
            }
            cursor.close();
        } catch (Exception e) { }
        // An empty string stands for no row, a stored null etag, or any query exception; for
        // example, a url never added leaves moveToFirst false, retHash null, and "" returned.
        if (retHash == null) return "";
        else return retHash;
    }
    /**
     * Method used to add or update a resource depending if already exists
     */
    public boolean addOrUpdateResource(String url , String etag , byte[] binary) {
        // Presence is decided by the stored row, so a row with a null or empty etag is updated too.
        if (updateResource(url, etag, binary)) return true;
        else return addResource(url, etag, binary);
    }
    /**
     * Method used to retrieve the binary data
     */
    public byte[] getResource(String url) {
        // Returns the stored bytes or null when the url has no row; nothing here catches a query
        // error, so it reaches the caller.
        if (url == null || database == null) return null;
        byte[] ret = null;
        Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelper.TABLE_RESOURCES + " WHERE " + SQLiteHelper.COLUMN_url + "=?", new String[] { url });
        if (cursor.moveToFirst()) { ret = cursor.getBlob(cursor.getColumnIndex(SQLiteHelper.COLUMN_binary)); }
        cursor.close();
        return ret;
    }
    /**
     * Method returns true if the SDCard is readily for Write
     */
    public boolean writeSDCard() {
        String state = Environment.getExternalStorageState();
        // Only fully mounted external storage counts as writable; a read-only mount is rejected
        // here but accepted by readSDCard.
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
     * Method used to print all data inside the database
     */
    public void printDatabase() {
        // Only url and etag are logged for each row; the binary column is never read, which keeps
        // blobs out of the log output.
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
        public static final String TABLE_RESOURCES  = "resources";
        public static final String COLUMN_url       = "url";
        public static final String COLUMN_etag      = "etag";
        public static final String COLUMN_binary    = "binary";
        /**
         * url is the non-null primary key, etag may be null and binary is required; the key
         * constraint is what makes addResource fail on a duplicate url.
         */
        private static final String DATABASE_CREATE = "create table " + TABLE_RESOURCES
            + "( " + COLUMN_url + " text not null, "
            + COLUMN_etag + " text, "
            + COLUMN_binary + " blob not null, "
            + " PRIMARY KEY (" + COLUMN_url + ") "
            + ");";
// Variables
        private static final int DATABASE_VERSION   = 1;
        public static final String DATABASE_NAME    = "cachedResources" + ".db";
        /**
         * The constructor's deleteDatabase call uses this same combined value, so it removes the
         * same file the helper opens.
         */
        private static final String DATABASE_PATH   = Data.sdCardAppPath + DATABASE_NAME;
// Constructor
        public SQLiteHelper(Context context) { super(context, DATABASE_PATH, null, DATABASE_VERSION); }
// Methods
        @Override
        public void onCreate(SQLiteDatabase dataBase) {
            // Runs only when the file has no schema yet, including right after the constructor
            // deletes it.
            dataBase.execSQL(DATABASE_CREATE);
        }
        /**
         * With an empty upgrade, raising DATABASE_VERSION would leave the existing table
         * unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion) { }
    }
}
