/*
 * Fetches one region's stations grouped by city and turns the sections into one flat list for
 * setSectionData. onActivityCreated starts the request with this fragment passed as its receiver.
 */
package ui.per_region;

import android.os.Bundle;

import data.SectionDTO;
import data.StationShortDTO;

import java.util.ArrayList;

import network.NetRegionByCityStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class PerRegionCityList extends CustomDualViewList implements NetworkReceiver {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int regionId = getArguments().getInt("regionId", -1);
        if (regionId != -1) {
            // The request is made only when a stored id other than -1 exists.
            new NetRegionByCityStations(this, regionId);
        }
    }

    @Override
    public void onDataReceived(Object[] objects, int code) {
        // Each section adds its header and then its stations, keeping their order. Sections A with
        // two stations and B with one give A, s1, s2, B, s3. An empty response gives an empty
        // list.
        ArrayList data = new ArrayList();

        for (SectionDTO item : (SectionDTO[]) objects) {
            data.add(item.sectionHeader);
            for (StationShortDTO station : item.stations) {
                data.add(station);
            }
        }

        setSectionData(data);
    }

    public static PerRegionCityList getInstance(int regionId, String regionName) {
        PerRegionCityList fragment = new PerRegionCityList();

        Bundle bundle = new Bundle();
        bundle.putInt("regionId", regionId);
        bundle.putString("regionName", regionName);
        fragment.setArguments(bundle);

        return fragment;
    }
}
