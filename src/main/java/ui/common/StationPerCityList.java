/*
 * Shows the stations of one city, loaded over the network. getInstance stores the city id and name
 * as arguments. onActivityCreated starts a NetCityStations request with this fragment as receiver,
 * and onDataReceived passes the stations to the list, titled with the city name.
 */
package ui.common;

import android.os.Bundle;

import data.StationShortDTO;

import network.NetCityStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class StationPerCityList extends CustomDualViewList implements NetworkReceiver {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no stored id the default -1 is read and no request starts.
        int id = getArguments().getInt("cityId", -1);
        if (id != -1)
            new NetCityStations(this, id);
    }

    public static StationPerCityList getInstance(int id, String cityName) {
        StationPerCityList list = new StationPerCityList();
        Bundle args = new Bundle();
        args.putInt("cityId", id);
        args.putString("cityName", cityName);
        list.setArguments(args);
        return list;
    }

    @Override
    public void onDataReceived(Object[] data, int code) {
        setData((StationShortDTO[]) data);
    }

    @Override
    protected String getTitle() {
        Bundle args = getArguments();
        // Falls back to the parent title only when there are no arguments at all.
        if (args != null)
            return args.getString("cityName");

        return super.getTitle();
    }
}
