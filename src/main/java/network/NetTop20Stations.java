/*
 * Fetches the top-20 station list. parseData reads the JSON "media" array with Gson and returns it
 * as StationShortDTO objects to the base executor.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationShortDTO;

public class NetTop20Stations extends NetworkExecutor {
	public NetTop20Stations(NetworkReceiver listener) {
		super(listener, Network.getTop20Stations());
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
