/*
 * Integer constants for stream codec ids, compared against liveCodecID values. The two negative
 * values cannot collide with the positive ids: StationDTO reports ERROR when it knows no stream
 * and marks custom streams with CUSTOM.
 */
package data;

public class CodecID {

    public static final int ERROR = -1;
    public static final int CUSTOM = -2;
    public static final int WMV = 1;
    public static final int WMA9 = 2;
    public static final int MPEG = 3;
    public static final int WEB = 4;
    public static final int OGG_VORBIS = 5;
    public static final int ACCPLUS = 6;
    public static final int YOUTUBE = 7;
    public static final int ENCRYPTED = 8;
    public static final int REALVIDEO = 9;
    public static final int NSV = 10;
    public static final int QUICKTIME = 11;
    public static final int RTMP = 12;
    public static final int REAL = 14;
}
