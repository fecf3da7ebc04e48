/*
 * Base station record that Gson fills from a station listing: id, name, bitrate, undertext,
 * keywords and a logo path. Logo urls are derived lazily: getLogo and getBigLogo rewrite the logo
 * path for a size from Core, cache the result in smallLogo or bigLogo, and prefix LOGO_CDN. An id
 * of -1 marks a dummy, which is what the no-argument constructor produces.
 */
package data;

import com.google.gson.annotations.SerializedName;

import main.Core;

public class StationShortDTO {
    private static final String LOGO_CDN = "https://cdn.station-app.example/logos/";

    @SerializedName("keywords")
    public String keywords;

    @SerializedName("logo")
    protected String logo;

    protected String smallLogo = null;
    protected String bigLogo = null;

    @SerializedName("name")
    public String name;

    @SerializedName("stationID")
    public int id;    // -1 for dummy

    @SerializedName("bitrate")
    public String bitrate;

    @SerializedName("undertext")
    public String undertext;

    public StationShortDTO() {
        this.name = "dummy";
        this.id = -1;
    }

    public StationShortDTO(int id, String name, String smallLogo, String bigLogo, String bitrate, String undertext) {
        this.id = id;
        this.name = name;
        this.smallLogo = smallLogo;
        this.bigLogo = bigLogo;
        this.bitrate = bitrate;
        this.undertext = undertext;
    }

    public String getExtraLine() {
        return this.undertext;
    }

    public String getLogo() {
        // Cached after the first call. A value preset by the six-argument constructor or a
        // subclass is used as is, and logo is never consulted.
        if (smallLogo == null) smallLogo = getLogoSize(Core.ImageSizeSMALL);
        return LOGO_CDN + smallLogo;
    }

    public String getBigLogo() {
        if (bigLogo == null) bigLogo = getLogoSize(Core.ImageSizeBIG);
        return LOGO_CDN + bigLogo;
    }

    // Replaces the path segment between the first two slashes with the given size.
    public String getLogoSize(String size) {
        if (logo == null) return null;
        int slash1 = logo.indexOf('/');
        int slash2 = logo.indexOf('/', slash1 + 1);
        // slash1 > 0 needs text before the first slash; with no second slash, indexOf gives -1 and
        // the logo comes back unchanged.
        if (slash1 > 0 && slash2 > 1) {
            // Example: logo "a/120/b.png" with size "300" gives "a/" + "300" + "/b.png", that is
            // "a/300/b.png".
            return logo.substring(0, slash1 + 1) + size + logo.substring(slash2, logo.length());
        } else return logo;
    }

    public boolean isDummy() {
        return this.id == -1;
    }
}
