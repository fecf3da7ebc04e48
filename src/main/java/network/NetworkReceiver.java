package network;

/**
 * Receives the result of a NetworkExecutor request, on the main thread, once per request.
 * data is the array the request's parseData returned (never null); code is the HTTP status:
 * 200 fresh from the server, 304 served from the local cache, anything else (-1 for an I/O
 * error) a failed request answered with the stored copy.
 */
public interface NetworkReceiver {
	void onDataReceived(Object[] data, int code);
}
