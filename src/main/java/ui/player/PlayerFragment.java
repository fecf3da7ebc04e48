/*
 * Shows the player screen for one station, whose id arrives in the fragment arguments. The view
 * starts with a spinner and a hidden container. Once the activity exists, it either reuses the
 * station that is already playing or fetches it through NetStationInfo, whose result comes back in
 * onDataReceived. Both paths end in initPlayer, which fills the title, records history, reveals
 * the container, loads the first tab and sets a blurred logo background. The tabs swap child
 * fragments into player_container, and the static handler runs the change-stream and call menu
 * actions against theStation.
 */
package ui.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import data.StationDTO;

import gr.evtabex.android.R;

import main.Core;
import main.Data;
import main.Messages;
import main.WeakReferenceHandler;
import main.analytics.Event;

import network.NetStationInfo;
import network.NetworkReceiver;

import ui.CustomFragment;
import ui.Helper;
import ui.HorizontalTab;
import ui.MainScreen;
import ui.common.HistoryList;
import ui.dialog.ChangeStreamDialog;

public class PlayerFragment extends CustomFragment implements NetworkReceiver, HorizontalTab.OnTabChanged, View.OnClickListener {

	public static String TAG = "PlayerFragment";

	/**
	 * Reassigned in every onActivityCreated, so messages sent through it reach the fragment
	 * created most recently.
	 */
	public static PlayerHandler handler;

	private TextView mActionBarTitle;
	private HorizontalTab mHorizontalTab;
	private View mPlayerContainer;
	private ProgressBar progressBar;
	/**
	 * Stays null until initPlayer runs, and the share action ignores taps while it is null.
	 */
	private StationDTO theStation = null;

	ImageView blurLogo;
	
	
	/**
	 * Stores the id under "stationID", the key onActivityCreated reads back with a default of -1.
	 */
	public static PlayerFragment getInstance(int stationId) {
		PlayerFragment fragment = new PlayerFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("stationID", stationId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cleared so a recreated view holds no station until initPlayer runs again.
		theStation = null;
		View view = inflater.inflate(R.layout.player, container, false);
		
		mActionBarTitle = view.findViewById(R.id.player_actionbar_title);
		view.findViewById(R.id.player_actionbar_back).setOnClickListener(this);
		view.findViewById(R.id.player_actionbar_cast).setOnClickListener(this);
		view.findViewById(R.id.player_actionbar_share).setOnClickListener(this);
		progressBar = view.findViewById(R.id.player_progress);
		progressBar.setVisibility(View.VISIBLE);
		mHorizontalTab = view.findViewById(R.id.player_tab);
		mHorizontalTab.setTabListener(this);
		mPlayerContainer = view.findViewById(R.id.player_container);
		mPlayerContainer.setVisibility(View.GONE);
		
		blurLogo = view.findViewById(R.id.play_now_logo_blur);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);

		handler = new PlayerHandler(this);

		// A missing id gives -1, so no fetch starts and the spinner keeps showing.
		int stationID = getArguments().getInt("stationID", -1);

		StationDTO playingStation = Core.getPlayingStation();
		// If station 12 is playing and this screen opens for 12, the network request is skipped
		// and the in-memory station is used.
		if (playingStation != null && playingStation.id == stationID) {
			// Posted to the progress bar's queue so initPlayer runs after this callback returns;
			// any exception it throws is discarded.
			progressBar.post(() -> {
				try {
					initPlayer(playingStation);
				} catch (Exception e) {
				}
			});

		} else {
			if (stationID != -1) {
				// The fragment is passed as the NetworkReceiver, so the fetched station is
				// delivered to onDataReceived.
				new NetStationInfo(this, stationID);
			}
		}
		mHorizontalTab.setTabs(getActivity().getResources().getStringArray(R.array.player_tabs));
	}

