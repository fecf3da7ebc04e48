package network;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import main.CachedData;
import main.Core;
import main.Data;
import main.DataUsage;

/**
 * One GET of a JSON resource, cached by URL in Core.cachedData; the constructor starts it.
 * Nothing is requested and nothing is called back when Core reports no usable network. When only
 * mobile data is up and the user enables it in Core's dialog, the request starts then.
 * The listener gets parseData's array once, on the main thread, with the HTTP status as code:
 * 200 fresh (the body and its ETag are stored), 304 from the cache (cached text, no request, or
 * the server's 304), any other status or -1 (I/O error) when the stored copy stands in for a
 * failed request. With no parsable text there is no callback.
 * Tasks run on AsyncTask's serial executor, so CachedData is used by one thread at a time.
 */
public abstract class NetworkExecutor extends AsyncTask<Void, Void, Object[]> {

	private final NetworkReceiver listener;
	private final String url;
	private NetworkType type;
	private long dataReceived;
	private int code = -1;

	public NetworkExecutor(NetworkReceiver listener, String url) {
		this.listener = listener;
		this.url = url;
		// The Runnable runs only after the user enables mobile data in Core's dialog.
		type = Core.isNetworkAvailable(this::onMobileDataEnabled);
		if (type != NetworkType.NotConnected) {
			execute();
		}
	}

	/**
	 * Turns the response text into the listener's array, e.g. StationShortDTO[]. Runs off the main
	 * thread and only with non-empty text; a throw or a null result means nothing is delivered.
	 */
	protected abstract Object[] parseData(String json);

	private void onMobileDataEnabled() {
		type = Core.isNetworkAvailable();
		if (type != NetworkType.NotConnected && getStatus() == Status.PENDING) {
			execute();
		}
	}

	@Override
	protected Object[] doInBackground(Void... params) {
		// The bytes are counted around this task's own work: queued tasks wait on the serial
		// executor, and counting from execute() would charge them again.
		final long start = TrafficStats.getUidRxBytes(Core.getUID());
		try {
			return load(Core.cachedData);
		} catch (Exception e) {
			if (Data.DEBUG) Log.w("EvtabexAPP", "Error while retrieving " + url, e);
			return null;
		} finally {
			dataReceived = TrafficStats.getUidRxBytes(Core.getUID()) - start;
		}
	}

	private Object[] load(CachedData cache) {
		final String cached = cache.isCached(url);
		if (!TextUtils.isEmpty(cached)) {
			code = HttpURLConnection.HTTP_NOT_MODIFIED;
			return parse(cached);
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			final String etag = cache.getCachedEtag(url);
			if (!TextUtils.isEmpty(etag)) {
				connection.setRequestProperty("If-None-Match", etag);
			}
			connection.connect();
			code = connection.getResponseCode();
			if (Data.DEBUG) Log.d("EvtabexAPP", "Get JSON : [ " + code + " ] " + url);

			if (code == HttpURLConnection.HTTP_OK) {
				final String body = read(connection);
				final Object[] data = parse(body);
				if (data != null) {
					// Only parsable text is stored, so a broken answer cannot replace a good copy.
					// A missing ETag is stored as "": a null one breaks CachedNetwork's fallback map.
					final String newEtag = connection.getHeaderField("ETag");
					cache.addCacheData(url, newEtag == null ? "" : newEtag, body);
					return data;
				}
				code = -1;
			}
		} catch (Exception e) {
			if (Data.DEBUG) Log.w("EvtabexAPP", "I/O error " + url, e);
			code = -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// 304, another status, an I/O error or an unparsable 200: the stored copy, if any.
		return parse(cache.getSDCached(url));
	}

	private static String read(HttpURLConnection connection) throws java.io.IOException {
		final StringBuilder body = new StringBuilder();
		try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
			final char[] buffer = new char[8192];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				body.append(buffer, 0, count);
			}
		}
		return body.toString();
	}

	private Object[] parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return parseData(json);
		} catch (Exception e) {
			if (Data.DEBUG) Log.w("EvtabexAPP", "Unparsable JSON from " + url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object[] result) {
		super.onPostExecute(result);

		switch (type) {
			case Mobile:
				DataUsage.updateMobile(dataReceived, false);
				break;
			case WiFi:
				DataUsage.updateWiFi(dataReceived, false);
				break;
			case NotConnected:
				break;
		}
		if (result != null && listener != null) {
			listener.onDataReceived(result, code);
		}
	}
}
