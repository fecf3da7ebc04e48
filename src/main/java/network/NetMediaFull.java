/*
 * Fetches the full station list and returns its "media" array as StationShortDTO objects, after
 * cleaning empty bitrate values in the raw JSON text.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationShortDTO;

public class NetMediaFull extends NetworkExecutor {
	public NetMediaFull(NetworkReceiver listener) {
		super(listener, Network.getMediaList());
	}

	@Override
	protected Object[] parseData(String json) {
		// Only the exact text "bitrate":"" with no spaces is matched, and each match becomes
		// "bitrate":"0" before Gson parses it.
		json = json.replace("\"bitrate\":\"\"", "\"bitrate\":\"0\"");
		MediaFullListJSON stations = new Gson().fromJson(json, MediaFullListJSON.class);
		return stations.stations;
	}
	
	public class MediaFullListJSON {
		@SerializedName("media")
		public StationShortDTO[] stations = null;
	}

}
