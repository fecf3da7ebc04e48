package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import data.CodecID;
import data.StationDTO;
import data.StationShortDTO;

import gr.evtabex.android.R;

import java.util.List;

import main.Core;

/**
 * One row per station: logo, name and the extra line. Clicks are caught by
 * RecyclerItemClickListener, not here.
 */
public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.ViewHolder> {
	private final LayoutInflater inflater;
	private final List<StationShortDTO> stations;

	public StationListAdapter(Context context, List<StationShortDTO> stations) {
		this.inflater = LayoutInflater.from(context);
		this.stations = stations;
	}

	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.station_list_item, parent, false));
		TextViewCompat.setTextAppearance(holder.name, Core.getStyleResource(R.attr.list_station_line01));
		TextViewCompat.setTextAppearance(holder.extra, Core.getStyleResource(R.attr.list_station_line02));
		return holder;
	}

	@Override public void onBindViewHolder(ViewHolder holder, int position) {
		StationShortDTO station = stations.get(position);
		showLogo(station, holder.image);
		holder.name.setText(station.name);
		holder.extra.setText(station.getExtraLine());
	}

	@Override public int getItemCount() {
		return stations.size();
	}

	/**
	 * A custom stream (live codec CUSTOM) gets the bundled icon, any other station its downloaded
	 * logo. The tag is cleared first, so that a download still running for the view's previous
	 * station does not land on it.
	 */
	static void showLogo(StationShortDTO station, ImageView image) {
		image.setTag(null);
		if (station instanceof StationDTO && ((StationDTO) station).getLiveCodecID() == CodecID.CUSTOM)
			image.setImageResource(R.drawable.icon_custom_station);
		else {
			image.setImageResource(0);
			Core.downloadImages.download(station.getLogo(), image);
		}
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView name;
		TextView extra;

		ViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.station_list_item_image);
			name = view.findViewById(R.id.station_list_item_text);
			extra = view.findViewById(R.id.station_list_item_extra);
		}
	}
}
