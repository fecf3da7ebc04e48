/*
 * Fetches the stations related to one station. The station id selects the file through getRelated,
 * and parseData returns the "media" array as StationShortDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationShortDTO;

public class NetRelated extends NetworkExecutor {
	public NetRelated(NetworkReceiver listener, int id) {
		super(listener, Network.getRelated(id));
	}

	@Override
	protected Object[] parseData(String json) {
		NetRelatedJSON stations = new Gson().fromJson(json, NetRelatedJSON.class);
		return stations.stations;
	}

	public class NetRelatedJSON {
		@SerializedName("media")
		public StationShortDTO[] stations = null;
	}

}
