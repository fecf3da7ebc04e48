/*
 * Holds one alarm's wake-up time together with a stream url, a display name and a logo url, filled
 * either by Gson from the keys shown or through the constructor, and passed between Android
 * components as a Parcelable. writeToParcel and the CREATOR must keep the same field order,
 * because the parcel stores values without their names.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AlarmData implements Parcelable {

    @SerializedName("url")
    public String url;

    @SerializedName("name")
    public String name;

    @SerializedName("logo")
    public String logoUrl;

    @SerializedName("timeWakeUp")
    public long timeWakeUp;

    public AlarmData(long timeWakeUp, String url, String name, String logoUrl){
        this.timeWakeUp = timeWakeUp;
        this.url = url;
        this.name = name;
        this.logoUrl = logoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written in the order url, name, logoUrl, timeWakeUp, which is the order the CREATOR reads
        // them back.
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(logoUrl);
        parcel.writeLong(timeWakeUp);
    }

    public static final Parcelable.Creator<AlarmData> CREATOR
            = new Parcelable.Creator<AlarmData>() {
        public AlarmData createFromParcel(Parcel in) {
            String url = in.readString();
            String name = in.readString();
            String logoUrl = in.readString();
            // The long is read last because it was written last, even though it is the
            // constructor's first argument; reordering these reads would put values into the wrong
            // fields.
            return new AlarmData(in.readLong(), url, name, logoUrl);
        }

        public AlarmData[] newArray(int size) {
            return new AlarmData[size];
        }
    };
}
