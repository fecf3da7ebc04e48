/*
 * Shows the saved favorite stations; a long press removes the pressed station both from
 * Data.favorites and from the visible list.
 */
package ui.common;

import android.os.Bundle;
import android.view.View;

import main.Data;
import main.analytics.Event;

import ui.CustomDualViewList;

public class FavoritesList extends CustomDualViewList
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Posted to the view's message queue, so setData runs after onActivityCreated has
        // returned.
        getView().post(() -> setData( Data.favorites.getFavorites() ));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        addEvent(Event.VIEW_ITEM,null,"my_favorite", "my_favorite");
    }

    @Override
    public void onItemClick(View view, int position)
    {
        super.onItemClick(view, position);
    }

    @Override
    public void onLongItemClick(View view, int position)
    {
        super.onLongItemClick(view, position);
        Data.favorites.removeStation( getStationAt(position) );
        // The store and the adapter are separate, so both need the removal for the screen to match
        // the saved favorites.
        removeItemAt(position);
    }

    public static FavoritesList getInstance()
    {
        return new FavoritesList();
    }

}
