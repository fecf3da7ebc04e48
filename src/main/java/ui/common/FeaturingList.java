/*
 * Shows the top trending stations. The request starts when the activity is created, with this
 * fragment as receiver, and the reply is cast to StationShortDTO[] and passed to setData.
 */
package ui.common;

import android.os.Bundle;

import data.StationShortDTO;

import gr.evtabex.android.R;

import network.NetTopTrending;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class FeaturingList extends CustomDualViewList implements NetworkReceiver
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //get top trending stations
        new NetTopTrending( this );
    }

    @Override
    public void onDataReceived(Object[] results, int code)
    {
        setData( (StationShortDTO[]) results );
    }

    @Override
    protected String getTitle() { return getString(R.string.browse_featuring_now); }

    /**
     * Factory method.
     * @return A new instance of fragment FeaturingList.
     */
    public static FeaturingList getInstance()
    {
        return new FeaturingList();
    }
}
