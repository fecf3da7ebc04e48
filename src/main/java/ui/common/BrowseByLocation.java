/*
 * Loading starts in getNetData, which passes this fragment to NetRegions as the receiver, and the
 * reply becomes the list adapter in onDataReceived. Each row shows only the region name through a
 * cached view holder. Selecting a row posts the region to the main screen and records a
 * SELECT_CONTENT analytics event, and every resume records a VIEW_ITEM event.
 */
package ui.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import data.RegionDTO;

import gr.evtabex.android.R;

import main.Messages;
import main.analytics.Event;

import network.NetRegions;

import ui.CustomList;
import ui.Helper;
import ui.MainScreen;

/**
 * Lists the regions fetched from the network; picking one hands the RegionDTO to
 * MainScreen.handler as OPEN_PER_LOCATION.
 */
public class BrowseByLocation extends CustomList
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Thin light-gray separators, one dp high after Helper converts that to pixels.
        getListView().setDivider( Helper.createListDivider(getContext(), R.attr.light_gray) );
        getListView().setDividerHeight( Helper.convertDpToPixel( getContext(), 1 ));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        super.onItemClick(parent, view, pos, id);

        // The adapter holds the received RegionDTO array, so the item at pos is that array's
        // element at the same index.
        RegionDTO region = (RegionDTO) getListView().getAdapter().getItem(pos);
        MainScreen.handler.obtainMessage( Messages.OPEN_PER_LOCATION, region ).sendToTarget();

        addEvent(Event.SELECT_CONTENT, "location", String.valueOf(region.id), region.name);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        addEvent(Event.VIEW_ITEM,null, "Stations_location", "Stations_location");
    }

    @Override
    protected void getNetData()
    {
        //get all locations
        new NetRegions( this );
    }

    @Override
    public void onDataReceived( Object[] data,int code )
    {
        super.onDataReceived( data,code);
        // An answer arriving after the user left the screen is dropped, as in CustomDualViewList.
        if (getActivity() == null) return;
        // The cast assumes the reply is a RegionDTO[]; R.id.text in list_item_text_only is the
        // view both ArrayAdapter and the holder fill.
        setListAdapter(new ArrayAdapter<RegionDTO>(getActivity(),
                R.layout.list_item_text_only, R.id.text, (RegionDTO[]) data)
        {

            class ViewItem
            {
                View view;
                TextView text;
                ViewItem(View view) {
                    this.view = view;
                    text = view.findViewById(R.id.text);
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                // A tag exists only on rows built earlier by this adapter, so recycled rows skip
                // the findViewById lookup.
                if (view.getTag() == null) {
                    view.setTag(new ViewItem(view));
                }

                ViewItem vi = (ViewItem) view.getTag();
                // Overwrites the toString text ArrayAdapter already set, leaving only the region
                // name.
                vi.text.setText( getItem(position).name );

                return vi.view;
            }

        });
    }

    @Override
    protected String getTitle() { return getString(R.string.browse_by_location_title); }

    /**
     * Factory method.
     * @return A new instance of this fragment.
     */
    public static BrowseByLocation getInstance()
    {
        return new BrowseByLocation();
    }

}
