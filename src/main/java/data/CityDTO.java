/*
 * Gson target for one city entry; latitude and longitude stay strings as the JSON carries them,
 * and the key long maps to lon because long is a Java keyword.
 */
package data;

import com.google.gson.annotations.SerializedName;

public class CityDTO {
    @SerializedName("cityID")
    public int id;
    @SerializedName("cityName")
    public String name;
    @SerializedName("mediacount")
    public int mediaCount;
    @SerializedName("lat")
    public String lat;
    @SerializedName("long")
    public String lon;
}
