/*
 * Fetches the cities of one region. regionID selects the file through getRegionCities, and
 * parseData returns the "cities" array as CityDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.CityDTO;

public class NetRegionCities extends NetworkExecutor {
	public NetRegionCities(NetworkReceiver listener, int regionID) {
		super(listener, Network.getRegionCities(regionID));
	}

	@Override
	protected Object[] parseData(String json) {
		RegionCitiesJSON response = new Gson().fromJson(json, RegionCitiesJSON.class);
		return response.cities;
	}

	public class RegionCitiesJSON {
		@SerializedName("cities")
		public CityDTO[] cities = null;
	}

}
