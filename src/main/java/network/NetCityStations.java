/*
 * Fetches the stations of one city. The id selects the file through getCityStations, and parseData
 * maps the "media" array onto the stations field as StationShortDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationShortDTO;

public class NetCityStations extends NetworkExecutor {
	public NetCityStations(NetworkReceiver listener, int id) {
		super(listener, Network.getCityStations(id));
	}

	@Override
	protected Object[] parseData(String json) {
		CityStationsJSON stations = new Gson().fromJson(json, CityStationsJSON.class);
		return stations.stations;
	}

	public class CityStationsJSON {
		@SerializedName("media")
		public StationShortDTO[] stations = null;
	}

}
