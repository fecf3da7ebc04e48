package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.CategoryDTO;

public class NetCategories extends NetworkExecutor {
	public NetCategories(NetworkReceiver listener) {
		super(listener, Network.getCategories());
	}

	/**
	 * Returns the "categories" array as CategoryDTO[]. A response without that key yields null.
	 */
	@Override
	protected Object[] parseData(String json) {
		CategoriesJSON stations = new Gson().fromJson(json, CategoriesJSON.class);
		return stations.categories;
	}

	public class CategoriesJSON {
		@SerializedName("categories")
		public CategoryDTO[] categories = null;
	}

}
