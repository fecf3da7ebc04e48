/*
 * Shows the stations of one category, loaded over the network. getInstance stores the category id
 * and name as arguments. onActivityCreated starts a NetCategoryStations request with this fragment
 * as receiver, and onDataReceived hands the stations to the list, titled with the stored name.
 */
package ui.common;

import android.os.Bundle;

import data.StationShortDTO;

import network.NetCategoryStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class StationPerCategoryList extends CustomDualViewList implements NetworkReceiver {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // -1 marks a missing id, and then no request is made.
        int id = getArguments().getInt("categoryId", -1);
        if (id != -1)
            new NetCategoryStations(this, id);
    }

    public static StationPerCategoryList getInstance(int id, String categoryName) {
        StationPerCategoryList list = new StationPerCategoryList();
        Bundle args = new Bundle();
        args.putInt("categoryId", id);
        args.putString("categoryName", categoryName);
        list.setArguments(args);
        return list;
    }

    @Override
    public void onDataReceived(Object[] data, int code) {
        // The result array must be a StationShortDTO[] at runtime for this cast to pass; code is
        // not read.
        setData((StationShortDTO[]) data);
    }

    @Override
    protected String getTitle() {
        Bundle args = getArguments();
        if (args != null)
            return args.getString("categoryName");

        return super.getTitle();
    }
}
