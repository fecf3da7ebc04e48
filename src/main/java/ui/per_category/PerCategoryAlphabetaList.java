package ui.per_category;

import android.os.Bundle;

import data.StationShortDTO;

import network.NetCategoryStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

/**
 * A-Ω tab for one category: requests that category's stations and shows them as one flat list.
 */
public class PerCategoryAlphabetaList extends CustomDualViewList implements NetworkReceiver {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // -1 marks a missing id, in which case no request is sent and the list stays empty.
        int category = getArguments().getInt("categoryId", -1);
        if (category != -1) {
            new NetCategoryStations(this, category);
        }
    }

    @Override
    public void onDataReceived(Object[] object, int requestCode) {
        // requestCode is not checked. The array must be a StationShortDTO[] or the cast throws.
        setData((StationShortDTO[]) object);
    }

    public static PerCategoryAlphabetaList getInstance(int category, String categoryName) {
        PerCategoryAlphabetaList fragment = new PerCategoryAlphabetaList();

        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", category);
        bundle.putString("categoryName", categoryName);
        fragment.setArguments(bundle);

        return fragment;
    }
}
