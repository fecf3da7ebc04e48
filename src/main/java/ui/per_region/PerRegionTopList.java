/*
 * Fetches the top stations of one region and shows them through setData. onActivityCreated starts
 * the request with this fragment passed as its NetworkReceiver.
 */
package ui.per_region;

import android.os.Bundle;

import data.StationShortDTO;

import network.NetRegionTop;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class PerRegionTopList extends CustomDualViewList implements NetworkReceiver {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The -1 default skips the request when the id is missing, and also when -1 itself was
        // passed to getInstance.
        int regionId = getArguments().getInt("regionId", -1);
        if (regionId != -1) {
            new NetRegionTop(this, regionId);
        }
    }

    @Override
    public void onDataReceived(Object[] objects, int code) {
        // code is not checked. The array must be a StationShortDTO[] or the cast throws.
        setData((StationShortDTO[]) objects);
    }

    public static PerRegionTopList getInstance(int regionId, String regionName) {
        PerRegionTopList fragment = new PerRegionTopList();

        Bundle bundle = new Bundle();
        bundle.putInt("regionId", regionId);
        bundle.putString("regionName", regionName);
        fragment.setArguments(bundle);

        return fragment;
    }
}
