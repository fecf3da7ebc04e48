package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.CityDTO;

public class NetCities extends NetworkExecutor {
	public NetCities(NetworkReceiver listener) {
		super(listener, Network.getCities());
	}

	/**
	 * Returns the "cities" array of all cities. A missing key yields null.
	 */
	@Override
	protected Object[] parseData(String json) {
		CityStationsJSON stations = new Gson().fromJson(json, CityStationsJSON.class);
		return stations.cities;
	}

	public class CityStationsJSON {
		@SerializedName("cities")
		public CityDTO[] cities = null;
	}

}
