/*
 * Builds the home screen, with a horizontal row of categories, rows of local, top-20, new and
 * recently played stations, and a banner ad. Each row's adapter starts its own network request and
 * shows its container only once it has items. The recently played row is rebuilt from stored
 * history on every resume. The local row needs two inputs that arrive in any order: the city list
 * fetched in onCreate and a location from setupLocationListener. checkData waits for both, picks
 * the nearest city and hands its id to the local adapter, while taps become messages for
 * MainScreen.handler.
 */
package ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.CategoryDTO;
import data.CityDTO;
import data.StationShortDTO;

import gr.evtabex.android.R;

import main.Ads;
import main.Core;
import main.Data;
import main.EvtabexAdListener;
import main.Messages;
import main.analytics.Event;

import network.NetCategories;
import network.NetCities;
import network.NetCityStations;
import network.NetNewStations;
import network.NetTop20Stations;
import network.NetworkReceiver;

public class Home extends CustomFragment {
	private static final int RequestLocation = 123;
	FrameLayout adBannerView;
	CityDTO[] cities;
	/**
	 * Location used by the nearest-city search. It is set to the last known fix at setup, replaced
	 * by a fresh fix, and reset to the last known one when the timeout fires. It stays null until
	 * setup finds an enabled provider.
	 */
	Location currentLocation;
	/**
	 * Last fix the chosen provider held when setup ran. It may be null, in which case the timeout
	 * leaves checkData with nothing to do.
	 */
	Location lastKnownLocation;
	LocalCityStationsAdapter localCityStationsAdapter;
	LocationListener locationListener;
	LocationManager locationManager;
	/**
	 * Created by setupLocationListener on the thread that runs it, and holds the pending
	 * timeoutForNewLocation.
	 */
	Handler timeoutHandler;

	public static Home getInstance() {
		return new Home();
	}

	/**
	 * Puts a gap to the right of every item except the last, so gaps sit only between items. Every
	 * row here builds it with the 10 dp padding.
	 */
	public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
		private final int horizontalSpaceHeight;

