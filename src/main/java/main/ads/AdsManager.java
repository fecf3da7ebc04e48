package main.ads;

public class AdsManager
{
	/**
	 * A process-wide mutable flag, reset only when the process restarts.
	 */
	public static boolean PLAY_NOW_BANNER_CLOSED = false;
	// Demo station (with Ads)
	public static int DEMO_STATION_ID = 1384;

}
