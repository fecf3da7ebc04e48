/*
 * Stores the user's favorite stations in a SQLite database whose file path is built from
 * Data.sdCardAppPath. addStation rejects a null or already stored station, inserts the rest with
 * the next STATION_ORDER value and shows a toast for the outcome. getFavorites reads them back in
 * that order, and removeStation deletes by station id. All methods share the one writable database
 * opened in the constructor.
 */
package main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import data.StationShortDTO;

import gr.evtabex.android.R;

import java.util.ArrayList;

public class SavedFavorites{
	private String TAG = getClass().getSimpleName();
	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;
	
	public SavedFavorites(Context context){
		dbHelper = new SQLiteHelper(context);
		database = dbHelper.getWritableDatabase();
		if(Data.DEBUG)printDatabase();
	}
	
	//Database Controller
	public void close(){
		dbHelper.close();
	}
	
	// Database Controller. add_in_favorites
	public boolean addStation(Context context, StationShortDTO station){
		// A null station returns false with no toast.
		if(station==null)return false;
    	if(isFavorite(station.id)==false){
    		long insertid = addFavoriteInDatabase(station);
    		// A failed insert, -1 from addFavoriteInDatabase, shows the same already-in-favorites
    		// toast as a duplicate.
    		if(insertid!=-1){
    			Toast.makeText(context, R.string.added_in_favorites, Toast.LENGTH_SHORT).show();
    			return true;
    		}else{
    			Toast.makeText(context, R.string.exists_in_favorites, Toast.LENGTH_SHORT).show();
    			return false;
    		}
    	}else{
    		Toast.makeText(context, R.string.exists_in_favorites, Toast.LENGTH_SHORT).show();
    		return false;
    	}
	}
	
    private long addFavoriteInDatabase(StationShortDTO station) {
    	// An aggregate without GROUP BY returns one row, so the new order is MAX plus one, e.g.
    	// stored orders 0 to 3 give 4; on an empty table the maximum is NULL.
    	Cursor cursor = database.rawQuery("SELECT MAX(" +  SavedFavorites.SQLiteHelper.COLUMN_ORDER+") FROM "+SavedFavorites.SQLiteHelper.TABLE_FAVORITES,null);
    	int order = cursor.moveToFirst()? cursor.getInt(0)+1 : 0;
    	cursor.close();
    	ContentValues values = new ContentValues();
    	values.put(SQLiteHelper.COLUMN_STATIONID, station.id);
    	values.put(SQLiteHelper.COLUMN_NAME, station.name);
    	// Logos are stored at the Core small and big sizes, which getFavorites passes back to the
    	// StationShortDTO constructor.
    	values.put(SQLiteHelper.COLUMN_LOGO, station.getLogoSize(Core.ImageSizeSMALL));
    	values.put(SQLiteHelper.COLUMN_BIG_LOGO, station.getLogoSize(Core.ImageSizeBIG));
    	values.put(SQLiteHelper.COLUMN_BITRATE, station.bitrate);
    	values.put(SQLiteHelper.COLUMN_UNDERTEXT, station.getExtraLine());
    	values.put(SQLiteHelper.COLUMN_ORDER, order);
    	long insertid=-1;
    	try{
    		// insertOrThrow throws on a constraint failure such as a repeated ID; the exception is
    		// logged and -1 is returned instead.
    		insertid = database.insertOrThrow(SQLiteHelper.TABLE_FAVORITES, null, values);
    	}catch (Exception e) {
    		if(Data.DEBUG)Log.d("EvtabexAPP","Error in adding favorite!!");
    		e.printStackTrace();
		}
		return insertid;
    }
    
    public boolean removeStation(StationShortDTO station){
    	if(station==null) return false;
		// Order values of the remaining rows are not renumbered, so gaps can appear; later adds
		// still take the maximum plus one.
		int deletedRecordsCount = database.delete( SQLiteHelper.TABLE_FAVORITES, SQLiteHelper.COLUMN_STATIONID + "=?", new String[]{String.valueOf(station.id)});
		return deletedRecordsCount > 0;
    }

