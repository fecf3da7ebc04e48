/*
 * Fetches all stations of one region as StationShortDTO objects from the "media" array, after
 * first rewriting empty bitrate values in the raw JSON.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationShortDTO;

public class NetRegionStations extends NetworkExecutor {
	public NetRegionStations(NetworkReceiver listener, int id) {
		super(listener, Network.getRegionStations(id));
	}

	@Override
	protected Object[] parseData(String json) {
		// The exact text "bitrate":"" becomes "bitrate":"0" before parsing, so an empty bitrate
		// reaches the DTO as "0".
		json = json.replace("\"bitrate\":\"\"", "\"bitrate\":\"0\"");
		RegionStationsJSON stations = new Gson().fromJson(json, RegionStationsJSON.class);
		return stations.stations;
	}

	public class RegionStationsJSON {
		@SerializedName("media")
		public StationShortDTO[] stations = null;
	}

}
