/*
 * Fetches one region's stations grouped by city. The id goes into getRegionStationsByCity, and
 * parseData returns the "sections" array as SectionDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.SectionDTO;

public class NetRegionByCityStations extends NetworkExecutor {
	public NetRegionByCityStations(NetworkReceiver listener, int id) {
		super(listener, Network.getRegionStationsByCity(id));
	}

	@Override
	protected Object[] parseData(String json) {
		RegionBySectionJSON stations = new Gson().fromJson(json, RegionBySectionJSON.class);
		return stations.sections;
	}

	public class RegionBySectionJSON {
		@SerializedName("sections")
		public SectionDTO[] sections = null;
	}

}
