/*
 * Fetches the stations for one category grouped by genre. The id selects the file through
 * getCategoryStationsByGenre, and parseData returns the "sections" array as SectionDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.SectionDTO;

public class NetCategoryByGenreStations extends NetworkExecutor {
	public NetCategoryByGenreStations(NetworkReceiver listener, int id) {
		super(listener, Network.getCategoryStationsByGenre(id));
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
