package data;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import network.NetStationInfo;
import stub.server.StationServer;
import support.TestApp;

/** Issue 9: a station restored from a parcel plays and shows as before. */
@RunWith(RobolectricTestRunner.class)
public class StationDTOTest {

    @Test
    public void parcelKeepsLogoAndStream() {
        StationServer.start();
        TestApp.network(true, false);
        StationDTO[] got = new StationDTO[1];
        new NetStationInfo((o, c) -> got[0] = ((StationDTO[]) o)[0], 101);
        assertTrue(TestApp.idleUntil(() -> got[0] != null));
        Parcel p = Parcel.obtain();
        got[0].writeToParcel(p, 0);
        p.setDataPosition(0);
        StationDTO back = StationDTO.CREATOR.createFromParcel(p);
        assertEquals(got[0].getLogo(), back.getLogo());
        assertEquals(got[0].getLiveDTO().getLiveUrl(), back.getLiveDTO().getLiveUrl());
    }
}
