/*
 * Fetches a category's top stations list from the server. parseData reads the JSON "media" array
 * with Gson into StationTopDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationTopDTO;

public class NetCategoryTop extends NetworkExecutor {
	/**
	 * categoryID is passed to getCategoryTop, so it selects a category file.
	 */
	public NetCategoryTop(NetworkReceiver listener, int categoryID) {
		super(listener, Network.getCategoryTop(categoryID));
	}

	@Override
	protected Object[] parseData(String json) {
		CategoryTopJSON stations = new Gson().fromJson(json, CategoryTopJSON.class);
		// Returns null when the response has no "media" key, since the field starts as null.
		return stations.media;
	}

	public class CategoryTopJSON {
		@SerializedName("media")
		public StationTopDTO[] media = null;
	}

}
