/*
 * Shows stations either as a list or as a 4-column grid, with optional section headers, and can
 * switch between the two. Callers pass a list that mixes String entries, which become section
 * titles, with StationShortDTO entries. setSectionData splits this list into stations and header
 * positions, then builds a fresh sectioned adapter for the mode stored in Data. The action bar
 * with its back and mode buttons appears only when getTitle returns a non-empty string.
 * emptyAdapterObserver swaps the list for the empty text when the adapter has no items.
 */
package ui;

import adapters.RecyclerItemClickListener;
import adapters.Section;
import adapters.SectionedGridRecyclerViewAdapter;
import adapters.SectionedListRecyclerViewAdapter;
import adapters.StationGridAdapter;
import adapters.StationListAdapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.StationShortDTO;

import gr.evtabex.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import main.Data;
import main.Messages;
import main.analytics.Event;

public class CustomDualViewList extends CustomFragment implements RecyclerItemClickListener.OnItemClickListener {
	private RecyclerView itemContainer;
	private TextView emptyTextView;
	private View actionbarChangeMode;
    private ProgressBar progress;

	/**
	 * The mixed list last passed to setSectionData; changeMode, removeItemAt and item clicks all
	 * read from it.
	 */
	private ArrayList<? extends Object> data = null;
	private GridItemDecoration gridItemDecoration;
	private ListItemDecoration listItemDecoration;

