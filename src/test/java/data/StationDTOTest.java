/*
 * Round-trips parcelable data objects through an Android Parcel and checks that their fields
 * survive. One test fetches a real StationDTO through NetStationInfo from StationServer, writes
 * it, and reads it back through CREATOR. The other test puts an AlarmData and a CustomStreamDTO in
 * a Bundle, flattens the bundle, and reads it back with the test's class loader.
 */
package data;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import network.NetStationInfo;
import stub.server.StationServer;
import support.TestApp;

/** A station restored from a parcel plays and shows as before; so do alarms and custom streams. */
@RunWith(RobolectricTestRunner.class)
public class StationDTOTest {

    @Test
    public void parcelKeepsLogoAndStream() {
        StationServer.start();
        TestApp.network(true, false);
        StationDTO[] got = new StationDTO[1];
        // The callback receives an Object array, and its first element is kept in a one-slot array
        // because a lambda can only capture effectively final locals.
        new NetStationInfo((o, c) -> got[0] = ((StationDTO[]) o)[0], 101);
        assertTrue(TestApp.idleUntil(() -> got[0] != null));
        Parcel p = Parcel.obtain();
        got[0].writeToParcel(p, 0);
        // Rewinding to position 0 is needed before reading; otherwise createFromParcel would start
        // reading at the end of the written data.
        p.setDataPosition(0);
        StationDTO back = StationDTO.CREATOR.createFromParcel(p);
        assertEquals(got[0].getLogo(), back.getLogo());
        assertEquals(got[0].getLiveDTO().getLiveUrl(), back.getLiveDTO().getLiveUrl());
    }

    @Test
    public void alarmAndCustomStreamComeBackFromABundle() {
        Bundle b = new Bundle();
        b.putParcelable("alarm", new AlarmData(7, "http://stream.stations.example/101/128", "Alpha Pop 98.1", null));
        b.putParcelable("stream", new CustomStreamDTO("Mine", "http://stream.stations.example/107/128", 3));
        Parcel p = Parcel.obtain();
        b.writeToParcel(p, 0);
        p.setDataPosition(0);
        // Passing the class loader lets the Bundle resolve the app's Parcelable classes when it
        // unparcels them.
        Bundle back = p.readBundle(getClass().getClassLoader());
        AlarmData alarm = back.getParcelable("alarm");
        // All four fields are joined into one string so that a single assertion shows every
        // mismatch; the null logo must come back as null, which prints as "null".
        assertEquals("7 http://stream.stations.example/101/128 Alpha Pop 98.1 null", alarm.timeWakeUp + " " + alarm.url + " " + alarm.name + " " + alarm.logoUrl);
        CustomStreamDTO stream = back.getParcelable("stream");
        assertEquals("Mine http://stream.stations.example/107/128 3", stream.name + " " + stream.streamUrl + " " + stream.type);
    }
}
