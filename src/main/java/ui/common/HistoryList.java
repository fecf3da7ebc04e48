/*
 * Shows the listening history from Data.getHistory, set through the view's message queue once
 * onActivityCreated returns. Each resume repaints the background with the theme's white and logs a
 * VIEW_ITEM event.
 */
package ui.common;

import android.os.Bundle;

import gr.evtabex.android.R;

import main.Data;
import main.analytics.Event;

import ui.CustomDualViewList;
import ui.Helper;

public class HistoryList extends CustomDualViewList
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getView().post(() -> setData( Data.getHistory() ));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        getView().setBackgroundColor( Helper.getColor( getActivity(), R.attr.white) );
        addEvent(Event.VIEW_ITEM,null,"my_history", "my_history");
    }

    public static HistoryList getInstance()
    {
        return new HistoryList();
    }

}
