/*
 * Lists the station-browsing entry points as a fixed menu of rows, each with a label and an icon.
 * Labels come from the browse_list string array and icons from six theme attributes, so the icons
 * follow the current theme. A tap is matched by row position to one of six messages posted to
 * MainScreen's handler, after an analytics event. onResume logs a screen view and, when hosted by
 * MainScreen, refreshes its bottom view for this screen.
 */
package ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import gr.evtabex.android.R;

import main.Messages;
import main.analytics.Event;

import ui.CustomList;
import ui.MainScreen;

public class StationsScreenList extends CustomList {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter reads resources and theme attributes from the activity, so it is built here,
        // once the fragment is attached.
        setListAdapter(new MainListAdapter(getActivity()));
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        super.onItemClick(l, v, position, id);
        // Cases follow the row order of browse_list and icons. Position 0 sends
        // OPEN_BROWSE_BY_LOCATION, up to position 5 sending OPEN_NEW_RADIOS. Any other position
        // does nothing beyond the super call.
        switch (position) {
            case 0:
                addEvent(Event.SELECT_CONTENT, "stations_per_location", null, null);
                MainScreen.handler.obtainMessage(Messages.OPEN_BROWSE_BY_LOCATION).sendToTarget();
                break;
            case 1:
                addEvent(Event.SELECT_CONTENT, "stations_per_category", null, null);
                MainScreen.handler.obtainMessage(Messages.OPEN_BROWSE_BY_CATEGORY).sendToTarget();
                break;
            case 2:
                addEvent(Event.SELECT_CONTENT, "stations_local", null, null);
                MainScreen.handler.obtainMessage(Messages.OPEN_LOCAL_RADIO).sendToTarget();
                break;
            case 3:
                addEvent(Event.SELECT_CONTENT, "stations_featuring_now", null, null);
                MainScreen.handler.obtainMessage(Messages.OPEN_FEATURING_NOW).sendToTarget();
                break;
            case 4:
                addEvent(Event.SELECT_CONTENT, "stations_top", null, null);
                MainScreen.handler.obtainMessage(Messages.OPEN_RATING_TOP_20).sendToTarget();
                break;
            case 5:
                addEvent(Event.SELECT_CONTENT, "stations_new", null, null);
                MainScreen.handler.obtainMessage(Messages.OPEN_NEW_RADIOS).sendToTarget();
                break;
        }
    }

    public static StationsScreenList getInstance() {
        return new StationsScreenList();
    }

    @Override
    public void onResume() {
        super.onResume();

        addEvent(Event.VIEW_ITEM, null, "Stations", "Stations");

        FragmentActivity activity = getActivity();
        // The instanceof test skips the bottom-view update under any other host instead of failing
        // a cast.
        if (activity instanceof MainScreen)
            ((MainScreen) activity).updateBottomView(this);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.stations);
    }

    /**
     * Rows are known by position only: getItem returns null and getItemId returns the position,
     * and onItemClick dispatches on that position.
     */
    private class MainListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        String[] texts;
        Drawable[] icons;

        public MainListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            texts = getResources().getStringArray(R.array.browse_list);
            // obtainStyledAttributes resolves each attribute against the activity's current theme;
            // the index passed to getDrawable below is the attribute's place in this array.
            TypedArray a = StationsScreenList.this.getActivity().obtainStyledAttributes(new int[]{
                    R.attr.icon_browse_location,
                    R.attr.icon_browse_categories,
                    R.attr.icon_local,
                    R.attr.icon_atom,
                    R.attr.icon_ratings,
                    R.attr.icon_new_radios
            });
            // Six icons serve however many labels browse_list has, so browse_list must have no
            // more than six entries or getView reads past the end of icons.
            icons = new Drawable[]{
                    a.getDrawable(0),
                    a.getDrawable(1),
                    a.getDrawable(2),
                    a.getDrawable(3),
                    a.getDrawable(4),
                    a.getDrawable(5)
            };
            // The TypedArray goes back to the system once the drawables are read and must not be
            // used afterwards.
            a.recycle();
        }


        @Override
        public int getCount() {
            return texts.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when none is passed in, and its
            // children are found once and cached as the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stations_list_item, null);
                convertView.setTag(new ViewItems(convertView));
            }
            ViewItems items = (ViewItems) convertView.getTag();

            items.text.setText(texts[position]);
            items.icon.setImageDrawable(icons[position]);

            return items.view;

        }

        /**
         * Holds a row and its text and icon children, so findViewById runs once per inflated row.
         */
        class ViewItems {
            View view;
            TextView text;
            ImageView icon;

            ViewItems(View view) {
                this.view = view;
                text = view.findViewById(R.id.text);
                icon = view.findViewById(R.id.icon);
            }
        }
    }
}
