/*
 * Gson target for one category entry: its id, name, tag and media counts and an image string,
 * taken from the listed JSON keys.
 */
package data;

import com.google.gson.annotations.SerializedName;

public class CategoryDTO {
    @SerializedName("categoryID")
    public int id;

    @SerializedName("categoryName")
    public String name;

    @SerializedName("tagcount")
    public int tagCount;

    @SerializedName("mediacount")
    public int mediaCount;

    @SerializedName("image")
    public String image;
}
