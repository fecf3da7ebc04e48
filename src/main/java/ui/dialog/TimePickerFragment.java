/*
 * Shows a 24-hour time picker set from a given Calendar. When Done is pressed, it hands the chosen
 * hour and minute to the target fragment if that fragment implements TimePickerResult. instance
 * packs the start time, as milliseconds, and a title string resource into the arguments. onCreate
 * rebuilds the Calendar from them, and onCreateDialog, which depends on that, builds the picker
 * and keeps it for onClick to read.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import gr.evtabex.android.R;

import java.util.Calendar;

import main.Data;

import ui.CustomDialogFragment;

public class TimePickerFragment extends CustomDialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Callback for the target fragment; requestCode is the target request code, so one fragment
	 * can tell several pickers apart.
	 */
	public interface TimePickerResult {
		public void onTimePicker(int requestCode, int hour, int minute);
	}
	
	static String TITLE_RESOURCE = "TITLE_RESOURCE";
	static String START_TIME = "START_TIME";
	
	public static TimePickerFragment instance(Calendar start, int titleResource) {
		final Bundle args = new Bundle();
		args.putInt(TITLE_RESOURCE, titleResource);
		args.putLong(START_TIME, start.getTimeInMillis());
		
		final TimePickerFragment fragment = new TimePickerFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	Calendar mTime;
	int titleResource;
	TimePicker timePicker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		
		if ( args != null ) {
			mTime = Calendar.getInstance();
			// Only the hour and minute of this Calendar are used, so a start of 14:05 opens the
			// picker at 14:05.
			mTime.setTimeInMillis(args.getLong(START_TIME));
			titleResource = args.getInt(TITLE_RESOURCE);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// mTime is set only when arguments exist, so this fragment expects to be created through
		// instance.
		final int hour = mTime.get(Calendar.HOUR_OF_DAY);
		final int minute = mTime.get(Calendar.MINUTE);
		
		final TimePicker picker = new TimePicker(new ContextThemeWrapper(getActivity(), R.style.TimePickerStyle));
		picker.setIs24HourView(true);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		
		final Dialog dialog = new AlertDialog.Builder(getActivity(), Data.getDialogThemeStyleWithoutBG())
			.setPositiveButton(R.string.done, this)
			.setView(picker)
			.setTitle(titleResource)
			.create();
		
		// Kept so onClick can read the values showing when the button is pressed.
		timePicker = picker;
		
		return dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		Fragment target = getTargetFragment();
		// A target that does not implement the interface gets no callback. Exceptions thrown by
		// the callback are logged.
		if ( target instanceof TimePickerResult ) {
			try {
				TimePickerResult timer = (TimePickerResult)getTargetFragment();
				timer.onTimePicker(getTargetRequestCode(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
