/*
 * Fetches one category's stations grouped by genre and flattens the sections into one list for
 * setSectionData. onActivityCreated starts the request with this fragment passed as its receiver.
 */
package ui.per_category;

import android.os.Bundle;

import data.SectionDTO;
import data.StationShortDTO;

import java.util.ArrayList;

import network.NetCategoryByGenreStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class PerCategoryGenresList extends CustomDualViewList implements NetworkReceiver {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int categoryId = getArguments().getInt("categoryId", -1);
        if (categoryId != -1) {
            // The request is made only when an id other than -1 was stored.
            new NetCategoryByGenreStations(this, categoryId);
        }
    }

    @Override
    public void onDataReceived(Object[] objects, int code) {
        // Headers and stations are added in response order, each header directly before its
        // stations. Section A with two stations and section B with one give five items: A, s1, s2,
        // B, s3. An empty response gives an empty list.
        ArrayList data = new ArrayList();

        for (SectionDTO element : (SectionDTO[]) objects) {
            data.add(element.sectionHeader);
            for (StationShortDTO station : element.stations) {
                data.add(station);
            }
        }

        setSectionData(data);
    }

    public static PerCategoryGenresList getInstance(int categoryId, String categoryName) {
        PerCategoryGenresList fragment = new PerCategoryGenresList();

        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        fragment.setArguments(bundle);

        return fragment;
    }
}
