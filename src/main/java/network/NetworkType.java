package network;

/**
 * What Core.isNetworkAvailable found. Mobile means mobile data is up and the user allowed it.
 */
public enum NetworkType {
	NotConnected, WiFi, Mobile
}
