/*
 * Shows three tabs: favorites, custom streams and history. Each tab change swaps a list fragment
 * into a child container and shows or hides the action-bar buttons that fit that tab. getInstance
 * stores the starting tab in the arguments, and onActivityCreated fills in the tab titles and
 * shows that tab. Clicks handle back, clearing the history, toggling the list or thumbnail mode of
 * the current list, and adding a custom stream.
 */
package ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import gr.evtabex.android.R;

import main.Data;
import main.analytics.Event;

import ui.common.CustomStreamList;
import ui.common.FavoritesList;
import ui.common.HistoryList;
import ui.dialog.CustomStreamDialog;

public class MyEvtabex extends CustomFragment implements HorizontalTab.OnTabChanged, View.OnClickListener {

    /**
     * Kept as fields so that onTabChange can show or hide them for each tab.
     */
    View addCustomStream, actionbarChangeMode, actionbarClearHistory;
    private HorizontalTab mHorizontalTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_evtabex, null);
        mHorizontalTab = v.findViewById(R.id.my_evtabex_tab);
        mHorizontalTab.setTabListener(this);

        addCustomStream = v.findViewById(R.id.my_evtabex_actionbar_add);
        addCustomStream.setOnClickListener(this);
        v.findViewById(R.id.my_evtabex_actionbar_back).setOnClickListener(this);

        actionbarChangeMode = v.findViewById(R.id.my_evtabex_actionbar_thumbs);
        actionbarChangeMode.setOnClickListener(this);
        actionbarClearHistory = v.findViewById(R.id.my_evtabex_actionbar_clear_history);
        actionbarClearHistory.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tabs are filled here, after onCreateView has set the button fields that onTabChange
        // uses.
        mHorizontalTab.setTabs(getActivity().getResources().getStringArray(R.array.my_evtabex_tabs));
        // Arguments must exist, which getInstance ensures, and a missing key falls back to tab 0.
        int selectedTab = getArguments().getInt("selectedTab", 0);
        onTabChange(selectedTab);
        mHorizontalTab.setSelected(selectedTab);
    }

    @Override
    public void onTabChange(int selectedTab) {
        // Only the custom stream list gets a tag, so the add button can find it later by
        // CustomStreamList.TAG.
        String tag = "";
        CustomDualViewList fragment = null;
        // Tab 0 shows favorites, 1 custom streams and 2 history. These match the 0 and 2 that
        // MainScreen passes for OPEN_MY_EVTABEX and OPEN_HISTORY. Any other index changes nothing.
        switch (selectedTab) {
            case 0:
                fragment = FavoritesList.getInstance();
                addCustomStream.setVisibility(View.GONE);
                actionbarClearHistory.setVisibility(View.GONE);
                addEvent(Event.SELECT_CONTENT, "my_tabmenu_favourite", null, null);
                break;

            case 1:
                fragment = CustomStreamList.getInstance();
                tag = CustomStreamList.TAG;
                addCustomStream.setVisibility(View.VISIBLE);
                actionbarClearHistory.setVisibility(View.GONE);

                addEvent(Event.SELECT_CONTENT, "my_tabmenu_custom", null, null);
                break;

            case 2:
                fragment = HistoryList.getInstance();
                addCustomStream.setVisibility(View.GONE);
                actionbarClearHistory.setVisibility(View.VISIBLE);

                addEvent(Event.SELECT_CONTENT, "my_tabmenu__history", null, null);
                break;
            default:
                break;
        }

        // The replace is not added to a back stack, so switching tabs adds no back entries.
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.my_evtabex_container, fragment, tag)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // Lets the bottom menu mark this screen as current each time it resumes.
        if (activity instanceof MainScreen)
            ((MainScreen) activity).updateBottomView(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_evtabex_actionbar_back:
                onSafeBackPressed();
                break;
            case R.id.my_evtabex_actionbar_clear_history:
                // Yes clears the stored history and calls onTabChange(2), which puts in a new
                // history list and logs the tab event again.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), Data.getDialogThemeStyleWithoutBG())
                        .setTitle(R.string.my_evtabex_clean_history_text)
                        .setPositiveButton(R.string.my_evtabex_clean_history_yes,
                                (dialog, which) -> {
                                    Data.clearHistory();
                                    onTabChange(2);
                                })
                        .setNegativeButton(R.string.my_evtabex_clean_history_no,
                                (dialog, which) -> dialog.dismiss()).create();
                alertDialog.show();
                // Button colors are set after show(), because only after that does getButton
                // return the buttons.
                int color = Color.parseColor("#0079ff");
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);

                break;
            case R.id.my_evtabex_actionbar_thumbs:
                // The mode toggle acts on whichever list is in the child container. The button is
                // then marked selected when the stored mode is List.
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.my_evtabex_container);
                if (fragment instanceof CustomDualViewList)
                    ((CustomDualViewList) fragment).changeMode();
                if (actionbarChangeMode != null) {
                    actionbarChangeMode.setSelected(Data.getDualViewMode() == Data.DualView.List);
                }
                break;
            case R.id.my_evtabex_actionbar_add:
                // The add button is visible only on tab 1, where the list carries this tag.
                // Request code 1 lets the dialog report back to that list.
                Fragment customStreamList = getChildFragmentManager().findFragmentByTag(CustomStreamList.TAG);

                CustomStreamDialog streamDialog = CustomStreamDialog.getInstance(null);
                streamDialog.setTargetFragment(customStreamList, 1);
                streamDialog.show(getChildFragmentManager(), "AddCustomStream");

                addEvent("add_custom_station", null);
                break;
        }
    }

    /**
     * The tab index is stored in the arguments, which onActivityCreated reads back.
     */
    public static MyEvtabex getInstance(int selectedTab) {
        Bundle args = new Bundle();
        MyEvtabex f = new MyEvtabex();
        args.putInt("selectedTab", selectedTab);
        f.setArguments(args);
        return f;
    }
}
