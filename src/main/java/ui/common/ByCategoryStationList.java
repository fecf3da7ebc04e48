/*
 * Deprecated list of stations for one category. getInstance packs the id and name into the
 * fragment arguments. Once the activity exists, the id is read back, NetCategoryStations is asked
 * for the stations, and onDataReceived shows them.
 */
package ui.common;

import android.os.Bundle;

import data.StationShortDTO;

import network.NetCategoryStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

@Deprecated
public class ByCategoryStationList extends CustomDualViewList implements NetworkReceiver
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // A missing id reads as -1, in which case no request is made and no data is set.
        int cId = args.getInt("categoryId", -1);
        if( cId != -1 )
        {
            new NetCategoryStations(this, cId );
        }
    }

    /**
     * Factory method.
     * @return A new instance of fragment ByCategoryStationList.
     */
    public static ByCategoryStationList getInstance(int categoryId, String categoryName)
    {
        ByCategoryStationList fragment = new ByCategoryStationList();

        Bundle bundle = new Bundle();
        bundle.putInt("categoryId",categoryId);
        bundle.putString("categoryName",categoryName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDataReceived(Object[] results, int code)
    {
        setData( (StationShortDTO[]) results );
    }
}
