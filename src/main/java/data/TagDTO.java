/*
 * Gson target for one tag entry holding its id, name and media count from the listed JSON keys.
 */
package data;

import com.google.gson.annotations.SerializedName;

public class TagDTO {
    @SerializedName("tagID")
    public int id;

    @SerializedName("tagName")
    public String name;

    @SerializedName("mediacount")
    public int mediaCount;
}
