/*
 * Lets the user add, edit or delete a custom stream entry in Data.customStreams, and reports the
 * outcome to the target fragment through onActivityResult with ResultAdd, ResultUpdate or
 * ResultDelete. getInstance puts an optional CustomStreamDTO in the arguments. When it is present
 * the dialog is in edit mode, filling both fields and showing the delete button; otherwise it is
 * in add mode. The add/update button checks the name, then the URL, then the URL prefix before
 * saving, and the delete listener removes the stored entry. Both paths expect a target fragment to
 * have been set.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import data.CustomStreamDTO;

import gr.evtabex.android.R;

import main.Core;
import main.Data;
import main.Utils;
import main.analytics.Event;

public class CustomStreamDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Result codes passed to the target fragment's onActivityResult; each call here passes a null
	 * Intent.
	 */
	public static final int ResultAdd = 1;
	public static final int ResultDelete = 2;
	public static final int ResultUpdate = 3;
	
	private static final String Station = "Station";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after getInstance, so this no-title style is the one in effect.
		this.setStyle(DialogFragment.STYLE_NO_TITLE, Data.getDialogThemeStyle());
	}

	EditText nameTxt;
	EditText urlTxt;
	Button addUpdate;
	Button delete;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.custom_stream_dialog, null, false);

		nameTxt = v.findViewById(R.id.custom_stream_name_edittext);
		urlTxt = v.findViewById(R.id.custom_stream_url_edittext);
		addUpdate = v.findViewById(R.id.custom_stream_add_update);
		delete = v.findViewById(R.id.custom_stream_delete);
		
		addUpdate.setOnClickListener(this);
		delete.setOnClickListener(deleteStream);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final CustomStreamDTO dto = getArguments().getParcelable(Station);
		// A non-null argument means edit mode; null means a new entry.
		if ( dto != null ) {
			nameTxt.setText(dto.name);
			urlTxt.setText(dto.streamUrl);
			addUpdate.setText(R.string.custom_stream_update);
			delete.setVisibility(View.VISIBLE);
		}
		else {
			addUpdate.setText(R.string.custom_stream_add);
			delete.setVisibility(View.GONE);
		}
	}
	
	public static CustomStreamDialog getInstance(final CustomStreamDTO dto) {
		final CustomStreamDialog dialog = new CustomStreamDialog();
		final Bundle args = new Bundle();
		args.putParcelable(Station, dto);
		dialog.setArguments(args);
		dialog.setStyle(DialogFragment.STYLE_NORMAL, Data.getDialogThemeStyle());
		return dialog;
	}

	public void onClick(View v) {
		final String name = nameTxt.getText().toString();
		final String stream = urlTxt.getText().toString();
		
		// Checks run in order, so only the first failing field gets a toast.
		if ( Utils.isBlankText(name) ) {
			Toast.makeText(getActivity(), R.string.custom_stream_validate_name, Toast.LENGTH_SHORT).show();
		}
		else if ( Utils.isBlankText(stream) ) {
			Toast.makeText(getActivity(), R.string.custom_stream_validate_stream, Toast.LENGTH_SHORT).show();
		}
		else {
			int type = -1;
			if ( stream.startsWith("http") ) {
				type = 3;
			}
			else if ( stream.startsWith("mms") ) {
				type = 2;
			}
			
			if ( type != -1 ) {
				final CustomStreamDTO dto = getArguments().getParcelable(Station);
				if ( dto != null ) {
					// An update removes the old entry and adds a new one rather than changing it
					// in place.
					Data.customStreams.removeStation(dto);
					Data.customStreams.addStation(new CustomStreamDTO(name, stream, type));
					getTargetFragment().onActivityResult(getTargetRequestCode(), ResultUpdate, null);
				}
				else {
					Data.customStreams.addStation(new CustomStreamDTO(name, stream, type));
					getTargetFragment().onActivityResult(getTargetRequestCode(), ResultAdd, null);
				}
				dismiss();
			}
			else {
				Toast.makeText(getActivity(), R.string.custom_stream_not_supported_url, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Forwards to the application's Core.addEvent. Any exception, such as one from a fragment with
	 * no activity, is swallowed.
	 */
	public void addEvent(Event event, String eventType, String actionPerformed, String nameOfResult) {
		try {
			((Core)getActivity().getApplication()).addEvent(event, eventType, actionPerformed, nameOfResult);
		} catch (Exception e) {}
	}

	View.OnClickListener deleteStream = new View.OnClickListener() {
		
		public void onClick(View v) {
			final CustomStreamDTO dto = getArguments().getParcelable(Station);
			if ( dto != null ) {
				// Only a successful removal notifies the target and closes; otherwise the dialog
				// stays open.
				if ( Data.customStreams.removeStation(dto) ) {
					getTargetFragment().onActivityResult(getTargetRequestCode(), ResultDelete, null);
					dismiss();
				}
			}
		}
	};
}
