package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import data.StationShortDTO;

import gr.evtabex.android.R;

import java.util.List;

/**
 * One grid cell per station, Home's logo and name cell. Clicks are caught by
 * RecyclerItemClickListener, not here.
 */
public class StationGridAdapter extends RecyclerView.Adapter<StationGridAdapter.ViewHolder> {
	private final LayoutInflater inflater;
	private final List<StationShortDTO> stations;

	public StationGridAdapter(Context context, List<StationShortDTO> stations) {
		this.inflater = LayoutInflater.from(context);
		this.stations = stations;
	}

	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.home_station_item, parent, false);
		// Home's cell wraps its content; here it fills its column, so the logo is centred in it.
		view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		return new ViewHolder(view);
	}

	@Override public void onBindViewHolder(ViewHolder holder, int position) {
		StationShortDTO station = stations.get(position);
		StationListAdapter.showLogo(station, holder.image);
		holder.text.setText(station.name);
	}

	@Override public int getItemCount() {
		return stations.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView text;

		ViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.home_station_item_image);
			text = view.findViewById(R.id.home_station_item_text);
		}
	}
}
