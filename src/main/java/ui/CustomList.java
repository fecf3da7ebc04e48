/*
 * A base list-screen fragment. It inflates a layout holding an action bar and a ListView, shows
 * getTitle() in the bar, sends the back button to onSafeBackPressed and passes item clicks to
 * itself. Subclasses override getTitle, getNetData, onItemClick and onDataReceived, and call
 * setListAdapter. getNetData runs in onActivityCreated, after the views exist.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gr.evtabex.android.R;

import network.NetworkReceiver;

public class CustomList extends CustomFragment implements NetworkReceiver, AdapterView.OnItemClickListener {

    private ListView listView;
    protected LinearLayout actionBarContainer;

    /**
     * Inflates and wires the views. getTitle() is read here, before onActivityCreated, so an
     * override must not rely on state that is set up later.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.custom_list, container, false);
        actionBarContainer = v.findViewById(R.id.custom_list_actionbar_container);
        listView = v.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        ((TextView)v.findViewById(R.id.custom_list_actionbar_title)).setText(getTitle());
        v.findViewById(R.id.custom_list_actionbar_back).setOnClickListener(view -> onSafeBackPressed());
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getNetData();
        // The divider colour comes from the light_gray theme attribute, with the default 16 dp
        // side inset, and the divider is 1 dp tall.
        listView.setDivider(Helper.createListDivider(getContext(), R.attr.light_gray));
        listView.setDividerHeight(Helper.convertDpToPixel(getContext(), 1.0f));
    }

    protected ListView getListView(){
        return listView;
    }

    /**
     * Valid only after onCreateView; before that listView is null.
     */
    protected void setListAdapter(ListAdapter adapter){
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    protected void getNetData() { }

    protected String getTitle() {
        return "";
    }

    @Override
    public void onDataReceived(Object[] data, int code) { }
}
