/*
 * Fetches one category's stations and shows them as a plain list. onActivityCreated starts the
 * request with this fragment passed as its NetworkReceiver, and onDataReceived hands the station
 * array to setData.
 */
package ui.per_category;

import android.os.Bundle;

import data.StationShortDTO;

import network.NetCategoryStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class PerCategoryAlphabetaList extends CustomDualViewList implements NetworkReceiver {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The -1 default skips the request when the id is missing, and also when getInstance was
        // given -1 itself. The request object is not kept.
        int categoryId = getArguments().getInt("categoryId", -1);
        if (categoryId != -1) {
            new NetCategoryStations(this, categoryId);
        }
    }

    @Override
    public void onDataReceived(Object[] objects, int code) {
        // code is not checked. The array must be a StationShortDTO[] or the cast throws.
        setData((StationShortDTO[]) objects);
    }

    public static PerCategoryAlphabetaList getInstance(int categoryId, String categoryName) {
        PerCategoryAlphabetaList fragment = new PerCategoryAlphabetaList();

        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        fragment.setArguments(bundle);

        return fragment;
    }
}
