/*
 * Fetches the tags of one category. categoryID selects the file through getCategoryTags, and
 * parseData returns the "tags" array as TagDTO objects.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.TagDTO;

public class NetCategoryTags extends NetworkExecutor {
	public NetCategoryTags(NetworkReceiver listener, int categoryID) {
		super(listener, Network.getCategoryTags(categoryID));
	}

	@Override
	protected Object[] parseData(String json) {
		CategoryTagsJSON response = new Gson().fromJson(json, CategoryTagsJSON.class);
		return response.tags;
	}

	public class CategoryTagsJSON {
		@SerializedName("tags")
		public TagDTO[] tags = null;
	}

}
