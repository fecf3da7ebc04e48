/*
 * Shows a loading screen while the media list is prepared, then opens MainScreen and finishes
 * itself. A station id carried in the opening link is saved to Data.EXTRA_STATION_ID first.
 */
package ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import gr.evtabex.android.R;

import main.Data;

import network.NetworkReceiver;

public class LoadingScreen extends EvtabexActivity implements NetworkReceiver {
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_screen);

		// if the app was opened from a link carrying a station id
		Intent intent = getIntent();
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				if (data.getPathSegments() != null && data.getPathSegments().size() > 0) {
					String firstSegment = data.getPathSegments().get(0);

					// The id is the text after the last "-i" in the first path segment, so
					// "abc-i42" gives 42. A "-i" at the very start is ignored, and text that is
					// not a number leaves the id unchanged.
					int indexOf = firstSegment.lastIndexOf("-i");
					if (indexOf > 0) {
						try {
							Data.EXTRA_STATION_ID = Integer.parseInt(firstSegment.substring(indexOf + 2));
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	@Override protected void onStart() {
		super.onStart();
		
		// If the list is already loaded, it moves straight on. Otherwise initMediaList is started
		// with this activity, and onDataReceived moves on whatever it delivers.
		if (Data.mediaList == null) {
			Data.initMediaList(this);
		} else {
			goToMainScreen();
		}
	}

	@Override public void onDataReceived(Object[] objects, int code) {
		goToMainScreen();
	}
	
	private void goToMainScreen() {
		startActivity(new Intent(this, MainScreen.class));
		// Finishing removes the loading screen from the back stack.
		finish();
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
