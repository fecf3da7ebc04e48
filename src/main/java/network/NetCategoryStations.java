/*
 * Fetches the stations of one category. The id selects the file through getCategoryStations, and
 * parseData maps the JSON "media" array onto the stations field as StationShortDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationShortDTO;

public class NetCategoryStations extends NetworkExecutor {
	public NetCategoryStations(NetworkReceiver listener, int id) {
		super(listener, Network.getCategoryStations(id));
	}

	@Override
	protected Object[] parseData(String json) {
		CategoryStationsJSON stations = new Gson().fromJson(json, CategoryStationsJSON.class);
		return stations.stations;
	}

	public class CategoryStationsJSON {
		@SerializedName("media")
		public StationShortDTO[] stations = null;
	}

}
