/*
 * Loading starts in getNetData, which passes this fragment to NetCategories as the receiver. The
 * reply arrives in onDataReceived and becomes the list adapter, with each row showing only the
 * category name through a cached view holder. Selecting a row does two things: it posts a message
 * to the main screen and records a SELECT_CONTENT analytics event. Every resume records a
 * VIEW_ITEM event.
 */
package ui.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import data.CategoryDTO;

import gr.evtabex.android.R;

import main.Messages;
import main.analytics.Event;

import network.NetCategories;

import ui.CustomList;
import ui.Helper;
import ui.MainScreen;

/**
 * Lists the categories fetched from the network; picking one hands the CategoryDTO to
 * MainScreen.handler as OPEN_PER_CATEGORY.
 */
public class BrowseByCategory extends CustomList
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Thin light-gray separators, one dp high once Helper converts that to pixels.
        getListView().setDivider( Helper.createListDivider(getContext(), R.attr.light_gray) );
        getListView().setDividerHeight( Helper.convertDpToPixel( getContext(), 1 ));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        super.onItemClick(parent, view, pos, id);

        // The adapter was built from the received CategoryDTO array, so the item at pos is that
        // array's element at the same index.
        CategoryDTO category = (CategoryDTO) getListView().getAdapter().getItem(pos);
        MainScreen.handler.obtainMessage( Messages.OPEN_PER_CATEGORY, category ).sendToTarget();

        addEvent(Event.SELECT_CONTENT, "category", String.valueOf(category.id), category.name);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        addEvent(Event.VIEW_ITEM,null, "Stations_category", "Stations_category");
    }

    @Override
    protected void getNetData()
    {
        //get all categories
        new NetCategories( this );
    }

    @Override
    public void onDataReceived( Object[] data, int code )
    {
        super.onDataReceived( data, code);
        // An answer arriving after the user left the screen is dropped, as in CustomDualViewList.
        if (getActivity() == null) return;
        // The cast assumes the reply is a CategoryDTO[]; R.id.text inside list_item_text_only is
        // the view that both ArrayAdapter and the holder write into.
        setListAdapter(new ArrayAdapter<CategoryDTO>(getActivity(),
                R.layout.list_item_text_only, R.id.text, (CategoryDTO[]) data)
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
                // Only rows this adapter built earlier carry a tag, so a recycled row reuses its
                // holder and skips findViewById.
                if (view.getTag() == null) {
                    view.setTag(new ViewItem(view));
                }

                ViewItem vi = (ViewItem) view.getTag();
                // Replaces the toString text that ArrayAdapter has already put in the row, so the
                // row shows just the category name.
                vi.text.setText( getItem(position).name );

                return vi.view;
            }

        });
    }

    @Override
    protected String getTitle() { return getString(R.string.browse_by_category_title); }

    /**
     * Factory method.
     * @return A new instance of this fragment.
     */
    public static BrowseByCategory getInstance()
    {
        return new BrowseByCategory();
    }

}
