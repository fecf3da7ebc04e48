/*
 * Fetches the top stations of one region. regionID selects the file through getRegionTop, and
 * parseData returns the "media" array as StationTopDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationTopDTO;

public class NetRegionTop extends NetworkExecutor {
	public NetRegionTop(NetworkReceiver listener, int regionID) {
		super(listener, Network.getRegionTop(regionID));
	}

	@Override
	protected Object[] parseData(String json) {
		RegionTopJSON stations = new Gson().fromJson(json, RegionTopJSON.class);
		return stations.media;
	}

	public class RegionTopJSON {
		@SerializedName("media")
		public StationTopDTO[] media = null;
	}

}
