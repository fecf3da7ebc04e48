/*
 * Fetches the full details of one station. The JSON "media" array is parsed into StationDTO
 * objects, which parseData returns as the whole array.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationDTO;

public class NetStationInfo extends NetworkExecutor {
	public NetStationInfo(NetworkReceiver listener, int id) {
		super(listener, Network.getStationInfo(id));
	}

	@Override
	protected Object[] parseData(String json) {
		StationInfoJSON stations = new Gson().fromJson(json, StationInfoJSON.class);
		return stations.station;
	}

	public class StationInfoJSON {
		@SerializedName("media")
		public StationDTO[] station = null;
	}

}
