/*
 * Shows newly added stations. The request starts when the activity is created, with this fragment
 * as receiver, and the reply is cast to StationShortDTO[] and passed to setData.
 */
package ui.common;

import android.os.Bundle;

import data.StationShortDTO;

import gr.evtabex.android.R;

import network.NetNewStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class NewStationList extends CustomDualViewList implements NetworkReceiver
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //get all new stations
        new NetNewStations( this );
    }

    @Override
    public void onDataReceived(Object[] results, int code)
    {
        setData( (StationShortDTO[]) results );
    }

    @Override
    protected String getTitle() { return getString(R.string.browse_new_radios); }

    /**
     * Factory method.
     * @return A new instance of fragment NewStationList.
     */
    public static NewStationList getInstance()
    {
        return new NewStationList();
    }

}
