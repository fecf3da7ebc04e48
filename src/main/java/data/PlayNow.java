/*
 * Gson target for what is playing now: artist, song title and a stream url.
 */
package data;

import com.google.gson.annotations.SerializedName;

public class PlayNow {

    @SerializedName("artist")
    public String artist;

    @SerializedName("song")
    public String song;

    @SerializedName("streamUrl")
    public String streamUrl;
}
