/*
 * Shows the top-rated stations: onActivityCreated starts a NetTop20Stations request with this
 * fragment as receiver, and onDataReceived passes the returned stations to the list. The title
 * comes from the browse_rating_top_20 string.
 */
package ui.common;

import android.os.Bundle;

import data.StationShortDTO;

import gr.evtabex.android.R;

import network.NetTop20Stations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class Top20List extends CustomDualViewList implements NetworkReceiver {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new NetTop20Stations(this);
    }

    @Override
    public void onDataReceived(Object[] data, int code) {
        // The result array must be a StationShortDTO[] at runtime for the cast to pass.
        setData((StationShortDTO[]) data);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.browse_rating_top_20);
    }

    public static Top20List getInstance() {
        return new Top20List();
    }
}
