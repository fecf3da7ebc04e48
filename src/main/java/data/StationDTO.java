/*
 * Full station record that Gson builds from a station detail response, extending the short record
 * with location, contact, social, schedule, category and stream data. Stream access goes through
 * liveUrls, the list from the mediaUrl key: getLiveDTO and getLiveCodecID use its first entry,
 * unless liveCodecID was set directly, as FactoryCustomStream does. The has methods tell callers
 * which contact items exist. The whole record, inherited fields included, is parcelled in one
 * fixed order that the CREATOR reads back, so the two must change together.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import main.Utils;

public class StationDTO
        extends StationShortDTO
        implements Parcelable {
    @SerializedName("city")
    public String city;

    @SerializedName("cityID")
    public int cityID;

    @SerializedName("country")
    public String country;

    @SerializedName("countryID")
    public int countryID;

    /**
     * email is an int flag rather than an address; hasEmail counts only 1 as present.
     */
    @SerializedName("email")
    public int email;

    @SerializedName("facebook")
    public String facebook;


    @SerializedName("playerUrl")
    public String playerURL;

    @SerializedName("profileUrl")
    public String profileURL;

    @SerializedName("region")
    public String region;

    @SerializedName("regionID")
    public int regionID;

    /**
     * schedule is parcelled, but hasSchedule looks only at scheduleURL.
     */
    @SerializedName("schedule")
    public int schedule;

    @SerializedName("scheduleURL")
    public String scheduleURL;

    @SerializedName("tel")
    public String tel;

    @SerializedName("timezone")
    public String timezone;

    @SerializedName("twitter")
    public String twitter;

    @SerializedName("website")
    public String website;

    @SerializedName("categories")
    public ArrayList<Category> categories;

    @SerializedName("network")
    public String network;

    @SerializedName("networkID")
    public int networkID;

    @SerializedName("liveUrlCount")
    public int liveUrlCount;

    /**
     * Flag read by both supportWhatsOn and hasWhatsOn, which give the same answer; only the value
     * 1 counts as supported.
     */
    @SerializedName("whatson")
    private int whatson;

    private String liveURL;

    /**
     * -1 means unset, and getLiveCodecID then falls back to the first liveUrls entry.
     */
    private int liveCodecID = -1;

    @SerializedName("mediaUrl")
    public ArrayList<LiveDTO> liveUrls;

    public boolean hasFacebook() {
        return (!TextUtils.isEmpty(this.facebook));
    }

    public boolean hasTwitter() {
        return (!TextUtils.isEmpty(this.twitter));
    }

    /**
     * Appends each name followed by a space, so categories Jazz and Blues give "Jazz Blues " with
     * a trailing space. categories must be non-null; both the CREATOR and FactoryCustomStream set
     * a list.
     */
    public String getCategoriesToString() {
        StringBuilder categoriesStringBuilder = new StringBuilder();
        for (Category c : categories) {
            categoriesStringBuilder.append(c.categoryname + " ");
        }
        return categoriesStringBuilder.toString();
    }

    public boolean hasWebsite() {
        return !Utils.isBlankText(website);
    }

    /**
     * After spaces are removed, the whole string must be optional plus signs followed by at least
     * ten digits. For example, "+31 20 123 4567" becomes "+31201234567", which has 11 digits and
     * passes, while "12345" fails.
     */
    public boolean hasTel(){
        if(tel == null || tel.equalsIgnoreCase("")) return false;
        else {
            String customTel = this.tel.replace(" ","");

            return customTel.matches("[+]*[0-9 ]{10,}");
        }
    }

    public boolean supportWhatsOn(){
        return whatson == 1;
    }

    /**
     * Example: a station from JSON keeps -1, so with mediaUrl entries of codec 3 and then 12 it
     * reports 3, and with no entries it reports ERROR. A custom stream has CUSTOM set here
     * directly.
     */
    public int getLiveCodecID() {
        if (liveCodecID == -1) {
            if (liveUrls != null && liveUrls.size() > 0) {
                return liveUrls.get(0).liveCodecID;
            }

            return CodecID.ERROR;
        }
        else return liveCodecID;
    }

    /**
     * Returns null when liveUrls is null or empty, so callers must check before use.
     */
    public LiveDTO getLiveDTO(){
        if(liveUrls != null && liveUrls.size() > 0) return liveUrls.get(0);
        return null;
    }

    public boolean hasWhatsOn(){
        return whatson == 1;
    }

    public boolean hasEmail() {
        return email == 1;
    }

    public boolean hasSchedule(){
        return scheduleURL != null && !scheduleURL.isEmpty();
    }

    /**
     * Overrides the base line, so city Lyon and country France show as "Lyon, France" instead of
     * undertext.
     */
    public String getExtraLine(){
        return city + ", " + country;
    }

    //Parcable//////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel exactly. The inherited id, name, logos, bitrate
        // and undertext come first and the station fields follow, while the inherited logo and
        // keywords come after the two lists.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(smallLogo);
        dest.writeString(bitrate);
        dest.writeString(undertext);
        dest.writeString(tel);
        dest.writeString(bigLogo);
        dest.writeString(liveURL);
        dest.writeString(region);
        dest.writeInt(regionID);
        dest.writeString(city);
        dest.writeInt(cityID);
        dest.writeString(country);
        dest.writeInt(countryID);
        dest.writeString(network);
        dest.writeInt(networkID);
        dest.writeInt(email);
        dest.writeInt(whatson);
        dest.writeInt(schedule);
        dest.writeString(playerURL);
        dest.writeString(profileURL);
        dest.writeString(scheduleURL);
        dest.writeString(website);
        dest.writeString(facebook);
        dest.writeString(twitter);
        // writeList records each Category and LiveDTO along with its class, so reading them back
        // needs a class loader that can find those classes.
        dest.writeList(categories);
        dest.writeList(liveUrls);
        dest.writeString(logo);
        dest.writeString(keywords);
        dest.writeString(timezone);
        dest.writeInt(liveCodecID);
        dest.writeInt(liveUrlCount);
    }

    public static final Parcelable.Creator<StationDTO> CREATOR
            = new Parcelable.Creator<StationDTO>() {



        public StationDTO createFromParcel(Parcel in) {
            StationDTO station = new StationDTO();
            station.id = in.readInt();
            station.name = in.readString();
            station.smallLogo = in.readString();
            station.bitrate = in.readString();
            station.undertext = in.readString();
            station.tel = in.readString();
            station.bigLogo = in.readString();
            station.liveURL = in.readString();
            station.region = in.readString();
            station.regionID = in.readInt();
            station.city = in.readString();
            station.cityID = in.readInt();
            station.country = in.readString();
            station.countryID = in.readInt();
            station.network = in.readString();
            station.networkID = in.readInt();
            station.email = in.readInt();
            station.whatson = in.readInt();
            station.schedule = in.readInt();
            station.playerURL = in.readString();
            station.profileURL = in.readString();
            station.scheduleURL = in.readString();
            station.website = in.readString();
            station.facebook = in.readString();
            station.twitter = in.readString();
            station.categories = new ArrayList<>();
            // The lists are created first because readList appends into an existing list. The
            // loader of this anonymous CREATOR class resolves the Category and LiveDTO entries.
            in.readList(station.categories, getClass().getClassLoader());
            station.liveUrls =  new ArrayList<> ();
            in.readList(station.liveUrls, getClass().getClassLoader());
            station.logo = in.readString();
            station.keywords = in.readString();
            station.timezone = in.readString();
            station.liveCodecID = in.readInt();
            station.liveUrlCount = in.readInt();
            return station;
        }

        public StationDTO[] newArray(int size) {
            return new StationDTO[size];
        }
    };

    /**
     * Builds a full station for a custom stream so it can go wherever a StationDTO is expected. id
     * -1 makes isDummy true, and empty text fields make hasTel, hasFacebook, hasTwitter and
     * hasSchedule return false. Empty smallLogo and bigLogo skip the logo rewrite, so getLogo
     * returns the bare LOGO_CDN prefix. A single LiveDTO from forCustom carries the url.
     */
    public static StationDTO FactoryCustomStream(CustomStreamDTO data){
        StationDTO stationDTO = new StationDTO();
        stationDTO.id = -1; // Negative.
        stationDTO.name = data.name;
        stationDTO.smallLogo = ""; // Empty
        stationDTO.bigLogo = ""; // Empty
        stationDTO.bitrate = "-1";
        stationDTO.undertext = "";
        stationDTO.region = "";
        stationDTO.regionID = -1;
        stationDTO.city = "";
        stationDTO.cityID = -1;
        stationDTO.country = "";
        stationDTO.network = "";
        stationDTO.networkID = -1;
        stationDTO.timezone = "";
        stationDTO.tel = "";
        stationDTO.email = 0;
        stationDTO.schedule = 0;
        stationDTO.playerURL = "";
        stationDTO.profileURL = "";
        stationDTO.scheduleURL = "";
        stationDTO.website = "";
        stationDTO.facebook = "";
        stationDTO.twitter = "";
        stationDTO.categories = new ArrayList<>();

        stationDTO.liveUrls = new ArrayList<>();
        stationDTO.liveUrls.add(LiveDTO.forCustom(data.streamUrl));
        stationDTO.liveURL = data.streamUrl;
        // Set directly, so getLiveCodecID returns CUSTOM without consulting liveUrls.
        stationDTO.liveCodecID = CodecID.CUSTOM;
        stationDTO.liveUrlCount = 1;
        return stationDTO;
    }
}
