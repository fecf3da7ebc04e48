/*
 * Collects a region's cities and each city's stations into one flat array for the caller. The
 * cities request reports to citiesReceiver, while the caller's listener is held in a
 * SoftReference. Stations are then fetched one city at a time, with cityReceiver adding each city
 * and then its stations. After the last city, the whole list goes to the caller. All this state is
 * static and shared by every instance.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.CityDTO;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

@Deprecated
public class NetRegionCitiesStations extends NetworkExecutor {

	public NetRegionCitiesStations(NetworkReceiver listener, int regionID) {
		super(citiesReceiver, Network.getRegionCities(regionID));
		receiver = new SoftReference<NetworkReceiver>(listener);
		toReturn = new ArrayList<Object>();
	}

	@Override
	protected Object[] parseData(String json) {
		RegionCitiesJSON response = new Gson().fromJson(json, RegionCitiesJSON.class);
		return response.cities;
	}

	public class RegionCitiesJSON {
		@SerializedName("cities")
		public CityDTO[] cities = null;
	}

	static CityDTO[] cities;
	static int citiesToGet;
	static int citiesLength;
	static ArrayList<Object> toReturn;
	static SoftReference<NetworkReceiver> receiver;

	static NetworkReceiver citiesReceiver = new NetworkReceiver() {
		@Override
		public void onDataReceived(Object[] data, int code) {
			cities = (CityDTO[]) data;
			citiesLength = cities.length;
			citiesToGet = 0;
			// With an empty city list no station request starts, so the caller's listener is never
			// called.
			if (citiesToGet < citiesLength)
				new NetCityStations(cityReceiver, cities[citiesToGet].id);
		}
	};

	static NetworkReceiver cityReceiver = new NetworkReceiver() {
		@Override
		public void onDataReceived(Object[] data, int code) {
			toReturn.add(cities[citiesToGet]);
			for (Object station : data) {
				toReturn.add(station);
			}
			citiesToGet++;
			// A zero-id city right after the one just handled is skipped, so it is neither
			// requested nor added.
			if (citiesToGet < citiesLength && cities[citiesToGet].id == 0) citiesToGet++;
			if (citiesToGet < citiesLength) {
				new NetCityStations(cityReceiver, cities[citiesToGet].id);
			} else {
				// The code of the last city request is passed on with the combined array.
				if (receiver != null && receiver.get() != null)
					receiver.get().onDataReceived(toReturn.toArray(new Object[toReturn.size()]), code);
			}
		}
	};

}
