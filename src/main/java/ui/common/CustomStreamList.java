/*
 * Lists the user's own streams from Data.customStreams, each wrapped as a StationDTO for the
 * shared dual-view list. The list is rebuilt when the activity is created and on every
 * onActivityResult. A tap hands the stream straight to the player; a long press opens
 * CustomStreamDialog for that entry, with this fragment as its target.
 */
package ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import data.CustomStreamDTO;
import data.StationDTO;

import java.util.ArrayList;

import main.Core;
import main.Data;
import main.analytics.Event;

import ui.CustomDualViewList;
import ui.MainScreen;
import ui.dialog.CustomStreamDialog;

public class CustomStreamList extends CustomDualViewList
{
    public static String TAG = "CustomStreamList";

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadCustomStreamAsStationDTO();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        loadCustomStreamAsStationDTO();
    }

    private void loadCustomStreamAsStationDTO()
    {
        // Items keep the order of getCustomStreamList, so list positions match that list's
        // indices.
        ArrayList<StationDTO> list = new ArrayList<>();
        for( CustomStreamDTO dto : Data.customStreams.getCustomStreamList() )
            list.add( StationDTO.FactoryCustomStream(dto) );

        setSectionData( list );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        addEvent(Event.VIEW_ITEM,null,"my_custom", "my_custom");
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // The stream is handed to the player itself: its dummy id -1 cannot be fetched, and every
        // custom stream shares it, so the playing one is dropped first.
        Core.setPlayingStation(null);
        ((MainScreen) getActivity()).setPlayNowStation((StationDTO) getStationAt(position));
        super.onItemClick(view, position);
    }

    @Override
    public void onLongItemClick(View view, int position)
    {
        // The position is then used directly as an index into getCustomStreamList, which holds
        // only while the shown list mirrors it one to one.
        super.onLongItemClick(view, position);
        //long click to edit
        CustomStreamDialog cs = CustomStreamDialog.getInstance( Data.customStreams.getCustomStreamList().get(position));
        cs.setTargetFragment(this,1);
        // Shown through the parent fragment's child manager, so this fragment must be nested
        // inside another fragment.
        cs.show(this.getParentFragment().getChildFragmentManager(),"UpdateCustomStream");

        addEvent( "edit_custom_station", null );
    }

    public static CustomStreamList getInstance()
    {
        return new CustomStreamList();
    }
}