    /**
     * Calling with a null id throws NullPointerException from id.toString().
     */
    public boolean isFavorite(Integer id){
	    Cursor cursor = database.rawQuery("SELECT " +  SQLiteHelper.COLUMN_STATIONID + " FROM " + SQLiteHelper.TABLE_FAVORITES+ " WHERE " + SQLiteHelper.COLUMN_STATIONID + "=?",new String[]{id.toString()});
		int storedId = -1;
    	if(cursor.moveToFirst())storedId = cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_STATIONID));
    	cursor.close();
    	// storedId stays -1 when no row matches, so the comparison fails.
    	if(id == storedId)return true;
	    return false;
    }
    
    /**
     * Get all Favorites
     * @return List of favorites.
     */
	public ArrayList<StationShortDTO> getFavorites() {
		ArrayList<StationShortDTO> favorites = new ArrayList<StationShortDTO>();
		// Ordered by STATION_ORDER, so the list follows the order in which favorites were added.
		Cursor cursor = database.rawQuery("SELECT * FROM "+ SQLiteHelper.TABLE_FAVORITES+" ORDER BY "+SQLiteHelper.COLUMN_ORDER,null);
		while (cursor.moveToNext()){
			// Column reads follow the constructor's argument order: id, name, logo, big logo,
			// bitrate, undertext.
			StationShortDTO station = new StationShortDTO(
					cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_STATIONID)), 
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_NAME)), 
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_LOGO)), 
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_BIG_LOGO)), 
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_BITRATE)), 
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_UNDERTEXT)));
			favorites.add(station);
		}
		cursor.close();
		return favorites;
	}
	
    /**
     * Logs each row prefixed with its order in brackets; the constructor calls it only when
     * Data.DEBUG is set.
     */
    public void printDatabase() {
    	Log.d(TAG,"========= SavedFavorites =========");
    	String orderBy = SQLiteHelper.COLUMN_ORDER;
    	Cursor c = database.rawQuery("SELECT * FROM "+ SQLiteHelper.TABLE_FAVORITES +" ORDER BY "+orderBy,null);
		String dbString = "";
		if(Data.DEBUG)Log.d(this.getClass().getSimpleName(),"PrintDatabase : "+c.getCount());
		while (c.moveToNext()) {
			dbString = "["+c.getString(c.getColumnIndex(SQLiteHelper.COLUMN_ORDER))+"]\t "+ 
    				c.getString(c.getColumnIndex(SQLiteHelper.COLUMN_STATIONID)) + "\t| "
    				+ c.getString(c.getColumnIndex(SQLiteHelper.COLUMN_NAME)) + "\t| "
    				+ c.getString(c.getColumnIndex(SQLiteHelper.COLUMN_LOGO)) + "\t| "
    				+ c.getString(c.getColumnIndex(SQLiteHelper.COLUMN_BIG_LOGO)) + "\t| "
    				+ c.getString(c.getColumnIndex(SQLiteHelper.COLUMN_BITRATE)) + "\t| "
    				+ c.getString(c.getColumnIndex(SQLiteHelper.COLUMN_UNDERTEXT)) + "\t| "
    				;
    		Log.d(this.getClass().getSimpleName(), dbString);
		}
		Log.d(TAG,"========= SavedFavorites =========");
		c.close();
    };
	
	
	public static class SQLiteHelper extends SQLiteOpenHelper {

		  public static final String TABLE_FAVORITES = "FAVORITES";
		  public static final String COLUMN_STATIONID = "ID";
		  public static final String COLUMN_NAME = "NAME";
		  public static final String COLUMN_LOGO = "LOGO";
		  public static final String COLUMN_BIG_LOGO="BIG_LOGO";
		  public static final String COLUMN_BITRATE = "BITRATE";
		  public static final String COLUMN_UNDERTEXT = "UNDERTEXT";
		  /**
		   * Holds each favorite's position, set by addFavoriteInDatabase and used for sorting.
		   */
		  public static final String COLUMN_ORDER="STATION_ORDER";
		  
		  public static final String DATABASE_NAME = "favorites.db";
		  private static final int DATABASE_VERSION = 1;
		
	      /**
	       * ID is the primary key, so a station can be stored only once; the order column must be
	       * set on every insert.
	       */
	      private static final String DATABASE_CREATE = 
		      "create table " 
		      + TABLE_FAVORITES + "( " 
		      + COLUMN_STATIONID + " int not null, "
		      + COLUMN_NAME + " text, "
		      + COLUMN_LOGO + " text, "
		      + COLUMN_BIG_LOGO + " text, "
		      + COLUMN_BITRATE + " text, "
		      + COLUMN_UNDERTEXT + " text, "
		      + COLUMN_ORDER + " INTEGER NOT NULL"+ ", "
		      + " PRIMARY KEY (" + COLUMN_STATIONID + ") );";
	      
		  /**
		   * Built once when the class loads, so Data.sdCardAppPath must hold its final value
		   * before SQLiteHelper is first used.
		   */
		  private static final String DATABASE_PATH = Data.sdCardAppPath + DATABASE_NAME;
		
		  public SQLiteHelper(Context context) {
			  super(context, DATABASE_PATH, null, DATABASE_VERSION);
		  }
	
		  @Override
		  public void onCreate(SQLiteDatabase db) {
			  db.execSQL(DATABASE_CREATE);
	
		  }
	
		  /**
		   * Empty, so raising DATABASE_VERSION leaves the existing table and rows unchanged.
		   */
		  @Override
		  public void onUpgrade(SQLiteDatabase db, int oldVersion,
		      int newVersion) {
		  }
		  
	} 		
	
}
