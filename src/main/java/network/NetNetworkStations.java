/*
 * Fetches the stations of one network. The id selects the file through getNetworkStations, and
 * parseData maps the "media" array onto StationShortDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationShortDTO;

public class NetNetworkStations extends NetworkExecutor {
	public NetNetworkStations(NetworkReceiver listener, int id) {
		super(listener, Network.getNetworkStations(id));
	}

	@Override
	protected Object[] parseData(String json) {
		NetworkStationsJSON stations = new Gson().fromJson(json, NetworkStationsJSON.class);
		return stations.stations;
	}

	public class NetworkStationsJSON {
		@SerializedName("media")
		public StationShortDTO[] stations = null;
	}

}
