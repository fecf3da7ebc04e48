/*
 * Builds a horizontal bar of four tabs (home, my evtabex, stations, search) in code and marks one
 * tab selected at a time. Tapping an unselected tab clears the other tabs, logs a tabbar analytics
 * event, and sends the matching Messages.OPEN_* message to MainScreen.handler. setCurrentFragment
 * works the other way: it selects the tab that owns the fragment now shown. It hides the whole bar
 * for the player and settings screens, and the next resetSelected call makes the bar visible
 * again.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import gr.evtabex.android.R;

import main.Core;
import main.Data;
import main.Messages;
import main.analytics.Event;

import ui.common.BrowseByCategory;
import ui.common.BrowseByLocation;
import ui.common.BrowseLocalStation;
import ui.common.FeaturingList;
import ui.common.NewStationList;
import ui.common.Settings;
import ui.common.StationPerCategoryList;
import ui.common.StationPerCityList;
import ui.common.StationPerNetworkList;
import ui.common.StationsScreenList;
import ui.common.Top20List;
import ui.per_category.PerCategory;
import ui.per_region.PerLocation;
import ui.player.MoreList;
import ui.player.PlayerFragment;

public class BottomMenu extends LinearLayout implements View.OnClickListener {

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BottomMenu(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Icons use the dark variants when Data.getTheme() is Black and the light ones otherwise; the
     * order of the calls is the left-to-right order on screen.
     */
    private void initialize(Context context) {
        setOrientation(HORIZONTAL);
        final int height = getResources().getDimensionPixelSize(R.dimen.bottom_menu_height);
        setBackgroundColor(Helper.getColor(context, R.attr.bottom_menu_bg));
        setMinimumHeight(height);
        setGravity(Gravity.CENTER_VERTICAL);
        boolean isDark = Data.getTheme() == Data.Theme.Black;
        createItem(context, R.id.bottom_home, R.string.bottom_home, isDark ? R.drawable.bottom_home_dark : R.drawable.bottom_home_light);
        createItem(context, R.id.bottom_my_evtabex, R.string.bottom_my_evtabex, isDark ? R.drawable.bottom_my_evtabex_dark : R.drawable.bottom_my_evtabex_light);
        createItem(context, R.id.bottom_stations, R.string.bottom_stations, isDark ? R.drawable.bottom_stations_dark : R.drawable.bottom_stations_light);
        createItem(context, R.id.bottom_search, R.string.bottom_search, isDark ? R.drawable.bottom_search_dark : R.drawable.bottom_search_light);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected returns early, so no duplicate event or
        // navigation message is sent.
        if (v.isSelected()) return;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(false);
        }

        v.setSelected(true);
        // The cases rely on the ids that createItem sets on each container.
        switch (v.getId()) {
            case R.id.bottom_home:
                addEvent(Event.SELECT_CONTENT,"tabbar_homepage",null,null);
                MainScreen.handler.obtainMessage(Messages.OPEN_HOME).sendToTarget();
                break;
            case R.id.bottom_my_evtabex:
                addEvent(Event.SELECT_CONTENT,"tabbar_my_evtabex",null,null);
                MainScreen.handler.obtainMessage(Messages.OPEN_MY_EVTABEX).sendToTarget();
                break;
            case R.id.bottom_stations:
                addEvent(Event.SELECT_CONTENT,"tabbar_stations",null,null);
                MainScreen.handler.obtainMessage(Messages.OPEN_STATIONS).sendToTarget();
                break;
            case R.id.bottom_search:
                addEvent(Event.SELECT_CONTENT,"tabbar_search",null,null);
                MainScreen.handler.obtainMessage(Messages.OPEN_SEARCH).sendToTarget();
                break;
        }
    }

    /**
     * Each tab is a vertical container holding an icon and a 12sp label. The tab id and the click
     * listener sit on the container, not on its children. A zero width with weight 1 splits the
     * bar equally, so four tabs each get a quarter of the width minus their margins.
     */
    View createItem(Context context, int id, int text, int icon) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        container.setId(id);
        container.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        final int padding = getResources().getDimensionPixelSize(R.dimen.bottom_menu_item_padding);
        final int iconSize = getResources().getDimensionPixelSize(R.dimen.bottom_menu_icon_size);
        ImageView img = new ImageView(context);
        img.setImageResource(icon);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        container.addView(img, lp);

        TextView tv = new TextView(context);
        // 6 dp of top padding separates the label from the icon.
        tv.setPadding(0, Helper.convertDpToPixel(this.getContext(), 6), 0, 0);
        tv.setText(text);
        tv.setTypeface(CustomTypeFaces.UbuntuMedium);
        // A color state list lets the label color follow the selected state, which a selected
        // container passes on to its children.
        tv.setTextColor(AppCompatResources.getColorStateList(context, R.color.bottom_menu_text));
        tv.setTextSize(12);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(tv, lp);

        container.setOnClickListener(this);

        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        lp.setMargins(padding, padding, padding, padding);
        addView(container, lp);
        return container;
    }

    /**
     * All the listed browsing fragments map to the stations tab. A fragment that matches none of
     * the checks leaves every tab unselected. PlayerFragment and Settings hide the bar instead.
     */
    void setCurrentFragment(Fragment fragment) {
        resetSelected();
        if (fragment instanceof Home) findViewById(R.id.bottom_home).setSelected(true);
        else if (fragment instanceof MyEvtabex) findViewById(R.id.bottom_my_evtabex).setSelected(true);
        else if (fragment instanceof StationsScreenList
                || fragment instanceof BrowseByLocation
                || fragment instanceof BrowseByCategory
                || fragment instanceof BrowseLocalStation
                || fragment instanceof FeaturingList
                || fragment instanceof Top20List
                || fragment instanceof NewStationList
                || fragment instanceof PerLocation
                || fragment instanceof PerCategory
                || fragment instanceof StationPerCityList
                || fragment instanceof StationPerCategoryList
                || fragment instanceof StationPerNetworkList
                || fragment instanceof MoreList) findViewById(R.id.bottom_stations).setSelected(true);
        else if (fragment instanceof SearchFragment) findViewById(R.id.bottom_search).setSelected(true);
        else if (fragment instanceof PlayerFragment || fragment instanceof Settings) setVisibility(View.GONE);
    }

    /**
     * Besides clearing the selection, this undoes the GONE that setCurrentFragment sets for the
     * player or settings screens.
     */
    public void resetSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(false);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Events go through the Core application object; any exception, such as a failed cast, is
     * dropped so a tab tap never fails on logging.
     */
    public void addEvent(Event event, String contentType, String itemId, String itemName) {
        try {
            ((Core) getContext().getApplicationContext()).addEvent(event, contentType, itemId, itemName);
        } catch (Exception e) {

        }
    }
}
