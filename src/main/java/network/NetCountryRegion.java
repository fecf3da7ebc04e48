/*
 * Fetches the regions of one country, with the country id fixed at 1. parseData reads the
 * "countries" array with Gson into RegionDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.RegionDTO;

public class NetCountryRegion extends NetworkExecutor {
	public NetCountryRegion(NetworkReceiver listener) {
		super(listener, Network.getCountryRegion(1));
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
