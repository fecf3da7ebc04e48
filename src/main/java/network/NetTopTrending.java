/*
 * Fetches the trending top stations list. parseData reads the JSON "media" array with Gson and
 * returns it as StationShortDTO objects to the base executor.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationShortDTO;

public class NetTopTrending extends NetworkExecutor {
	public NetTopTrending(NetworkReceiver listener) {
		super(listener, Network.getTopTrending());
	}

	@Override
	protected Object[] parseData(String json) {
		StationsJSON stations = new Gson().fromJson(json, StationsJSON.class);
		return stations.stations;
	}

	public class StationsJSON {
		@SerializedName("media")
		public StationShortDTO[] stations = null;
	}

}
