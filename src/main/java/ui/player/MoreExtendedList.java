/*
 * Shows a station's related content as one screen made of two child fragments: a list fetched by
 * station id and a list of the station's city, categories and network. The station arrives as a
 * parcelable argument and is handed to both children when the host is first created.
 */
package ui.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import data.StationDTO;

import gr.evtabex.android.R;

import ui.CustomFragment;

public class MoreExtendedList extends CustomFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more_extended, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StationDTO station = getArguments().getParcelable("station");
        if (station != null && savedInstanceState == null) {
            // Both child lists are replaced in one transaction so they change together. Without a
            // station, both containers stay empty; a restored fragment keeps its restored lists.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.more_extended_list_more_list, MoreList.getInstance(station.id))
                    .replace(R.id.more_extended_list_extra_item_list, MoreExtraItemList.getInstance(station))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Stores the station under the "station" key, the same key onActivityCreated reads; a null
     * station leaves both child containers empty.
     */
    public static MoreExtendedList getInstance(StationDTO station) {
        MoreExtendedList fragment = new MoreExtendedList();
        Bundle args = new Bundle();
        args.putParcelable("station", station);
        fragment.setArguments(args);
        return fragment;
    }
}
