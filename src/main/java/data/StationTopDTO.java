/*
 * Short station record with one extra order string, read by Gson from the key order.
 */
package data;

import com.google.gson.annotations.SerializedName;

public class StationTopDTO extends StationShortDTO {
    @SerializedName("order")
    public String order;
}
