package adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a base adapter and puts header rows between its rows. The header of the i-th section sits
 * at position firstPosition + i, so positions here are the indices of a list that holds every
 * header just before its section's first station.
 */
public class SectionedListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	// Apart from the base adapter's view types, and from RecyclerView.INVALID_TYPE (-1).
	private static final int SECTION_TYPE = Integer.MIN_VALUE;

	private final LayoutInflater inflater;
	private final int sectionLayout;
	private final int sectionTextId;
	private final RecyclerView.Adapter baseAdapter;
	/** Sections by header position, in ascending order. */
	private final SparseArray<Section> sections = new SparseArray<>();

	public SectionedListRecyclerViewAdapter(Context context, int sectionLayout, int sectionTextId, RecyclerView.Adapter baseAdapter) {
		this.inflater = LayoutInflater.from(context);
		this.sectionLayout = sectionLayout;
		this.sectionTextId = sectionTextId;
		this.baseAdapter = baseAdapter;
	}

	public void setSections(Section[] sections) {
		this.sections.clear();
		for (int i = 0; i < sections.length; i++) this.sections.put(sections[i].firstPosition + i, sections[i]);
		notifyDataSetChanged();
	}

	public boolean isSectionHeaderPosition(int position) {
		return sections.indexOfKey(position) >= 0;
	}

	/**
	 * Position of the nearest header at or before position, or -1 when there is none.
	 */
	public int getSectionHeaderPosition(int position) {
		for (int i = sections.size() - 1; i >= 0; i--) {
			if (sections.keyAt(i) <= position) return sections.keyAt(i);
		}
		return -1;
	}

	/** Position in the base adapter of a row that is not a header. */
	private int toBasePosition(int position) {
		int headers = 0;
		while (headers < sections.size() && sections.keyAt(headers) < position) headers++;
		return position - headers;
	}

	@Override
	public int getItemCount() {
		return baseAdapter.getItemCount() + sections.size();
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeaderPosition(position) ? SECTION_TYPE : baseAdapter.getItemViewType(toBasePosition(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType != SECTION_TYPE) return baseAdapter.onCreateViewHolder(parent, viewType);
		return new SectionViewHolder(inflater.inflate(sectionLayout, parent, false), sectionTextId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isSectionHeaderPosition(position)) ((SectionViewHolder) holder).title.setText(sections.get(position).title);
		else baseAdapter.onBindViewHolder(holder, toBasePosition(position));
	}

	static class SectionViewHolder extends RecyclerView.ViewHolder {
		TextView title;

		SectionViewHolder(View view, int textId) {
			super(view);
			title = view.findViewById(textId);
		}
	}
}