		public HorizontalSpaceItemDecoration(int horizontalSpaceHeight) {
			this.horizontalSpaceHeight = horizontalSpaceHeight;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
				outRect.right = horizontalSpaceHeight;
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Receives the single fix asked for in setupLocationListener.
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				if (Data.DEBUG) Log.d("EvtabexAPP", "onLocationChanged " + location.getLatitude() + " , " + location.getLongitude());
				// A fresh fix makes the fallback to the last known location unneeded.
				if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeoutForNewLocation);
				currentLocation = location;
				checkData();
			}

			public void onProviderDisabled(String provider) {
				if (Data.DEBUG) Log.d("EvtabexAPP", "onProviderDisabled " + provider);
			}

			public void onProviderEnabled(String provider) {
				if (Data.DEBUG) Log.d("EvtabexAPP", "onProviderEnabled " + provider);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
				if (Data.DEBUG) Log.d("EvtabexAPP", "onStatusChanged " + status + " | " + extras);
			}
		};
		// Both inputs to checkData start empty, so the nearest-city search waits until the city
		// list and a location have arrived.
		currentLocation = null;
		cities = null;

		// The reply goes to networkReceiverCities, which stores the list and runs checkData.
		new NetCities(networkReceiverCities);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		View root = inflater.inflate(R.layout.home, null);
		// Spacing between row items, 10 dp converted to pixels for this screen's density.
		int padding = Helper.convertDpToPixel(context, 10.0F);

		// CATEGORIES
		{
			RecyclerView recycler = root.findViewById(R.id.home_categories);
			LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext(), RecyclerView.HORIZONTAL, false);
			recycler.setLayoutManager(layoutManager);
			// The adapter gets the recycler itself as the container it shows or hides, and starts
			// loading categories as it is built.
			CategoriesAdapter categoriesAdapter = new CategoriesAdapter(recycler);
			recycler.setAdapter(categoriesAdapter);
			HorizontalSpaceItemDecoration spaces = new HorizontalSpaceItemDecoration(padding);
			recycler.addItemDecoration(spaces);
		}

		// LOCAL RADIO
		{
			View localRadioContainer = root.findViewById(R.id.home_local_radio_container);
			// Hidden until the local adapter receives stations for the nearest city.
			localRadioContainer.setVisibility(View.GONE);
			RecyclerView recycler = root.findViewById(R.id.home_local_radio_recycler_view);
			LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext(), RecyclerView.HORIZONTAL, false);
			recycler.setLayoutManager(layoutManager);
			this.localCityStationsAdapter = new LocalCityStationsAdapter(localRadioContainer);
			recycler.setAdapter(localCityStationsAdapter);
			HorizontalSpaceItemDecoration spaces = new HorizontalSpaceItemDecoration(padding);
			recycler.addItemDecoration(spaces);
		}

		// TOP 20
		{
			View top20Container = root.findViewById(R.id.home_top_20_container);
			// Each station row starts hidden and is shown by its adapter only when its request
			// returns at least one station.
			top20Container.setVisibility(View.GONE);
			RecyclerView recycler = root.findViewById(R.id.home_top_20_recycler_view);
			LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext(), RecyclerView.HORIZONTAL, false);
			recycler.setLayoutManager(layoutManager);
			Top20StationsAdapter top20StationsAdapter = new Top20StationsAdapter(top20Container);
			recycler.setAdapter(top20StationsAdapter);
			HorizontalSpaceItemDecoration spaces = new HorizontalSpaceItemDecoration(padding);
			recycler.addItemDecoration(spaces);
		}

		// NEW RADIOS
		{
			View newRadiosContainer = root.findViewById(R.id.home_new_radios_container);
			newRadiosContainer.setVisibility(View.GONE);
			RecyclerView recycler = root.findViewById(R.id.home_new_radios_recycler_view);
			LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext(), RecyclerView.HORIZONTAL, false);
			recycler.setLayoutManager(layoutManager);
			NewStationsAdapter newStationsAdapter = new NewStationsAdapter(newRadiosContainer);
			recycler.setAdapter(newStationsAdapter);
			HorizontalSpaceItemDecoration spaces = new HorizontalSpaceItemDecoration(padding);
			recycler.addItemDecoration(spaces);
		}

		// ADS
		{
			// Any failure while setting up the ad is swallowed, so the rest of the screen still
			// appears.
			try {
				adBannerView = root.findViewById(R.id.home_ad_view);
				final View adBannerContainer = root.findViewById(R.id.home_ad_view_container);
				Ads.loadAdForHome(adBannerView, new EvtabexAdListener() {

					@Override
					public void onAdLoadSuccess() {
						if (adBannerContainer != null) {
							// Visibility changes are posted to the container so they run on its UI
							// thread, whichever thread reports the ad result.
							adBannerContainer.post(() -> {
								try {
									adBannerContainer.setVisibility(View.VISIBLE);
								} catch (Exception e) {}
							});
						}
					}

					@Override
					public void onAdLoadFailure() {
						if (adBannerContainer != null) {
							adBannerContainer.post(() -> {
								try {
									adBannerContainer.setVisibility(View.GONE);
								} catch (Exception e) {}
							});
						}
					}
				});
			} catch (Exception e) {}
		}

		// CLICK LISTENERS
		{
			root.findViewById(R.id.home_actionbar_menu).setOnClickListener(v -> {
				addEvent(Event.SELECT_CONTENT, "Settings", null, null);
				MainScreen.handler.sendEmptyMessage(Messages.MENU_SETTINGS);
			});
			// One listener serves all four section titles and tells them apart by view id.
			root.findViewById(R.id.home_new_radios).setOnClickListener(onSubtitleClick);
			root.findViewById(R.id.home_top_20).setOnClickListener(onSubtitleClick);
			root.findViewById(R.id.home_local_radio).setOnClickListener(onSubtitleClick);
			root.findViewById(R.id.home_recently_listen).setOnClickListener(onSubtitleClick);
		}

		return root;
	}

	/**
	 * Rebuilt on each resume with a new HistoryStationsAdapter, so the row reflects history
	 * recorded while the screen was away. It reads getView(), so it relies on the view existing,
	 * as it does by onResume.
	 */
	private void updateRecentlyListen() {
		View root = getView();

		View recentlyListenContainer = root.findViewById(R.id.home_recently_listen_container);
		// Hidden first. The adapter constructor shows it again if the history has any stations.
		recentlyListenContainer.setVisibility(View.GONE);
		RecyclerView recycler = root.findViewById(R.id.home_recently_listen_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
		recycler.setLayoutManager(layoutManager);
		HistoryStationsAdapter adapter = new HistoryStationsAdapter(recentlyListenContainer);
		recycler.setAdapter(adapter);
		int padding = Helper.convertDpToPixel(recycler.getContext(), 10.0F);
		HorizontalSpaceItemDecoration spaces = new HorizontalSpaceItemDecoration(padding);
		// The view outlives a resume, so its one spacing is kept.
		if (recycler.getItemDecorationCount() == 0) recycler.addItemDecoration(spaces);
	}

	@Override
	public void onResume() {
		super.onResume();
		// recently listen
		updateRecentlyListen();
		addEvent(Event.VIEW_ITEM, null, "Homepage", "Homepage");
		FragmentActivity activity = getActivity();
		// Only a MainScreen host is told to update its bottom view for this fragment.
		if (activity instanceof MainScreen) ((MainScreen) activity).updateBottomView(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the activity is attached, because the permission checks and the location
		// service need it.
		setupLocationListener();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Setup reruns with the next view, so this view's pending fix and fallback go with it.
		if (locationManager != null) locationManager.removeUpdates(locationListener);
		if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeoutForNewLocation);
	}

	/**
	 * Asks for one fix from the network provider, or from GPS if network is off, and arms a
	 * fallback timeout of 20 s for network or 60 s for GPS. Nothing happens unless both fine and
	 * coarse location are granted and one of the two providers is enabled.
	 */
	private void setupLocationListener() {
		FragmentActivity activity = getActivity();
		boolean fineLocation = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
		boolean coarseLocation = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (fineLocation && coarseLocation) {
			int timeoutInterval;
			locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			boolean isEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isEnabled) {
				// A null looper makes the update arrive on the calling thread's looper.
				locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
				this.lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				timeoutInterval = 20000;
			} else {
				isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (isEnabled) {
					locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
					this.lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					timeoutInterval = 60000;
				} else {
					return;
				}
			}
			// The last known fix is used at once, so checkData can already pick a city if the city
			// list arrives before a fresh fix.
			currentLocation = lastKnownLocation;
			// The handler runs timeoutForNewLocation on this thread after the interval, unless a
			// fresh fix cancels it first.
			timeoutHandler = new Handler();
			timeoutHandler.postDelayed(timeoutForNewLocation, timeoutInterval);
		}
	}

	/**
	 * Finds the city nearest currentLocation and passes its id to the local adapter. It returns
	 * early until both the city list and a location are present, so whichever arrives last
	 * triggers the search. With an empty city list the id stays -1 and the local row is cleared.
	 */
	private void checkData() {
		if (cities == null || currentLocation == null) return;
		int cityId = -1;
		// Starts above any real distance in degrees, so the first city with parsed coordinates
		// wins at first.
		double minDistance = Integer.MAX_VALUE;
		for (CityDTO city : cities) {
			double lat = Integer.MAX_VALUE;
			double lon = Integer.MAX_VALUE;
			try {
				lon = Double.parseDouble(city.lon);
				lat = Double.parseDouble(city.lat);
			} catch (NumberFormatException e) {
				lon = Integer.MAX_VALUE;
			}
			// Straight-line distance in degrees, not kilometres. For a location at 37.98, 23.73
			// and a city at 40.64, 22.94: sqrt(0.79² + 2.66²) = sqrt(0.6241 + 7.0756) ≈ 2.77.
			double distance = Math.sqrt(Math.pow(lon - currentLocation.getLongitude(), 2d) + Math.pow(lat - currentLocation.getLatitude(), 2d));
			// The strict comparison keeps the first of several cities at equal distance.
			if (distance < minDistance) {
				minDistance = distance;
				cityId = city.id;
			}
		}
		localCityStationsAdapter.setCityId(cityId);
	}

	/*                    ----------------                     */
	/*                          Adapters                       */
	/*                    ----------------                     */

	private NetworkReceiver networkReceiverCities = (object, code) -> {
		// Stores the fetched city list and retries the nearest-city search, which may have been
		// waiting only for this list.
		cities = (CityDTO[]) object;
		checkData();
	};

	static class CategoryViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
		ImageView image;
		TextView text;

		CategoryViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.home_category_item_image);
			text = view.findViewById(R.id.home_category_item_text);
		}
	}

	/**
	 * Loads the category list itself at construction and shows its container once the list is
	 * non-empty. Tapping a category sends OPEN_PER_CATEGORY with the tapped CategoryDTO.
	 */
	public class CategoriesAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<CategoryViewHolder> implements NetworkReceiver, View.OnClickListener {
		CategoryDTO[] items = new CategoryDTO[0];
		View container;

		CategoriesAdapter(View container) {
			super();
			new NetCategories(this);
			this.container = container;
		}

		@Override public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_category_item, parent, false);
			view.setOnClickListener(this);
			return new CategoryViewHolder(view);
		}

		@Override public void onBindViewHolder(CategoryViewHolder holder, int position) {
			CategoryDTO category = items[position];
			Core.downloadImages.downloadRounded(category.image, holder.image);
			holder.text.setText(category.name);
			// The tag carries the item to onClick, which reads it back instead of looking up the
			// position.
			holder.itemView.setTag(category);
		}

		@Override public int getItemCount() {
			return items.length;
		}

		@Override public void onDataReceived(Object[] objects, int code) {
			// A null reply keeps the previous list, so the row and its visibility stay as they
			// were.
			if (objects != null) items = (CategoryDTO[]) objects;
			notifyDataSetChanged();
			container.setVisibility(items != null && items.length > 0 ? View.VISIBLE : View.GONE);
		}

		@Override public void onClick(View v) {
			CategoryDTO category = (CategoryDTO) v.getTag();
			addEvent(Event.SELECT_CONTENT, "category", String.valueOf(category.id), category.name);
			MainScreen.handler.obtainMessage(Messages.OPEN_PER_CATEGORY, category).sendToTarget();
		}
	}

	/**
	 * Shared binding and click handling for the station rows, where each subclass only supplies
	 * its array through items(). Tapping an item sends OPEN_PLAYER with the station id as the
	 * first argument.
	 */
	abstract public class StationAdapter extends RecyclerView.Adapter<StationViewHolder> implements View.OnClickListener {
		View container;

		StationAdapter(View container) {
			super();
			this.container = container;
		}

		abstract StationShortDTO[] items();

		@Override public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_station_item, parent, false);
			view.setOnClickListener(this);
			return new StationViewHolder(view);
		}

		@Override public void onBindViewHolder(StationViewHolder holder, int position) {
			StationShortDTO station = items()[position];
			Core.downloadImages.download(station.getLogo(), holder.image);
			holder.text.setText(station.name);
			holder.itemView.setTag(station);
		}

		@Override public int getItemCount() {
			return items().length;
		}

		@Override public void onClick(View v) {
			StationShortDTO station = (StationShortDTO) v.getTag();
			addEvent(Event.SELECT_CONTENT, "station", String.valueOf(station.id), station.name);
			MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, station.id, 0).sendToTarget();
		}
	}

	public class NewStationsAdapter extends StationAdapter implements NetworkReceiver {
		StationShortDTO[] items = new StationShortDTO[0];

		NewStationsAdapter(View container) {
			super(container);
			new NetNewStations(this);
		}

		@Override StationShortDTO[] items() {
			return items;
		}

		@Override public void onDataReceived(Object[] objects, int code) {
			items = (StationShortDTO[]) objects;
			notifyDataSetChanged();
			container.setVisibility(items != null && items.length > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public class Top20StationsAdapter extends StationAdapter implements NetworkReceiver {
		StationShortDTO[] items = new StationShortDTO[0];

		Top20StationsAdapter(View container) {
			super(container);
			new NetTop20Stations(this);
		}

		@Override StationShortDTO[] items() {
			return items;
		}

		@Override public void onDataReceived(Object[] objects, int code) {
			items = (StationShortDTO[]) objects;
			notifyDataSetChanged();
			container.setVisibility(items != null && items.length > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Takes its stations from stored history once, at construction, and never reloads.
	 * updateRecentlyListen builds a new one on each resume.
	 */
	public class HistoryStationsAdapter extends StationAdapter {
		StationShortDTO[] items;

		HistoryStationsAdapter(View container) {
			super(container);
			this.items = Data.getHistory();
			container.setVisibility(items != null && items.length > 0 ? View.VISIBLE : View.GONE);
		}

		@Override StationShortDTO[] items() {
			return items;
		}
	}

	/**
	 * Starts empty and loads nothing until setCityId gives it the city found by checkData.
	 */
	public class LocalCityStationsAdapter extends StationAdapter implements NetworkReceiver {
		StationShortDTO[] items = new StationShortDTO[0];

		LocalCityStationsAdapter(View container) {
			super(container);
		}

		@Override StationShortDTO[] items() {
			return items;
		}

		@Override public void onDataReceived(Object[] objects, int code) {
			items = (StationShortDTO[]) objects;
			notifyDataSetChanged();
			container.setVisibility(items != null && items.length > 0 ? View.VISIBLE : View.GONE);
		}

		/**
		 * -1 means no city was found, so the list is emptied instead of fetched. In that case the
		 * container's visibility is left as it was.
		 */
		void setCityId(int cityId) {
			if (cityId != -1) {
				new NetCityStations(this, cityId);
			} else {
				items = new StationShortDTO[] {};
				notifyDataSetChanged();
			}
		}
	}

	static class StationViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
		ImageView image;
		TextView text;

		StationViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.home_station_item_image);
			text = view.findViewById(R.id.home_station_item_text);
		}
	}

	/*                    ----------------                     */
	/*                       OnClick Listener                  */
	/*                    ----------------                     */

	// Falls back to the last known location when no new fix arrives in time
	private Runnable timeoutForNewLocation = () -> {
		// Runs only if no fresh fix cancelled it first. lastKnownLocation may be null, and then
		// checkData returns without picking a city.
		currentLocation = lastKnownLocation;
		checkData();
	};

	/**
	 * Opens the full list behind the tapped section title. Ids not listed here do nothing.
	 */
	View.OnClickListener onSubtitleClick = v -> {
		switch (v.getId()) {
		case R.id.home_recently_listen:
			MainScreen.handler.obtainMessage(Messages.OPEN_HISTORY).sendToTarget();
			break;
		case R.id.home_new_radios:
			MainScreen.handler.obtainMessage(Messages.OPEN_NEW_RADIOS).sendToTarget();
			break;
		case R.id.home_top_20:
			MainScreen.handler.obtainMessage(Messages.OPEN_RATING_TOP_20).sendToTarget();
			break;
		case R.id.home_local_radio:
			MainScreen.handler.obtainMessage(Messages.OPEN_LOCAL_RADIO).sendToTarget();
			break;
		}
	};
}
