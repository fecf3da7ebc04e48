/*
 * Runs the station search screen around a SearchView. Text changes are debounced by 500 ms before
 * the station cursor from Data.mediaList is queried again and swapped into the result list.
 * Tapping a result opens the player through MainScreen's handler with the row's _id and saves the
 * query in the search history. The history list shows while the query is empty, hides while typing
 * and is cleared by its close button. Voice input goes through the speech recognizer, and its
 * first result is submitted as the query.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;

import gr.evtabex.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.Data;
import main.Messages;
import main.OnActivityResult;
import main.analytics.Event;
import main.analytics.Param;

public class SearchFragment extends CustomFragment
        implements SearchView.OnQueryTextListener, View.OnClickListener, OnActivityResult,
        AdapterView.OnItemClickListener
{
    private SearchView searchView;

    private CursorAdapter searchAdapter;

    private ArrayAdapter<String> historyAdapter;

    /**
     * Latest query text, read by newQueryText when it fires. The initial empty value gives the
     * first cursor.
     */
    private String searchText = "";

    /**
     * Matched in onActivityResult to recognize the speech recognizer's result.
     */
    int REQUEST_CODE = 10;

    private View searchHistoryContainer;

    private View closeHistory;

    private TextView searchViewTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.search, null);

        Context ctx = inflater.getContext();

        closeHistory = v.findViewById(R.id.search_history_close);
        closeHistory.setOnClickListener(this);

        v.findViewById(R.id.search_voice_type_btn).setOnClickListener(this);

        searchViewTitle = v.findViewById(R.id.search_view_title);
        searchViewTitle.setOnClickListener(this);

        searchView = v.findViewById(R.id.search_view);
        // search_src_text is the SearchView's own text field, which is looked up so its colours
        // can be set.
        EditText searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(Helper.getColor(ctx, R.attr.black));
        searchTextView.setTextColor(Helper.getColor(ctx, R.attr.dark_gray));

        // Change the SearchView Images
        ImageView iv = searchView.findViewById(R.id.search_close_btn);
        iv.setImageResource(R.drawable.search_view_close);
        iv = searchView.findViewById(R.id.search_button);
        iv.setImageResource(R.drawable.search_view_icon);

        // search Adapter
        Cursor cursor = Data.mediaList != null ? Data.mediaList.getStations(searchText) : null;
        // The NAME column fills each row. CursorAdapter also needs an _id column, which
        // onItemClick reads.
        searchAdapter = new SimpleCursorAdapter(ctx, R.layout.search_item, cursor, new String[] { "NAME" } , new int[] { R.id.search_item_text }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        searchView.setOnQueryTextListener(this);
        
        ListView searchItems = v.findViewById(R.id.search_items);
        searchItems.setAdapter(searchAdapter);
        searchItems.setOnItemClickListener(this);
        searchItems.setEmptyView(v.findViewById(R.id.search_items_empty));

        // savedHistory is used only to decide whether the history block starts hidden. The adapter
        // gets its own list from a second call.
        List<String> savedHistory = Data.getSavedSearchHistory();

        // History Adapter
        ListView historyItems = v.findViewById(R.id.search_history_items);
        searchHistoryContainer = v.findViewById(R.id.search_history_container);
        historyAdapter = new ArrayAdapter<String>(ctx, R.layout.search_history_item,
                R.id.search_history_item_text, Data.getSavedSearchHistory());
        historyItems.setAdapter(historyAdapter);
        // setIconified(false) expands the search view. Submitting with true then runs
        // onQueryTextSubmit, so the entry is saved and reported again.
        historyItems.setOnItemClickListener((parent, view, position, id) -> {
            searchView.setIconified(false);
            searchView.setQuery(historyAdapter.getItem(position), true);
        });

        if(savedHistory.size() == 0) {
            searchHistoryContainer.setVisibility(View.GONE);
        }

        // The title covers the collapsed search view and is hidden while the view is expanded. The
        // check repeats on every layout change, so it follows both opening and closing.
        searchView.addOnLayoutChangeListener( (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->{
            if (searchView.isIconfiedByDefault() && !searchView.isIconified()) {
                searchViewTitle.setVisibility(View.GONE);
            } else {
                searchViewTitle.setVisibility(View.VISIBLE);
            }
        } );

        return v;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if(Data.DEBUG) Log.d("TunerApp", "[SearchFragment] onQueryTextChange : "+newText);

        // An empty query reloads the history and shows it after 500 ms. Any text hides it at once
        // and drops a pending show.
        if(TextUtils.isEmpty(newText)) {
            historyAdapter.clear();
            // History is reloaded from Data each time, so queries saved since the view was built
            // also appear.
            historyAdapter.addAll(Data.getSavedSearchHistory());
            searchHistoryContainer.postDelayed(showHistory, 500);
        } else {
            searchHistoryContainer.removeCallbacks(showHistory);
            searchHistoryContainer.setVisibility(View.GONE);
        }

        // The hint mirrors the typed text.
        searchView.setQueryHint(newText);

        try
        {
            searchText = newText;

            // For example, typing "r", "ra" and "rad" 200 ms apart cancels the first two posts, so
            // a single query for "rad" runs 500 ms after the last key.
            searchView.removeCallbacks(newQueryText);
            searchView.postDelayed(newQueryText, 500);
        }
        catch (Exception e)
        {
            if(Data.DEBUG) Log.e("TunerApp", "onQueryTextChange : ", e);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        addSearchHistory(query);
        // Returning false lets the SearchView's default submit handling run as well.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (searchAdapter != null)
        {
            Object item = searchAdapter.getItem(position);
            // For a cursor adapter, getItem returns the cursor moved to that row, which is why
            // "_id" is read straight from it. The cursor stays the adapter's, so it stays open.
            if(item instanceof Cursor)
            {
                Cursor cursor = (Cursor)item;
                // The station ID is passed as arg1 of OPEN_PLAYER.
                int stationID = cursor.getInt(cursor.getColumnIndex("_id"));
                MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, stationID, 0)
                        .sendToTarget();
            }

            // The current query is recorded even when the item is not a cursor.
            addSearchHistory(searchView.getQuery().toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_history_close:
                searchHistoryContainer.setVisibility(View.GONE);
                // The adapter keeps its entries until the next empty query reloads them from the
                // now empty history.
                Data.clearSavedSearchHistory();
                // analytics event
                addEvent("clear_search_history", null);
                break;
            case R.id.search_view_title:
                searchView.setIconified(false);
                break;
            case R.id.search_voice_type_btn:
                try {
                    Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

                    // If the recognizer cannot be started, the exception is swallowed and the
                    // button does nothing.
                    startActivityForResult(i, REQUEST_CODE);
                } catch (Exception e) {}

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // analytics events
        addEvent(Event.VIEW_ITEM, null,"Search","Search");

        FragmentActivity host = getActivity();
        // The bottom view is only updated when the host is MainScreen.
        if(host instanceof MainScreen)
            ((MainScreen) host).updateBottomView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's list goes, so its cursor is closed with it.
        searchAdapter.changeCursor(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);

            if(results != null && results.size() > 0) {
                searchView.setIconified(false);
                // Submitting runs onQueryTextSubmit, so the spoken text is also saved in the
                // history.
                searchView.setQuery(results.get(0), true);
            }
        }
    }

    /**
     * Kept in a field so that removeCallbacks can cancel the same instance that postDelayed
     * queued.
     */
    private Runnable showHistory = () -> searchHistoryContainer.setVisibility(View.VISIBLE);

    private Runnable newQueryText = new Runnable()
    {
        @Override
        public void run()
        {
            if(Data.DEBUG) Log.d("TunerApp", "[SearchFragment] newQueryText : "+searchText);
            // changeCursor closes the previous cursor, so each debounced query releases the last
            // one.
            if (searchAdapter != null && Data.mediaList != null)
                searchAdapter.changeCursor(Data.mediaList.getStations(searchText));
        }
    };

    void addSearchHistory(String query) {
        // Empty or null queries are neither stored nor reported.
        if (!TextUtils.isEmpty(query)) {
            Data.addSavedSearchHistory(query);
            // analytics event
            Map<Param, String> params = new HashMap<>();
            params.put(Param.SEARCH_TERM, query);
            addEvent(Event.SEARCH, params);
        }
    }

    /**
     * get SearchFragment instance
     */
    public static SearchFragment getInstance()
    {
        return new SearchFragment();
    }
}