	@Override
	public void onResume() {
		super.onResume();

		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity instanceof MainScreen) {
			MainScreen ms = (MainScreen) fragmentActivity;
			ms.updateBottomView(this);
			ms.updateBottomPlayer();
		}
	}

	@Override
	public void onDataReceived(Object[] data, int code) {
		try {
			// Only a StationDTO array with exactly one element starts the player. An empty or
			// longer array, or any other type, leaves the spinner visible.
			if (data != null && (data instanceof StationDTO[])) {
				StationDTO[] stations = (StationDTO[]) data;
				if (stations.length == 1) {
					StationDTO station = stations[0];
					initPlayer(station);
				}
			}
		} catch (Exception e) {
		}
	}

	void initPlayer(StationDTO station) {

		theStation = station;
		// Runs on both the reuse path and the fetch path, so every opening of the screen is added
		// to history.
		Data.addToHistory(theStation);
		
		mActionBarTitle.setText(station.name);
		mPlayerContainer.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// Loads the PlayNow child fragment directly, without going through the tab widget's own
		// selection.
		onTabChange(0);
		
		((MainScreen)getActivity()).setPlayNowStation(theStation);
		
		if(station != null) {
			// Blurred, bordered copy of the big logo as background
			Core.downloadImages.download(station.getBigLogo(), blurLogo, (Bitmap original) -> {
				Context ctx = getContext();
				if(ctx != null) {
					return Helper.blur(ctx, Helper.withBorder(original, Helper.convertDpToPixel(ctx, 16f)));
				}
				
				return original;
			});
		}
	}

	@Override
	public void onTabChange(int index) {
		CustomFragment newFragment = null;

		// Indexes 0 to 2 map to the three tabs. Any other index leaves newFragment null, and the
		// container is left as it is.
		switch (index) {
			case 0:
				newFragment = PlayNow.getInstance(theStation);
				break;
			case 1:
				newFragment = MoreExtendedList.getInstance(theStation);
				break;
			case 2:
				newFragment = HistoryList.getInstance();
				break;
		}

		if (newFragment != null) {
			try {
				// Replaces whatever child currently fills player_container; any exception from the
				// commit is discarded.
				getChildFragmentManager().beginTransaction().replace(R.id.player_container, newFragment).commit();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.player_actionbar_back:
				onSafeBackPressed();
				break;
			case R.id.player_actionbar_share:
				if(theStation != null) {
					addEvent(Event.SHARE, "station", String.valueOf(theStation.id ), null);
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					// The shared text is the station name, then a newline, then its playerURL.
					sharingIntent.putExtra(Intent.EXTRA_TEXT, theStation.name + "\n" + theStation.playerURL);
					startActivity(Intent.createChooser(sharingIntent, "Share link!"));
				}
				break;
			case R.id.player_actionbar_cast:

				// Three intent actions are tried in turn: the wireless display settings, then a
				// vendor display picker, then the cast settings. A toast appears only when all
				// three fail. The outer catch handles any other exception thrown by the first
				// attempt.
				try {
					Intent intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();
					try {
						startActivity(new Intent("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG"));
					} catch (Exception e) {
						try {
							startActivity(new Intent("android.settings.CAST_SETTINGS"));
						} catch (Exception e2) {
							Toast.makeText(getActivity(), "Device not supported", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Device not supported", Toast.LENGTH_LONG).show();

				}

				break;
		}
	}

	public static class PlayerHandler extends WeakReferenceHandler<PlayerFragment> {

		public PlayerHandler(PlayerFragment reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(PlayerFragment ref, Message msg) {

			// MENU_CHANGE_STREAM opens a ChangeStreamDialog for the current station. MENU_CALL
			// opens the dialer with the station's number filled in, or shows a not-supported toast
			// if the station has no number.
			switch (msg.what) {
				case Messages.MENU_CHANGE_STREAM: {
					ChangeStreamDialog.getInstance(ref.theStation)
							.show(ref.getFragmentManager(), ChangeStreamDialog.class.getName());
				}
				break;
				case Messages.MENU_CALL: {
					if (ref.theStation.hasTel()) {
						try {
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still has to place the call.
							ref.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ref.theStation.tel)));
						} catch (ActivityNotFoundException anfe) {
						}
					} else {
						Toast.makeText(ref.getActivity(), R.string.not_supported, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	}

}
