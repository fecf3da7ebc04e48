/*
 * Lists a station's city, categories and network as tappable rows, and on a tap asks the main
 * screen to show the stations of that city, category or network. onActivityCreated turns the
 * station argument into ExtendItem rows, the adapter stores each row's item as a view tag, and
 * onItemClick reads that tag back to pick the message.
 */
package ui.player;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import data.Category;
import data.StationDTO;

import gr.evtabex.android.R;

import java.util.ArrayList;

import main.Messages;
import main.Utils;

import ui.CustomList;
import ui.MainScreen;

public class MoreExtraItemList extends CustomList {

    enum Type {City, Category, Network}

    /**
     * One row: which kind of grouping it is, the label shown, and the id sent as the first message
     * argument on a tap.
     */
    class ExtendItem {
        public Type type;
        public String name;
        public Integer id;

        public ExtendItem(Type type, String name, Integer id) {
            this.type = type;
            this.name = name;
            this.id = id;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StationDTO station = getArguments().getParcelable("station");
        if (station != null) {
            // Rows keep this order: city, then each category in station order, then network. A
            // part is skipped when its name is blank or its id is 0, so a city, two categories and
            // network id 0 give three rows.
            ArrayList<ExtendItem> items = new ArrayList<>();
            if (!Utils.isBlankText(station.city) && station.cityID != 0)
                items.add(new ExtendItem(Type.City, station.city, station.cityID));
            for (Category category : station.categories)
                if (!Utils.isBlankText(category.categoryname) && category.categoryid != 0)
                    items.add(new ExtendItem(Type.Category, category.categoryname, category.categoryid));
            if (!Utils.isBlankText(station.network) && station.networkID != 0)
                items.add(new ExtendItem(Type.Network, station.network, station.networkID));
            setListAdapter(new ArrayAdapter<ExtendItem>(getActivity(), R.layout.more_extra_items_list_item, R.id.text, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ExtendItem item = getItem(position);
                    // The base adapter inflates or reuses the row and fills R.id.text; the holder
                    // is cached in the plain tag so findViewById runs once per row view, and the
                    // text is then replaced with the item name.
                    View convertedView = super.getView(position, convertView, parent);
                    if (convertedView.getTag() == null)
                        convertedView.setTag(new ViewItem(convertedView));
                    ViewItem views = (ViewItem) convertedView.getTag();
                    views.text.setText(item.name);
                    // Kept under a keyed tag so it does not clash with the holder tag; onItemClick
                    // reads it back.
                    views.view.setTag(R.id.clickItem, item);
                    return views.view;
                }

                class ViewItem {
                    View view;
                    TextView text;

                    ViewItem(View view) {
                        this.view = view;
                        this.text = view.findViewById(R.id.text);
                    }
                }
            });
        }
        // Runs whether or not a station was given, so this list never shows its action bar.
        actionBarContainer.setVisibility(
                View.GONE
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        super.onItemClick(parent, v, position, id);
        // Rows without an ExtendItem tag are ignored. The item id goes as arg1 and its name as the
        // payload; arg2 is always 0.
        if (v.getTag(R.id.clickItem) instanceof ExtendItem) {
            ExtendItem item = (ExtendItem) v.getTag(R.id.clickItem);
            switch (item.type) {
                case City:
                    MainScreen.handler.obtainMessage(Messages.MENU_STATION_PER_CITY, item.id, 0, item.name).sendToTarget();
                    break;
                case Category:
                    MainScreen.handler.obtainMessage(Messages.MENU_STATION_PER_CATEGORY, item.id, 0, item.name).sendToTarget();
                    break;
                case Network:
                    MainScreen.handler.obtainMessage(Messages.MENU_STATION_PER_NETWORK, item.id, 0, item.name).sendToTarget();
                    break;
            }
        }
    }

    public static MoreExtraItemList getInstance(StationDTO station) {
        MoreExtraItemList fragment = new MoreExtraItemList();
        Bundle args = new Bundle();
        args.putParcelable("station", station);
        fragment.setArguments(args);
        return fragment;
    }
}
