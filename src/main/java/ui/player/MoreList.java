/*
 * Shows stations related to one station, received through the NetworkReceiver callback after a
 * request made with the station id.
 */
package ui.player;

import android.os.Bundle;

import data.StationShortDTO;

import network.NetRelated;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class MoreList extends CustomDualViewList implements NetworkReceiver {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // -1 marks a missing id, and then no request is made; otherwise NetRelated gets this
        // fragment as receiver, and results reach onDataReceived.
        int stationID = getArguments().getInt("stationID", -1);
        if (stationID != -1)
            new NetRelated(MoreList.this, stationID);
    }

    @Override
    public void onDataReceived(Object[] data, int code) {
        // The code is ignored, and the received array is taken as station summaries.
        setData((StationShortDTO[]) data);
    }

    public static MoreList getInstance(int stationID) {
        MoreList fragment = new MoreList();
        Bundle args = new Bundle();
        args.putInt("stationID", stationID);
        fragment.setArguments(args);
        return fragment;
    }
}
