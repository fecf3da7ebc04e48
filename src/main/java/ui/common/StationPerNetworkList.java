/*
 * Shows the stations of one network, loaded over the network. getInstance stores the network id
 * and name as arguments. onActivityCreated starts a NetNetworkStations request with this fragment
 * as receiver, and onDataReceived hands the stations to the list, titled with the network name.
 */
package ui.common;

import android.os.Bundle;

import data.StationShortDTO;

import network.NetNetworkStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class StationPerNetworkList extends CustomDualViewList implements NetworkReceiver {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The default -1 stands for a missing id and skips the request.
        int id = getArguments().getInt("networkId", -1);
        if (id != -1)
            new NetNetworkStations(this, id);
    }


    public static StationPerNetworkList getInstance(int id, String networkName) {
        StationPerNetworkList list = new StationPerNetworkList();
        Bundle args = new Bundle();
        args.putInt("networkId", id);
        args.putString("networkName", networkName);
        list.setArguments(args);
        return list;
    }

    @Override
    public void onDataReceived(Object[] data, int code) {
        // The result must be a StationShortDTO[] array at runtime or this cast throws.
        setData((StationShortDTO[]) data);
    }

    @Override
    protected String getTitle() {
        Bundle args = getArguments();
        if (args != null)
            return args.getString("networkName");

        return super.getTitle();
    }
}