	/**
	 * Stays false until the first setSectionData call, so the progress bar keeps showing while no
	 * data has arrived.
	 */
	private boolean areDataLoaded = false;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_dual_view, container, false);
		itemContainer = view.findViewById(R.id.itemContainer);
		emptyTextView = view.findViewById(R.id.emptyText);
		progress = view.findViewById(R.id.progress);

		// The action bar is shown only when there is a title
		if(showActionBar()){ 
			((TextView) view.findViewById(R.id.custom_dual_list_actionbar_title)).setText(getTitle());
			view.findViewById(R.id.custom_dual_list_actionbar_back) .setOnClickListener(v -> onSafeBackPressed());
			actionbarChangeMode = view.findViewById(R.id.custom_dual_list_actionbar_change_view);
			actionbarChangeMode.setOnClickListener(v -> changeMode());
			// The mode button is shown selected while list mode is active.
			actionbarChangeMode.setSelected(Data.getDualViewMode() == Data.DualView.List);
		}
		else view.findViewById(R.id.custom_dual_list_actionbar_container).setVisibility(View.GONE);

		Context context = inflater.getContext();

		gridItemDecoration = new GridItemDecoration(context);
		listItemDecoration = new ListItemDecoration(context);

		itemContainer.addOnItemTouchListener(new RecyclerItemClickListener(context, itemContainer, this));

		emptyTextView.setVisibility(View.GONE);

        return view;
	}

	/**
	 * The array is copied into an ArrayList so that removeItemAt can remove entries; a list from
	 * Arrays.asList alone has a fixed size.
	 */
	protected void setData(StationShortDTO[] data) {
		setData(new ArrayList<>(Arrays.asList(data)));
	}

	protected void setData(ArrayList<StationShortDTO> data) {
		setSectionData(data);
	}
	
	/**
	 * Runs again on every data change or mode switch, rebuilding the layout manager, the
	 * decoration and the adapter from scratch.
	 */
	protected void setSectionData(ArrayList<? extends Object> data) {
		Context context = getContext();
		// A detached fragment has no context, so the data is dropped rather than stored.
		if(context == null) return;
		this.data = data;
        areDataLoaded = true;
		itemContainer.setHasFixedSize(true);
		// Both decorations are removed before one is added, so repeated rebuilds never stack their
		// spacing.
		itemContainer.removeItemDecoration(gridItemDecoration);
		itemContainer.removeItemDecoration(listItemDecoration);
		List<Section> sections = new ArrayList<>();
		ArrayList<StationShortDTO> stations = new ArrayList<>();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				Object o = data.get(i);
				// Each String marks a header before the next station. For example, ["A", s1, s2,
				// "B", s3] gives sections (0,"A") and (2,"B") over stations [s1, s2, s3]. Entries
				// of any other type are skipped.
				if (o instanceof String) {
					sections.add(new Section(stations.size(), (String) o));
				} else if (o instanceof StationShortDTO) {
					stations.add((StationShortDTO) o);
				}
			}
		}

		if(Data.getDualViewMode() == Data.DualView.List) {
			itemContainer.setLayoutManager(new LinearLayoutManager(context));

			itemContainer.addItemDecoration(listItemDecoration);

			// Your adapter:
			StationListAdapter stationAdapter = new StationListAdapter(getActivity(), stations);

			// Your section adapter:
			SectionedListRecyclerViewAdapter adapter = new SectionedListRecyclerViewAdapter(context, R.layout.section_list_item, R.id.section, stationAdapter);
			// Add your sections
			adapter.setSections(sections.toArray(new Section[sections.size()]));
			adapter.registerAdapterDataObserver(emptyAdapterObserver);
			// And finally your RecyclerView
			itemContainer.setAdapter(adapter);
			// Registering the observer does not fire it, so it is called once by hand to set the
			// empty state.
			emptyAdapterObserver.onChanged();
		}
		else if(Data.getDualViewMode() == Data.DualView.Grid) {
			// The span of 4 must match the columns value in GridItemDecoration.
			itemContainer.setLayoutManager(new GridLayoutManager(context, 4));
			itemContainer.addItemDecoration(gridItemDecoration);

			// Your adapter:
			StationGridAdapter stationAdapter = new StationGridAdapter(getActivity(), stations);

			// Your section adapter:
			SectionedGridRecyclerViewAdapter adapter = new SectionedGridRecyclerViewAdapter(context, R.layout.section_grid_item, R.id.section, itemContainer,  stationAdapter);
			// Add your sections
			adapter.setSections(sections.toArray(new Section[sections.size()]));
			adapter.registerAdapterDataObserver(emptyAdapterObserver);
			// And finally your RecyclerView
			itemContainer.setAdapter(adapter);
			emptyAdapterObserver.onChanged();
		}

	}

    RecyclerView.AdapterDataObserver emptyAdapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (itemContainer != null) {
                RecyclerView.Adapter wrapperAdapter = itemContainer.getAdapter();
                if (wrapperAdapter != null) {
                    if (wrapperAdapter.getItemCount() == 0) {
                        itemContainer.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        itemContainer.setVisibility(View.VISIBLE);
                        emptyTextView.setVisibility(View.GONE);
                    }
                }
            }
            if(areDataLoaded) progress.setVisibility(View.GONE);
        }
    };

    public void changeMode() {
		// Any mode other than List becomes List, and List becomes Grid; the view is then rebuilt
		// from the same data.
		Data.setDualViewMode(Data.getDualViewMode() == Data.DualView.List ? Data.DualView.Grid : Data.DualView.List);

		if(actionbarChangeMode != null) actionbarChangeMode.setSelected(Data.getDualViewMode() == Data.DualView.List);
		setSectionData(data);
	}
	
	@Override
	public void onItemClick(View view, int position) {
		// The position is looked up in the mixed data list, and only StationShortDTO entries open
		// the player.
		Object o = data.get(position);
		if(o instanceof StationShortDTO) {
			StationShortDTO station = (StationShortDTO)o;
			// Sends the station id as arg1 of OPEN_PLAYER to MainScreen.handler.
			MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, station.id, 0).sendToTarget();
			addEvent(Event.SELECT_CONTENT, "station", String.valueOf(station.id), station.name);
		}
	}

	@Override
	public void onLongItemClick(View view, int position) {

	}

	/**
	 * The position must hold a station; a String entry there makes the cast throw
	 * ClassCastException.
	 */
	protected StationShortDTO getStationAt(int position) {
		return (StationShortDTO) data.get(position);
	}
	
	public void removeItemAt(int position) {
		data.remove(position);
		setSectionData(data);
	}

	protected boolean showActionBar() {
		return !TextUtils.isEmpty(getTitle());
	}

	protected String getTitle() {
		return "";
	}
	
	/**
	 * Gives grid cells 8 dp gaps. The gap doubles to 16 dp on the outer left and right edges and
	 * above the first row of each section, and headers get no offset.
	 */
	public class GridItemDecoration extends RecyclerView.ItemDecoration {

		private int space;

		public GridItemDecoration(Context context) {
			space = Helper.convertDpToPixel(context, 8);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The cast holds because this decoration is only added in grid mode, where the adapter
			// is a SectionedGridRecyclerViewAdapter.
			SectionedGridRecyclerViewAdapter adapter = (SectionedGridRecyclerViewAdapter) parent.getAdapter();

			int position = parent.getChildAdapterPosition(view);

			if (adapter.isSectionHeaderPosition(position)) {
				return;
			}

			// Subtracts the header position plus one. For example, a header at 5 and an item at 11
			// give index 5, which is column 1 and row 1, so the item gets 8 dp on every side.
			int sectionPosition = position - adapter.getSectionHeaderPosition(position) - 1;

			final int columns = 4;
			final int column = sectionPosition % columns;
			final int row = sectionPosition / columns;

			outRect.bottom = space;
			if(row == 0) outRect.top = space * 2;
			else outRect.top = space;
			if(column == 0) {
				outRect.left = space * 2;
				outRect.right = space;
			}
			else if(column == columns - 1) {
				outRect.left = space;
				outRect.right = space * 2;
			}
			else {
				outRect.left = space;
				outRect.right = space;
			}
		}
	}

	/**
	 * List dividers are drawn in the theme's light_gray color; the value 16 is passed to
	 * Helper.createRecyclerViewDivider as given.
	 */
	public class ListItemDecoration extends DividerItemDecoration {

		public ListItemDecoration(Context context) {
			super(context, DividerItemDecoration.VERTICAL);
			setDrawable(Helper.createRecyclerViewDivider(context, R.attr.light_gray, 16));
		}
	}
}
