/*
 * Gson target for a titled group of stations: a header string and the array of short station
 * records under it.
 */
package data;

import com.google.gson.annotations.SerializedName;

public class SectionDTO {
    @SerializedName("stations")
    public StationShortDTO[] stations;

    @SerializedName("sectionHeader")
    public String sectionHeader;
}
