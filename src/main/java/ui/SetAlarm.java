/*
 * Dialog for a single wake-up alarm that plays a station. Tapping the time text opens a station
 * list, and picking a station starts a network lookup with NetStationInfo while a time picker
 * opens. onTimePicker waits, behind a progress dialog, until onDataReceived has stored the
 * station. It then works out the next matching time and sends the alarm to MainScreen as an
 * AlarmData. A long press cancels the scheduled broadcast and clears the stored alarm.
 */
package ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import data.AlarmData;
import data.LiveDTO;
import data.StationDTO;

import gr.evtabex.android.R;

import java.util.Calendar;

import main.AlarmReceiver;
import main.Data;
import main.Messages;

import network.NetStationInfo;
import network.NetworkReceiver;

import ui.dialog.TimePickerFragment;

public class SetAlarm extends CustomDialogFragment
	implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, NetworkReceiver, TimePickerFragment.TimePickerResult
{
	/**
	 * Shows the stored alarm's time and station, or the not-set text.
	 */
	TextView timeRadio;

	Dialog selectRadioDialog;

	ProgressDialog progress;

	/**
	 * Cursor row ID of the picked station, or -1 before any pick.
	 */
	int selectedId = -1;

	/**
	 * Filled by onDataReceived. It is reset at each pick, so a previous station is never used.
	 */
	StationDTO selectedRadio = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.set_alarm, null);

        timeRadio = v.findViewById(R.id.set_alarm_time_radio);
        timeRadio.setOnClickListener(this);
        timeRadio.setOnLongClickListener(this);

        updateAlarm();

        return v;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setTitle(R.string.set_alarm);

		return dialog;
	}
	
	
	private void updateAlarm()
	{
		AlarmData alarm = Data.getAlarm();
		if(alarm == null)
			timeRadio.setText(R.string.set_alarm_not_set);
		else
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(alarm.timeWakeUp);
			// For example, 7:05 in the device time zone becomes "07:05" followed by a space and
			// the station name.
			timeRadio.setText(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)) +" "+ alarm.name);
		}
	}
	
	/**
	 * get this dialog instance
	 */
	public static SetAlarm getInstance()
	{
		SetAlarm fragment = new SetAlarm();
        fragment.setStyle(STYLE_NORMAL, Data.getDialogThemeStyle());
		return fragment;
	}

	@Override
	public void onClick(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),Data.getDialogThemeStyleWithoutBG());
		builder.setTitle(R.string.set_alarm_title);
		ListView list = new ListView(getActivity());
		list.setOnItemClickListener(this);

        // The cursor belongs to this adapter. The dismiss listener below closes it through
        // changeCursor(null).
        SimpleCursorAdapter searchAdapter = new SimpleCursorAdapter(getActivity(), R.layout.search_item,
                Data.mediaList.getStations(null), new String[] { "NAME" },
                new int[] { R.id.search_item_text }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER );

		list.setAdapter(searchAdapter);

		builder.setView(list);
		selectRadioDialog = builder.create();
		selectRadioDialog.setOnDismissListener(d -> searchAdapter.changeCursor(null));
		selectRadioDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(selectRadioDialog != null)
			selectRadioDialog.dismiss();
	
		// For a cursor-backed list, the item ID is the row's _id value.
		selectedId = (int) parent.getItemIdAtPosition(position);
		
		/* Network Job - ID */
		selectedRadio = null;
		// The lookup starts in its constructor and reports to onDataReceived, possibly after the
		// time is picked.
		new NetStationInfo(this, selectedId);

		TimePickerFragment picker = TimePickerFragment.instance(Calendar.getInstance(), R.string.time_dialog_alarm_title);
		// Setting the target fragment lets the picker report back to onTimePicker.
		picker.setTargetFragment(this,0);
		picker.show(getFragmentManager(), TimePickerFragment.class.getName());
	}


	@Override
	public void onDataReceived(Object[] data, int code) {
		// Only an array holding exactly one StationDTO is accepted. Anything else leaves
		// selectedRadio null, so the progress dismissal does not retry.
		if(data != null && data instanceof StationDTO[])
			if(((StationDTO[]) data).length == 1)
				selectedRadio = ((StationDTO[]) data)[0];
		if(progress != null)
			progress.dismiss();
	}


	@Override
	public void onTimePicker(int id, int hourOfDay, int minute)
	{
		// Until the station info arrives a progress dialog waits; when onDataReceived dismisses it
		// with the info in, the picked time is set.
		if(selectedRadio == null)
		{
			progress = new ProgressDialog(getActivity());
			// The dismissal only retries when the station arrived, so a failed lookup just closes
			// the progress dialog.
			progress.setOnDismissListener(d -> { if(selectedRadio != null) onTimePicker(id, hourOfDay, minute); });
			progress.show();
			return;
		}
		
		Calendar calNow = Calendar.getInstance();
		Calendar calSet = Calendar.getInstance();
		calSet.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calSet.set(Calendar.MINUTE, minute);
		calSet.set(Calendar.SECOND, 0);
		
		// For example, picking 07:15 at 22:30 gives a time already past today, so the alarm moves
		// to 07:15 the next day.
		if(calSet.before(calNow))
			calSet.add(Calendar.DAY_OF_YEAR, 1);
		
		// Pop-Up
		Toast.makeText(getActivity(), getResources().getString(R.string.alarm_setup).replace("@", DateUtils.getRelativeTimeSpanString(calSet.getTimeInMillis(), calNow.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS)), Toast.LENGTH_SHORT).show();

		// station info has arrived (see the wait above)
		LiveDTO live = selectedRadio != null ? selectedRadio.getLiveDTO() : null;
		if(live != null)
		{	// pass to MainScreen
			// The time, stream URL, name and logo go to MainScreen. Without a live stream no alarm
			// is sent, although the toast was still shown.
			MainScreen.handler.obtainMessage(Messages.SET_ALARM,
					new AlarmData(calSet.getTimeInMillis(), live.getLiveUrl(), selectedRadio.name, selectedRadio.getLogo()))
					.sendToTarget();
		}
		
		// The label refresh is queued on the view rather than run inline.
		timeRadio.post(new Runnable() {
			@Override
			public void run() {
				updateAlarm();
			}
		});
	}

	@Override
	public boolean onLongClick(View v) 
	{
		// A long press clears the stored alarm and consumes the event, so onClick does not also
		// run. The scheduled wake-up is cancelled too, as it would still ring.
		((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(getActivity(), 0,
				new Intent(getActivity(), AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
		// The alarm is cleared only after its scheduled broadcast has been cancelled. The cancel
		// matches a PendingIntent with request code 0 and the same AlarmReceiver intent.
		Data.setAlarm(null);
		updateAlarm();
		return true;
	}
}
