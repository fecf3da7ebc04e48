package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import gr.evtabex.android.R;

import java.lang.ref.WeakReference;

import main.Data;

/**
 * "No network connection" notice with one button that closes it. Core shows it on every failed
 * network check, often several times in a row, so show() adds it only when no notice with that
 * tag is in the activity yet (a restored one after rotation counts too).
 */
public class NotConnectedDialog extends CustomDialogFragment {

	/**
	 * The manager of the last show() until its commit has run and findFragmentByTag can see the
	 * dialog: show() commits asynchronously, so calls in the same main-loop turn would not see it.
	 */
	private static WeakReference<FragmentManager> pending = new WeakReference<>(null);

	public static NotConnectedDialog getInstance() {
		return new NotConnectedDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity(), Data.getDialogThemeStyleWithoutBG())
				.setMessage(R.string.network_connectivity_not_connection)
				// An AlertDialog button dismisses the dialog, which removes this fragment.
				.setPositiveButton(R.string.done, null)
				.create();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		if (pending.get() == manager || manager.findFragmentByTag(tag) != null) {
			return;
		}
		// Throws after onSaveInstanceState, before anything is marked; Core ignores it.
		super.show(manager, tag);
		final WeakReference<FragmentManager> mine = new WeakReference<>(manager);
		pending = mine;
		// Queued after the commit on the main looper, so by then the dialog is findable.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (pending == mine) pending = new WeakReference<>(null);
		});
	}
}
