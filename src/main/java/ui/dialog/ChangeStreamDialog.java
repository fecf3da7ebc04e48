/*
 * Shows a station's live stream variants as a list of bitrates and passes the chosen one to the
 * main screen's player. getInstance stores the station in the arguments. onCreateView inflates the
 * list, and onActivityCreated, which runs after it, fills that list from the station's liveUrls.
 * Each row carries its LiveDTO as a view tag, which onItemClick reads back to post a PLAYER_PLAY
 * message before the dialog closes.
 */
package ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import data.LiveDTO;
import data.StationDTO;

import gr.evtabex.android.R;

import main.Data;
import main.Messages;

import ui.MainScreen;

public class ChangeStreamDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	private static final String Station = "Station";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NORMAL, Data.getDialogThemeStyle());
	}
	
	ListView bitrateList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_stream_dialog, null, false);

		// Kept in a field because the adapter is attached later, in onActivityCreated.
		bitrateList = v.findViewById(R.id.change_stream_list);
		
		return v;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.change_stream_title);
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final StationDTO dto = getArguments().getParcelable(Station);
		// The leading space separates number and unit, so a bitrate of 128 is shown as "128", a
		// space, then the resource text.
		final String kbps = " " + getResources().getString(R.string.change_stream_kbps);
		
		bitrateList.setAdapter(new ArrayAdapter<LiveDTO>(getActivity(), android.R.layout.simple_list_item_1, dto.liveUrls) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				final LiveDTO liveDTO = getItem(position);
				v.setText(liveDTO.liveBitrate + kbps);
				// The tag lets onItemClick recover the item from the clicked view alone, without
				// going back to the adapter.
				v.setTag(liveDTO);
				return v;
			}
			
		});
		
		bitrateList.setOnItemClickListener(this);
	}
	
	public static ChangeStreamDialog getInstance(final StationDTO dto) {
		final ChangeStreamDialog dialog = new ChangeStreamDialog();
		final Bundle args = new Bundle();
		args.putParcelable(Station, dto);
		dialog.setArguments(args);
		dialog.setStyle(DialogFragment.STYLE_NORMAL, Data.getDialogThemeStyle());
		return dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if ( view.getTag() instanceof LiveDTO ) {
			final LiveDTO liveDTO = (LiveDTO)view.getTag();
			// PLAYER_PLAY: plays the picked stream on the main screen handler
			MainScreen.handler.obtainMessage(Messages.PLAYER_PLAY, liveDTO.liveBitrate, 0, liveDTO.getLiveUrl()).sendToTarget();
		}
		// Closes on every click, including a row whose tag is not a LiveDTO.
		dismiss();
	}
	

}
