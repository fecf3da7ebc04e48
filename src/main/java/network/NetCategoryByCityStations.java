/*
 * Fetches the stations for one city grouped into sections. The id goes into the city-grouped URL,
 * and parseData returns the "sections" array as SectionDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.SectionDTO;

public class NetCategoryByCityStations extends NetworkExecutor {
	public NetCategoryByCityStations(NetworkReceiver listener, int id) {
		super(listener, Network.getCategoryStationsByCity(id));
	}

	@Override
	protected Object[] parseData(String json) {
		CategoryBySectionJSON stations = new Gson().fromJson(json, CategoryBySectionJSON.class);
		return stations.sections;
	}

	public class CategoryBySectionJSON {
		@SerializedName("sections")
		public SectionDTO[] sections = null;
	}

}
