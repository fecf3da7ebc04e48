/*
 * Keeps a local SQLite copy of the station list for keyword search and refreshes it from the
 * network. The constructor opens the database and builds a NetMediaListSearch with this object as
 * its receiver. onDataReceived passes a StationShortDTO array received with HTTP 200 to
 * addOrUpdateStations, which writes on a background thread, and forwards only the status to the
 * listener. getStations reads from the same database handle.
 */
package main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import data.StationShortDTO;

import network.NetMediaListSearch;
import network.NetworkReceiver;

import java.net.HttpURLConnection;

public class MediaList implements NetworkReceiver {
	private String TAG = getClass().getSimpleName();
	private SQLiteDatabase database;
	private MediaSQLiteHelper dbHelper;
	private NetworkReceiver mListener;

	public MediaList(Context context,NetworkReceiver listener){
		// If the first getWritableDatabase call throws, the helper is closed and rebuilt for one
		// retry; an exception from the second attempt reaches the caller.
		dbHelper = new MediaSQLiteHelper(context);
		try{
			database = dbHelper.getWritableDatabase();
		}catch(Exception e){
			dbHelper.close();
			dbHelper = new MediaSQLiteHelper(context);
			database = dbHelper.getWritableDatabase();
		}
		// Assigned before the search object is built, so a result delivered to onDataReceived can
		// already be forwarded.
		mListener=listener;
		//find stations
		new NetMediaListSearch(this);
		//print database
		if(Data.DEBUG)printDatabase();
	}
	
	
	//INSERT OR UPDATE STATIONS IN DB
	public void addOrUpdateStations(final StationShortDTO[] mediaStations){
		//START A NEW THREAD
		Thread addStationsThread = new Thread( () -> {
			// Each station is upserted by id: stationExist picks update for an existing row and
			// insert otherwise, e.g. id 7 already stored updates the row whose _id is 7.
			for(StationShortDTO station : mediaStations){
				ContentValues values = new ContentValues();
				values.put(MediaSQLiteHelper.COLUMN_STATIONID, station.id);
				values.put(MediaSQLiteHelper.COLUMN_NAME, station.name);
				// Stored keywords go through Utils.upperCaseGreekVowel, the same transform
				// getStations applies to the search text, so the LIKE compares values in the same
				// form.
				values.put(MediaSQLiteHelper.COLUMN_KEYWORDS, Utils.upperCaseGreekVowel(station.keywords));
				if(stationExist(station.id))database.update(MediaSQLiteHelper.TABLE_MEDIALIST, values, MediaSQLiteHelper.COLUMN_STATIONID + "=?",new String[]{Integer.toString(station.id)});
				else{
					database.insert(MediaSQLiteHelper.TABLE_MEDIALIST, null, values);
				}
			}
		});
		// The method returns as soon as the thread starts, so the rows may not yet be visible to a
		// getStations call made right after.
		addStationsThread.start();
	}
	
	//REMOVE ALL STATIONS
	public void clearStations(){
		database.execSQL("DELETE FROM " +  MediaSQLiteHelper.TABLE_MEDIALIST);
	}
	/**
     * Check if station in database
     * @param id
     * @return true if found
     */
    private boolean stationExist(int id){
    	if(id < 0) return false;
    	Cursor cursor = database.rawQuery("SELECT " +  MediaSQLiteHelper.COLUMN_STATIONID + " FROM " + MediaSQLiteHelper.TABLE_MEDIALIST + " WHERE " + MediaSQLiteHelper.COLUMN_STATIONID + "=?",new String[]{Integer.toString(id)});
		int storedId = -1;
    	if(cursor.moveToFirst()){
    		 storedId = cursor.getInt(cursor.getColumnIndex(MediaSQLiteHelper.COLUMN_STATIONID)); 
    	}
    	cursor.close();
    	// E.g. id 5 with a stored row gives storedId 5 and true; with no row storedId stays -1 and
    	// the result is false.
    	if(id == storedId)return true;
	    return false;
    }

