/*
 * Keeps a history of stations in a local SQLite table, newest first. The constructor opens the
 * database at once through the nested helper, and addStation, clear and getHistory share that one
 * writable handle until close. A station appears at most once because its id is the primary key.
 * addStation deletes any old row and reinserts it one above the current highest order, and
 * getHistory reads rows back by that order, highest first, into StationShortDTO objects.
 */
package main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import data.StationShortDTO;

import java.util.ArrayList;

public class StoreHistory
{
	private String TAG = getClass().getSimpleName();
	
	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;

	/**
	 * Opens the database here, creating the table on first run, so the other methods can use the
	 * handle without checking it.
	 */
	public StoreHistory(Context context)
	{
		dbHelper = new SQLiteHelper(context);
		database = dbHelper.getWritableDatabase();

		if (Data.DEBUG) printDatabase();
	}

	/**
	 * Closes the helper and with it the handle that every other method uses, so call this only
	 * when the instance is no longer needed.
	 */
	public void close()
	{
		dbHelper.close();
	}

	public void addStation(StationShortDTO _station)
	{
		if (_station == null) return;

		// Remove StationDTO if exists
		database.delete(SQLiteHelper.TABLE_HISTORY, SQLiteHelper.COLUMN_STATIONID + "=?", new String[] { Integer.toString(_station.id) });

		int newOrder = 0; // NEW Order station index
		// Order values only grow: with rows at orders 1, 2 and 3 the new row gets 4, so getHistory
		// lists it first even if the station was stored at order 1 before.
		Cursor cursor = database.rawQuery("SELECT MAX(" + SQLiteHelper.COLUMN_ORDER + ") FROM " + SQLiteHelper.TABLE_HISTORY, null);

		if (cursor.moveToFirst())
		{
			newOrder = cursor.getInt(0) + 1;
		}
		cursor.close();

		ContentValues values = new ContentValues();

		values.put(SQLiteHelper.COLUMN_STATIONID, _station.id);
		values.put(SQLiteHelper.COLUMN_NAME, _station.name);
		values.put(SQLiteHelper.COLUMN_LOGO, _station.getLogoSize(Core.ImageSizeSMALL));
		values.put(SQLiteHelper.COLUMN_BIG_LOGO, _station.getLogoSize(Core.ImageSizeBIG));
		values.put(SQLiteHelper.COLUMN_BITRATE, _station.bitrate);
		values.put(SQLiteHelper.COLUMN_UNDERTEXT, _station.getExtraLine());

		// Order
		values.put(SQLiteHelper.COLUMN_ORDER, newOrder);

		// Add Station to DB
		try
		{
			// The delete above keeps this insert from breaking the primary key on ID; any failure
			// here is only logged, so the station just stays out of the history.
			database.insertOrThrow(SQLiteHelper.TABLE_HISTORY, null, values);
		}
		catch (Exception e)
		{
			if (Data.DEBUG) Log.d("EvtabexAPP", "Error in adding storedHistory!!");
			e.printStackTrace();
		}
	}

	public void clear()
	{
		database.delete(SQLiteHelper.TABLE_HISTORY, null, null);
	}

	public StationShortDTO[] getHistory()
	{
		ArrayList<StationShortDTO> listStationShort = new ArrayList<StationShortDTO>();

		// Highest order first means the most recently added station comes first; an empty table
		// gives an empty array, not null.
		Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelper.TABLE_HISTORY + " ORDER BY " + SQLiteHelper.COLUMN_ORDER + " DESC", null);

		while (cursor.moveToNext())
		{
			// Columns are looked up by name, and the values must follow the constructor's order:
			// id, name, small logo, big logo, bitrate, extra line.
			listStationShort.add(new StationShortDTO(
					cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_STATIONID)),
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_NAME)),
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_LOGO)),
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_BIG_LOGO)),
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_BITRATE)),
					cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_UNDERTEXT))
			));
		}

		cursor.close();

		StationShortDTO[] stations = new StationShortDTO[listStationShort.size()];
		stations = listStationShort.toArray(stations);

		return stations;
	}

	/**
	 * Logs every row in ascending order for debugging; the constructor calls it when Data.DEBUG is
	 * set.
	 */
	public void printDatabase()
	{
		Log.d(TAG, "========= StoreHistory =========");

		String query = "SELECT * FROM " + SQLiteHelper.TABLE_HISTORY + " ORDER BY STATION_ORDER";

		Cursor cursor = database.rawQuery(query, null);

		if (Data.DEBUG) Log.d(this.getClass().getSimpleName(), "PrintDatabase : " + cursor.getCount());

		while (cursor.moveToNext())
		{
			String result = "[" + cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_ORDER)) + "]\t ";

			result += cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_STATIONID)) + "\t| "; // 0
			result += cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_NAME)) + "\t| "; // 1
			result += cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_LOGO)) + "\t| "; // 2
			result += cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_BIG_LOGO)) + "\t| "; // 3
			result += cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_BITRATE)) + "\t| "; // 4
			result += cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_UNDERTEXT)) + "\t| "; // 5

			Log.d(this.getClass().getSimpleName(), result);
		}

		Log.d(TAG, "========= StoreHistory =========");

		cursor.close();
	}

	/**
	 * Database
	 */
	public static class SQLiteHelper extends SQLiteOpenHelper
	{
		public static final String DATABASE_NAME = "history.db";
		/**
		 * The helper gets this full path as its name, so the file is placed under
		 * Data.sdCardAppPath.
		 */
		private static final String DATABASE_PATH = Data.sdCardAppPath + DATABASE_NAME;
		private static final int DATABASE_VERSION = 1;

		public static final String TABLE_HISTORY = "HISTORY";
		public static final String COLUMN_STATIONID = "ID"; // 0
		public static final String COLUMN_NAME = "NAME";
		public static final String COLUMN_LOGO = "LOGO"; //image url
		public static final String COLUMN_BIG_LOGO = "BIG_LOGO"; //image url
		public static final String COLUMN_BITRATE = "BITRATE";
		public static final String COLUMN_UNDERTEXT = "UNDERTEXT"; //below name
		public static final String COLUMN_ORDER = "STATION_ORDER";

		/**
		 * ID is the primary key, which is why addStation must delete before inserting;
		 * STATION_ORDER is required and sets the history order.
		 */
		private static final String DATABASE_CREATE = "create table " + TABLE_HISTORY + "( " +
				COLUMN_STATIONID + " int not null, " + COLUMN_NAME + " text, " + COLUMN_LOGO + " text, " + COLUMN_BIG_LOGO + " text, " + COLUMN_BITRATE + " text, " + COLUMN_UNDERTEXT + " text, " + COLUMN_ORDER + " INTEGER NOT NULL,  PRIMARY KEY (" + COLUMN_STATIONID + ")" + " );";

		public SQLiteHelper(Context context)
		{
			super(context, DATABASE_PATH, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database)
		{
			database.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
		{
			//Nothing
		}
	}
}
