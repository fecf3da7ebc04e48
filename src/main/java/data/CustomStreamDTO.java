package data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stream the user enters. StationDTO.FactoryCustomStream turns it into a station with one CUSTOM
 * stream.
 */
public class CustomStreamDTO implements Parcelable {
    public String name;
    public String streamUrl;
    public int type;

    public CustomStreamDTO(String name, String streamUrl, int type){
        this.name = name;
        this.streamUrl = streamUrl;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order name, streamUrl, type, so any reader must use this order.
        dest.writeString(this.name);
        dest.writeString(this.streamUrl);
        dest.writeInt(this.type);
    }
}
