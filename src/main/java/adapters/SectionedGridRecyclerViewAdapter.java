package adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The sectioned wrapper for a grid. The RecyclerView must already have its GridLayoutManager:
 * headers span all its columns, so every section starts on a new row.
 */
public class SectionedGridRecyclerViewAdapter extends SectionedListRecyclerViewAdapter {

	public SectionedGridRecyclerViewAdapter(Context context, int sectionLayout, int sectionTextId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
		super(context, sectionLayout, sectionTextId, baseAdapter);
		final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
			}
		});
	}
}
