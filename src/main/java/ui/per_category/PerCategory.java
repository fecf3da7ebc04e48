/*
 * Shows the stations of one category behind a row of tabs, each tab backed by a child list
 * fragment that fetches its own data. getInstance stores the category id and name as arguments.
 * onCreateView wires the action bar and tab row, then onActivityCreated fills the tabs and opens
 * the first one. onTabChange swaps the child in the shared container, and changeChildFragmentMode
 * passes the list/grid toggle to whichever child is current.
 */
package ui.per_category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import gr.evtabex.android.R;

import main.Data;
import main.analytics.Event;

import ui.CustomDualViewList;
import ui.CustomFragment;
import ui.HorizontalTab;
import ui.MainScreen;

public class PerCategory extends CustomFragment implements HorizontalTab.OnTabChanged {

    /**
     * Assigned in onCreateView, which runs before onActivityCreated, so it is set by the time
     * setTabs is called.
     */
    private HorizontalTab mHorizontalTab;

    /**
     * Kept so changeChildFragmentMode can refresh the button; selected means the mode held by Data
     * is List.
     */
    private View actionbarChangeMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent; the fragment manager attaches the returned view.
        // The region screen uses the same layout and ids.
        View view = inflater.inflate(R.layout.per_location, null);

        // The title is set only when the key is present; otherwise the layout's own text stays.
        if (getArguments() != null && getArguments().containsKey("categoryName")) {
            String title = getArguments().getString("categoryName");
            ((TextView) view.findViewById(R.id.per_location_actionbar_title)).setText(title);
        }

        actionbarChangeMode = view.findViewById(R.id.per_location_actionbar_change_view);
        // The button starts in step with the shared mode, before any toggle.
        actionbarChangeMode.setSelected(Data.getDualViewMode() == Data.DualView.List);
        actionbarChangeMode.setOnClickListener(v -> changeChildFragmentMode());

        mHorizontalTab = view.findViewById(R.id.per_location_horizontal_tab);
        mHorizontalTab.setTabListener(this);

        view.findViewById(R.id.per_location_actionbar_back).setOnClickListener(v -> onSafeBackPressed());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Labels come from a string array, but onTabChange only handles positions 0 to 3. Calling
        // onTabChange(0) here puts a fresh Top list in the container each time this runs.
        mHorizontalTab.setTabs(getActivity().getResources().getStringArray(R.array.per_location_tabs));
        onTabChange(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getInt without a default gives 0 if the key is absent. With id 7 and name Rock, the
        // event carries Stations_category_7 and Stations_category_Rock.
        int categoryId = getArguments().getInt("categoryId");
        String categoryName = (getArguments().containsKey("categoryName")) ? getArguments().getString("categoryName") : "";
        addEvent(Event.VIEW_ITEM, null, "Stations_category_" + categoryId, "Stations_category_" + categoryName);

        FragmentActivity activity = getActivity();
        // Only a MainScreen host is told to update its bottom view for this fragment.
        if (activity instanceof MainScreen) {
            ((MainScreen) activity).updateBottomView(this);
        }
    }

    @Override
    public void onTabChange(int position) {
        // Every call builds a new child from the stored arguments, so returning to a tab creates a
        // list that requests its data again. Position 2 gives PerCategoryGenresList. A position
        // outside 0 to 3 leaves fragment null, and the current child stays.
        int categoryId = getArguments().getInt("categoryId");
        String categoryName = (getArguments().containsKey("categoryName")) ? getArguments().getString("categoryName") : "";
        CustomDualViewList fragment = null;
        switch (position) {
            case 0: // Top
                addEvent(Event.SELECT_CONTENT, "tabmenu _top", null, null);
                fragment = PerCategoryTopList.getInstance(categoryId, categoryName);
                break;
            case 1: // A-Ω
                addEvent(Event.SELECT_CONTENT, "tabmenu _az", null, null);
                fragment = PerCategoryAlphabetaList.getInstance(categoryId, categoryName);
                break;
            case 2: // Genres
                addEvent(Event.SELECT_CONTENT, "tabmenu _ genre", null, null);
                fragment = PerCategoryGenresList.getInstance(categoryId, categoryName);
                break;
            case 3: // Cities
                addEvent(Event.SELECT_CONTENT, "tabmenu _ cities", null, null);
                fragment = PerCategoryCityList.getInstance(categoryId, categoryName);
                break;
        }

        if (fragment != null) {
            // replace drops the child already in the container, so only one list lives there at a
            // time.
            getChildFragmentManager().beginTransaction().replace(R.id.per_location_fragment_container, fragment).commit();
        }
    }

    void changeChildFragmentMode() {
        // The child is looked up by container id rather than kept in a field, so it follows every
        // replace made by onTabChange.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.per_location_fragment_container);
        if (fragment instanceof CustomDualViewList) {
            ((CustomDualViewList) fragment).changeMode();
        }
        if (actionbarChangeMode != null) {
            // The state is read back from Data rather than flipped here, so it shows whatever mode
            // changeMode left. The event name then follows it: selected gives change_to_list.
            actionbarChangeMode.setSelected(Data.getDualViewMode() == Data.DualView.List);
        }
        addEvent((actionbarChangeMode.isSelected()) ? "change_to_list" : "change_to_grid", null);
    }

    /**
     * Values go into arguments because Android keeps them when it recreates the fragment, which is
     * why the other methods read them back from getArguments.
     */
    public static PerCategory getInstance(int categoryId, String categoryName) {
        PerCategory fragment = new PerCategory();
        Bundle data = new Bundle();
        data.putInt("categoryId", categoryId);
        data.putString("categoryName", categoryName);
        fragment.setArguments(data);
        return fragment;
    }
}
