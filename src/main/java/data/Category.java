/*
 * Carries a station category id and name, filled by Gson and parcelled as an int followed by a
 * string, the order the CREATOR reads them back.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Category implements Parcelable {

    @SerializedName("categoryid")
    public Integer categoryid;

    @SerializedName("categoryname")
    public String categoryname;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes the Integer, so categoryid must be non-null before the category is
        // parcelled.
        dest.writeInt(categoryid);
        dest.writeString(categoryname);
    }

    public static final Parcelable.Creator<Category> CREATOR
            = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            Category c = new Category();
            c.categoryid = in.readInt();
            c.categoryname = in.readString();
            return c;
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
