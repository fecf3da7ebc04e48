/*
 * Fetches the category list: the constructor gives NetworkExecutor the listener and categories
 * URL, and parseData reads the top-level "categories" array with Gson into CategoryDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.CategoryDTO;

public class NetCategories extends NetworkExecutor {
	public NetCategories(NetworkReceiver listener) {
		super(listener, Network.getCategories());
	}

	@Override
	protected Object[] parseData(String json) {
		CategoriesJSON response = new Gson().fromJson(json, CategoriesJSON.class);
		return response.categories;
	}

	public class CategoriesJSON {
		@SerializedName("categories")
		public CategoryDTO[] categories = null;
	}

}
