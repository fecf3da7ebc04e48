/*
 * Gson target for one region entry holding its id, name and media count from the listed JSON keys.
 */
package data;

import com.google.gson.annotations.SerializedName;

public class RegionDTO {
    @SerializedName("regionID")
    public int id;

    @SerializedName("regionName")
    public String name;

    @SerializedName("mediacount")
    public int mediacount;
}
