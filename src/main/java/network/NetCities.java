/*
 * Fetches the full city list: the constructor passes the cities URL to NetworkExecutor, and
 * parseData returns the "cities" array as CityDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.CityDTO;

public class NetCities extends NetworkExecutor {
	public NetCities(NetworkReceiver listener) {
		super(listener, Network.getCities());
	}

	@Override
	protected Object[] parseData(String json) {
		CitiesJSON response = new Gson().fromJson(json, CitiesJSON.class);
		return response.cities;
	}

	public class CitiesJSON {
		@SerializedName("cities")
		public CityDTO[] cities = null;
	}

}