	/**
	 * get Cursor for Station
	 */
	public Cursor getStations(String keywords){
		Cursor cursor = null;
		// Empty keywords return null rather than an empty cursor, so callers must check for null.
		// Null keywords list every station.
		if(keywords != null && TextUtils.isEmpty(keywords))return cursor; //returns nothing for an empty query
		//get stations from database
		cursor = database.rawQuery("SELECT * FROM "+MediaSQLiteHelper.TABLE_MEDIALIST,null);
		
		// Empty strings were returned above, so this branch is taken for any non-null keywords and
		// the else branch only for null.
		if(keywords!=null && keywords.equalsIgnoreCase("")==false){
			try{
				Cursor all = cursor;
				// The keywords are normalized and wrapped as %term%, so a row matches when its
				// stored keywords contain the term anywhere; only the id, name and keywords
				// columns are returned.
				cursor = database.query(
						MediaSQLiteHelper.TABLE_MEDIALIST, 
						new String[] { MediaSQLiteHelper.COLUMN_STATIONID, MediaSQLiteHelper.COLUMN_NAME, MediaSQLiteHelper.COLUMN_KEYWORDS }, 
						MediaSQLiteHelper.COLUMN_KEYWORDS + " LIKE ?", new String[]{"%"+Utils.upperCaseGreekVowel(keywords)+"%"}, null, null, null);
				all.close(); // the full-table cursor is kept only as the fallback when the search fails
			}catch(Exception e){};
		}else{
			cursor.close();
			cursor = database.rawQuery("SELECT * FROM "+MediaSQLiteHelper.TABLE_MEDIALIST,null);
		}
		// The cursor comes back positioned on its first row, so a reader should take the current
		// row before calling moveToNext.
		if(cursor!=null)cursor.moveToFirst();
		return cursor;
	}
	
	//Database Controller
	public void close(){
		dbHelper.close();
	}
	
    public void printDatabase() {
    	Log.d(TAG,"========= MediaList =========");
    	Cursor c = database.rawQuery("SELECT * FROM "+MediaSQLiteHelper.TABLE_MEDIALIST,null);
		String dbString="";
		if(Data.DEBUG)Log.d(this.getClass().getSimpleName(),"PrintDatabase : "+c.getCount());
		while (c.moveToNext()) {
			dbString = c.getString(c.getColumnIndex(MediaSQLiteHelper.COLUMN_STATIONID)) + "\t| "
    				+ c.getString(c.getColumnIndex(MediaSQLiteHelper.COLUMN_NAME)) + "\t| "
    				+ c.getString(c.getColumnIndex(MediaSQLiteHelper.COLUMN_KEYWORDS)) + "\t| "
    				;
    		Log.d(this.getClass().getSimpleName(), dbString);
		}
		Log.d(TAG,"========= MediaList =========");
		c.close();
    };

    @Override
	public void onDataReceived(Object[] result, int status) {
		// Anything other than a StationShortDTO array with HTTP 200 is not stored; the listener is
		// still notified with a null result and the status, possibly before the background write
		// finishes.
		if(result instanceof StationShortDTO[] && status == HttpURLConnection.HTTP_OK)addOrUpdateStations((StationShortDTO[])result);
		if(mListener!=null)mListener.onDataReceived(null, status);
	}

	
	//Database table creator
 	public static class MediaSQLiteHelper extends SQLiteOpenHelper {

		  public static final String TABLE_MEDIALIST = "MEDIALIST";
		  public static final String COLUMN_STATIONID = "_id";
		  public static final String COLUMN_NAME = "NAME";
		  public static final String COLUMN_KEYWORDS = "KEYWORDS";
		  
		  private static final String DB_NAME = "mediaList.db";
	      private static final String DB_CREATE = 
			      "create table " 
		      + TABLE_MEDIALIST + "( " 
		      + COLUMN_STATIONID + " int not null, "
		      + COLUMN_NAME + " text, "
		      + COLUMN_KEYWORDS + " text,  PRIMARY KEY (" + COLUMN_STATIONID + ") );";
	      
		  public MediaSQLiteHelper(Context context) {
			  super(context, DB_NAME, null, 2);
		  }
	
		  @Override
		  public void onCreate(SQLiteDatabase db) {
			  db.execSQL(DB_CREATE);
		
		  }
	
		  @Override
		  public void onUpgrade(SQLiteDatabase db, int oldVersion,
		      int newVersion) {
			// Upgrading drops the table and recreates it empty, so the station list is rebuilt
			// only by later calls to addOrUpdateStations.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDIALIST);
			onCreate(db);
	
		  }
	
	} 
 	
}
