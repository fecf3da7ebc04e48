/*
 * Tags the device in OneSignal by where it is. The constructor asks for location permission,
 * requests one fix from the network or GPS provider, and fetches the city list through NetCities.
 * Both results feed checkData, which geocodes the fix on a worker thread. Outside Greece it tags
 * the country; inside Greece it tags the nearest city's id. The static setupTag flag makes every
 * later construction do nothing once a tag has been sent.
 */
package main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.onesignal.OneSignal;

import data.CityDTO;

import java.util.List;
import java.util.Locale;

import network.NetCities;

public class LocationModule {

    Geocoder gcd;
    CityDTO[] cities;
    Location currentLocation;
    static boolean setupTag;

    public LocationModule(Activity activity) {
        // Once a tag has been sent, nothing is requested again for the rest of the process.
        if (setupTag) return;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request is only made here. Its result is not handled in this class, so the
            // location work happens only when a later construction finds the permission granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            return;
        }
        gcd = new Geocoder(activity, Locale.getDefault());
        LocationListener locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                if (Data.DEBUG)
                    Log.d("EvtabexAPP", "onLocationChanged " + location.getLatitude() + " , " + location.getLongitude());
                currentLocation = location;
                checkData();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

        };
        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is preferred over GPS. With neither enabled, no fix and no city
        // list are requested. The last known location can be null, and then the single update has
        // to supply it.
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
            currentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
            currentLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            return;
        }

        // The fix and the cities can arrive in either order; checkData waits until both are set.
        // It can run more than once, since the last known fix, the update and the cities each call
        // it.
        new NetCities((content, statusCode) -> {
            cities = (CityDTO[]) content;
            checkData();
        });
    }

    private void checkData() {
        if (cities == null || currentLocation == null) return;
        // The geocoder lookup blocks, so it runs off the calling thread.
        new Thread(() -> {
            List<Address> addresses;
            String countryCode = "";
            try {
                addresses = gcd.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                if (addresses.size() > 0) {
                    Address a = addresses.get(0);
                    countryCode = a.getCountryCode();
                }
            } catch (Exception e) {

            }
            if (TextUtils.isEmpty(countryCode)) return;
            // An example: a country code of "DE" produces the tag "location-DE".
            if (!"GR".equalsIgnoreCase(countryCode)) {
                setupLocationTag("location-" + countryCode);
                return;
            }
            int cloosestId = -1;
            double distance = Integer.MAX_VALUE;
            for (CityDTO city : cities) {
                double lon;
                double lat;
                try {
                    lon = Double.parseDouble(city.lon);
                    lat = Double.parseDouble(city.lat);
                } catch (NumberFormatException e) {
                    // Unparseable coordinates give a distance of about 3e9. That is above the
                    // starting Integer.MAX_VALUE, so such a city is never chosen.
                    lon = Integer.MAX_VALUE;
                    lat = Integer.MAX_VALUE;
                }
                // Straight-line distance in degrees. For a fix at 37.98, 23.73 and a city at 38.0,
                // 23.7, the result is sqrt(0.0004 + 0.0009) ≈ 0.036.
                double cityDistance = Math.sqrt(Math.pow(lon - currentLocation.getLongitude(), 2) + Math.pow(lat - currentLocation.getLatitude(), 2));
                if (cityDistance < distance) {
                    distance = cityDistance;
                    cloosestId = city.id;
                }
            }
            // The id stays -1 only when the list is empty or no city has usable coordinates.
            if (cloosestId != -1)
                setupLocationTag("location-GR-" + cloosestId);
        }).start();
    }


    private void setupLocationTag(String tag) {
        // Each tag is sent with the value "true". The flag then blocks any later setup.
        OneSignal.sendTag(tag, "true");
        setupTag = true;
    }

}
