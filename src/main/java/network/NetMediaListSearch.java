/*
 * Fetches the station list used for searching. parseData reads its "media" array with Gson and
 * returns the entries as StationShortDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationShortDTO;

public class NetMediaListSearch extends NetworkExecutor {
	public NetMediaListSearch(NetworkReceiver listener) {
		super(listener, Network.getMediaSearchList());
	}

	@Override
	protected Object[] parseData(String json) {
		MediaListSearchJSON stations = new Gson().fromJson(json, MediaListSearchJSON.class);
		return stations.stations;
	}
	
	public class MediaListSearchJSON {
		@SerializedName("media")
		public StationShortDTO[] stations = null;
	}

}
