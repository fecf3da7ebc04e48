/*
 * Describes one live stream entry of a station: bitrate, codec id, protocol and raw url, filled by
 * Gson or built by forCustom. The raw url stays private, and callers get the playable address from
 * getLiveUrl, which hands codec, url and protocol to Utils.getLiveUrl. Fields are parcelled in a
 * fixed order that the CREATOR mirrors.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import main.Utils;

public class LiveDTO implements Parcelable {
    @SerializedName("liveBitrate")
    public int liveBitrate;

    @SerializedName("liveCodecID")
    public int liveCodecID;

    @SerializedName("liveProtocol")
    public String liveProtocol;

    @SerializedName("liveURL")
    private String liveURL;

    /**
     * Only the url and the codec CUSTOM are set, leaving liveProtocol null and liveBitrate 0;
     * Utils.getLiveUrl receives those values unchanged.
     */
    static LiveDTO forCustom(String url){
        LiveDTO liveDTO = new LiveDTO();
        liveDTO.liveURL = url;
        liveDTO.liveCodecID = CodecID.CUSTOM;
        return liveDTO;
    }

    /**
     * forCustom and the CREATOR both start from this empty object and then assign the fields
     * directly.
     */
    public LiveDTO(){

    }

    public String getLiveUrl() {
       return Utils.getLiveUrl(liveCodecID, liveURL, liveProtocol);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order liveURL, liveBitrate, liveCodecID, liveProtocol, which is the order
        // the CREATOR reads them back.
        dest.writeString(liveURL);
        dest.writeInt(liveBitrate);
        dest.writeInt(liveCodecID);
        dest.writeString(liveProtocol);
    }

    public static final Parcelable.Creator<LiveDTO> CREATOR
            = new Parcelable.Creator<LiveDTO>() {
        public LiveDTO createFromParcel(Parcel in) {
            LiveDTO liveDTO = new LiveDTO();

            liveDTO.liveURL = in.readString();
            liveDTO.liveBitrate = in.readInt();
            liveDTO.liveCodecID = in.readInt();
            liveDTO.liveProtocol = in.readString();

            return liveDTO;
        }

        public LiveDTO[] newArray(int size) {
            return new LiveDTO[size];
        }
    };
}
