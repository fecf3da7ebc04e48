/*
 * Fires Net* requests against StationServer and checks that each one delivers its parsed array.
 * names renders any mix of station, city, region and tag DTOs as text, so one string comparison
 * checks both order and content. The second test drives the internal city receiver of
 * NetRegionCitiesStations directly, with a listener and a result list it sets itself, to show that
 * a trailing city with no id is skipped.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.CityDTO;
import data.RegionDTO;
import data.StationShortDTO;
import data.TagDTO;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StationServer;
import support.TestApp;

/** The requests no screen uses, each delivering its parsed array. */
@RunWith(RobolectricTestRunner.class)
public class CallerOnlyRequestsTest {

    /**
     * Stations print as their id; cities, regions and tags print as their id and name. Anything
     * else is cast to TagDTO and throws ClassCastException.
     */
    private static String names(Object[] items) {
        List<String> out = new ArrayList<>();
        for (Object o : items)
            out.add(o instanceof StationShortDTO ? ((StationShortDTO) o).id + "" : o instanceof CityDTO ? ((CityDTO) o).id + " " + ((CityDTO) o).name
                    : o instanceof RegionDTO ? ((RegionDTO) o).id + " " + ((RegionDTO) o).name : ((TagDTO) o).id + " " + ((TagDTO) o).name);
        return out.toString();
    }

    @Test
    public void requestsDeliverTheirParsedArrays() {
        StationServer.start();
        TestApp.network(true, false);
        // One slot per request, each filled by its own callback, so the test does not rely on
        // delivery order.
        Object[][] got = new Object[5][];
        new NetMediaFull((data, code) -> got[0] = data);
        new NetCountryRegion((data, code) -> got[1] = data);
        new NetRegionCities((data, code) -> got[2] = data, 20);
        new NetRegionCitiesStations((data, code) -> got[3] = data, 10);
        new NetCategoryTags((data, code) -> got[4] = data, 2);
        assertTrue(TestApp.idleUntil(() -> got[0] != null && got[1] != null && got[2] != null && got[3] != null && got[4] != null));
        assertEquals("[101, 102, 103, 104, 105, 106, 107, 108]", names(got[0]));
        assertTrue(got[0] instanceof StationShortDTO[]);
        assertEquals("[10 Attica, 20 Central Macedonia]", names(got[1]));
        assertEquals("[200 Thessaloniki, 210 Serres]", names(got[2]));
        // Region 10's cities, each followed by its stations: Athens with 101 and 102, then Piraeus
        // with 103 and 104.
        assertEquals("[100 Athens, 101, 102, 110 Piraeus, 103, 104]", names(got[3]));
        assertEquals("[21 News, 22 Talk]", names(got[4]));
    }

    @Test
    public void regionStationsSkipALastCityWithNoId() {
        StationServer.start();
        TestApp.network(true, false);
        Object[][] got = new Object[1][];
        NetworkReceiver listener = (data, code) -> got[0] = data;
        // Sets the static receiver and result list before calling citiesReceiver, which delivers
        // through them.
        NetRegionCitiesStations.receiver = new SoftReference<>(listener);
        NetRegionCitiesStations.toReturn = new ArrayList<>();
        CityDTO athens = new CityDTO();
        athens.id = 100;
        athens.name = "Athens";
        // The default CityDTO is the city with no id; only Athens and its stations come back.
        NetRegionCitiesStations.citiesReceiver.onDataReceived(new CityDTO[] {athens, new CityDTO()}, 200);
        assertTrue(TestApp.idleUntil(() -> got[0] != null));
        assertEquals("[100 Athens, 101, 102]", names(got[0]));
        // Keeps listener strongly reachable until this point, so the SoftReference is not its only
        // reference during the wait.
        assertTrue(listener != null);
    }
}
