/*
 * Fetches the region list. The JSON holds it under "countries", so parseData returns that array as
 * RegionDTO objects, just like NetCountryRegion.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.RegionDTO;

public class NetRegions extends NetworkExecutor {
	public NetRegions(NetworkReceiver listener) {
		super(listener, Network.getRegions());
	}

	@Override
	protected Object[] parseData(String json) {
		CountryRegionJSON response = new Gson().fromJson(json, CountryRegionJSON.class);
		return response.countries;
	}

	public class CountryRegionJSON {
		@SerializedName("countries")
		public RegionDTO[] countries = null;
	}
}
