package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.StationTopDTO;

public class NetCategoryTop extends NetworkExecutor {
	/**
	 * regionID is passed to getCategoryTop, so it selects a category file.
	 */
	public NetCategoryTop(NetworkReceiver listener, int regionID) {
		super(listener, Network.getCategoryTop(regionID));
	}

	/**
	 * Top entries come from "media" as StationTopDTO[].
	 */
	@Override
	protected Object[] parseData(String json) {
		CategoryTopJSON stations = new Gson().fromJson(json, CategoryTopJSON.class);
		return stations.media;
	}

	public class CategoryTopJSON {
		@SerializedName("media")
		public StationTopDTO[] media = null;
	}

}
