/*
 * Describes a custom stream by display name, stream url and an int type, parcelled in field order.
 * StationDTO.FactoryCustomStream turns one into a station whose single live entry points at
 * streamUrl.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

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
        // Written in the order name, streamUrl, type, which is the order the CREATOR reads them back.
        dest.writeString(this.name);
        dest.writeString(this.streamUrl);
        dest.writeInt(this.type);
    }

    public static final Parcelable.Creator<CustomStreamDTO> CREATOR
            = new Parcelable.Creator<CustomStreamDTO>() {
        public CustomStreamDTO createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the two readString calls fill name and
            // then streamUrl, matching the write order.
            return new CustomStreamDTO(in.readString(), in.readString(), in.readInt());
        }

        public CustomStreamDTO[] newArray(int size) {
            return new CustomStreamDTO[size];
        }
    };
}
