/*
 * Integer message codes shared across the app for navigation actions, settings, player control and
 * menu items, plus one code for a finished image download. Every value in the class is distinct,
 * so one switch over a message code can tell them all apart.
 */
package main;

/**
 * Keep User Defined Message Codes
 *
 */
public class Messages {
	//Actions
	public static final int OPEN_NEW = 1;
	
	/**
	 * Action codes are not contiguous; gaps such as 2 to 4 and 7 to 9 are unused here.
	 */
	public static final int OPEN_STATIONS = 5;
	public static final int OPEN_MY_EVTABEX = 6;
	public static final int OPEN_BROWSE_BY_LOCATION = 10;
	public static final int OPEN_BROWSE_BY_CATEGORY = 11;
	public static final int OPEN_LOCAL_RADIO = 12;
	public static final int OPEN_FEATURING_NOW = 13;
	public static final int OPEN_RATING_TOP_20 = 14;
	public static final int OPEN_NEW_RADIOS = 15;
	public static final int OPEN_PER_CATEGORY = 16;
	public static final int OPEN_PLAYER = 17;
	public static final int OPEN_PER_LOCATION = 20;
	
	public static final int SET_SLEEPER = 24;
	public static final int SET_ALARM = 25;
	/**
	 * SleepReceiver sends this code to MainScreen's handler.
	 */
	public static final int CLOSE_APPLICATION = 26;
	public static final int SHOW_MESSAGE = 27;
	
	public static final int PLAYER_VOLUME_MUTE = 28;
	public static final int PLAYER_VOLUME_UNMUTE = 29;
	
	public static final int PLAYER_PLAY = 30;
	public static final int PLAYER_STOP = 31;
	public static final int UPDATE_PLAYER_STATE = 32;
	
	//MENU reserved
	public static final int MENU_SETTINGS= 22;
	/**
	 * Menu codes interleave with action codes, e.g. 22 and 23 sit between OPEN_PER_LOCATION and
	 * SET_SLEEPER, and MENU_SETALARM takes 33.
	 */
	public static final int MENU_HELP = 23;
	public static final int MENU_SETALARM = 33;
	
	public static final int MENU_CHANGE_STREAM = 35;
	public static final int MENU_ERROR_SIMILAR = 36;
	public static final int MENU_ERROR_FORUM = 37;
	public static final int MENU_ERROR_FORM = 38;
	public static final int MENU_CALL = 39;
	public static final int MENU_STATION_PER_CITY=  40;
	public static final int MENU_STATION_PER_CATEGORY=  41;
	public static final int MENU_STATION_PER_NETWORK=  42;
	public static final int MENU_MORE_RELATED_FOR_STATION = 43;
	
	/**
	 * These actions continue after the menu range, starting at 44.
	 */
	public static final int OPEN_HISTORY = 44;
	public static final int OPEN_HOME = 45;
	public static final int OPEN_SEARCH = 46;
	public static final int OPEN_LINK = 47;
	public static final int UPDATE_PLAYER_VIEW = 48;
	
	/**
	 * Image downloaded
	 */
	public static final int DOWNLOAD_IMAGE_OK = 0;
	
	
	
}
