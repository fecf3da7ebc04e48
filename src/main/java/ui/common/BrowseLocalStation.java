/*
 * Shows the radio stations of the city nearest the device. Two loads run independently: NetCities
 * fills cities, while a single location update, or after a timeout the provider's last known fix,
 * fills currentLocation. Each arrival calls checkData, which goes on only once both are set, picks
 * the closest city and asks NetCityStations for its stations; that reply lands in onDataReceived.
 * Location setup needs both location permissions and an enabled network or GPS provider, and
 * reruns after the permission dialog, the settings screen or a new view.
 */
package ui.common;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import data.CityDTO;
import data.StationShortDTO;

import gr.evtabex.android.R;

import main.Data;

import network.NetCities;
import network.NetCityStations;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class BrowseLocalStation extends CustomDualViewList implements NetworkReceiver
{
    /**
     * One request code serves both the permission request and the location-settings activity, so
     * each callback can recognise its own return.
     */
    private static final int RequestLocation = 123;

    LocationManager locationManager;
    LocationListener locationListener;
    Handler timeoutHandler;
    Location lastKnownLocation;

    /**
     * Posted by setupLocationListener as a fallback. The last known fix may be null, in which case
     * checkData keeps waiting for a real update.
     */
    Runnable timeoutForNewLocation = new Runnable()
    {
        @Override
        public void run()
        {
            currentLocation = lastKnownLocation;
            checkData();
        }
    };

    Location currentLocation;
    CityDTO[] cities;
    /**
     * A separate receiver is needed because the fragment's own onDataReceived treats every result
     * as stations; the cast assumes NetCities returns CityDTO[].
     */
    NetworkReceiver networkReceiverCities = new NetworkReceiver()
    {
        @Override
        public void onDataReceived( Object[] results, int code )
        {
            cities = (CityDTO[]) results;
            checkData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        locationListener = new LocationListener()
        {
        
            @Override
            public void onLocationChanged(Location location)
            {
                if( Data.DEBUG ) Log.d(TAG,"onLocationChanged " +location.getLatitude()+" , "+location.getLongitude());

                //a fresh location arrived, the fallback to the last known one is no longer needed
                if( timeoutHandler != null ) timeoutHandler.removeCallbacks(timeoutForNewLocation);

                currentLocation = location;

                checkData();
            }

            @Override
            public void onProviderDisabled(String provider)
            {
                if( Data.DEBUG ) Log.d(TAG,"onProviderDisabled "+provider);
            }

            @Override
            public void onProviderEnabled(String provider)
            {
                if( Data.DEBUG ) Log.d(TAG,"onProviderEnabled "+provider);
        
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
                if( Data.DEBUG ) Log.d(TAG,"onStatusChanged "+status+ " | "+ extras);
            }

        };

        //init
        currentLocation = null;
        cities = null;

        //get all cities
        new NetCities( networkReceiverCities );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen retries setup whatever the result code, so a
        // provider that is still disabled opens settings again.
        if( requestCode == RequestLocation ) setupLocationListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Setup reruns only once both are granted, so a refusal is not asked again.
        if( requestCode == RequestLocation && grantResults.length == 2 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED ) setupLocationListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setupLocationListener();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Setup reruns with the next view, so this view's pending update and fallback go with it.
        if( locationManager != null ) locationManager.removeUpdates(locationListener);
        if( timeoutHandler != null ) timeoutHandler.removeCallbacks(timeoutForNewLocation);
    }

    private void setupLocationListener()
    {
        Context context = getActivity();
        // Both permissions are required; otherwise they are asked for and setup reruns once they
        // are granted.
        if(
            ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            )
        {
            // Delay before falling back to the last known fix: 20000 ms with the network provider,
            // 60000 ms with GPS. It stays 0 only on the branch that returns early.
            int timeoutInMillis = 0;
            //get the location manager object
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            //get the last know location stored by the location manager if avalible
            if ( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
            {
                // Network is used whenever it is enabled, and GPS only when network is off. A null
                // looper makes requestSingleUpdate deliver on the calling thread's looper.
                locationManager.requestSingleUpdate( LocationManager.NETWORK_PROVIDER, locationListener, null);
                timeoutInMillis = 20000;
                lastKnownLocation = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
            }
            else if ( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
            {
                locationManager.requestSingleUpdate( LocationManager.GPS_PROVIDER,   locationListener, null);
                timeoutInMillis = 60000;
                lastKnownLocation = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
            }
            else
            {
                Toast.makeText(getActivity(), R.string.request_loacation_manager, Toast.LENGTH_SHORT).show();
                // With neither provider on, no fallback timer is posted and setup resumes from
                // onActivityResult.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), RequestLocation );
                return;
            }

            //fall back to the last known location if for some reason we don't get an update
            timeoutHandler = new Handler();
            // The Handler binds to the calling thread's looper, so the fallback runs on the same
            // thread as the listener callbacks.
            timeoutHandler.postDelayed(timeoutForNewLocation, timeoutInMillis);
        }
        else
        {
            // The answer comes back in onRequestPermissionsResult under the same request code.
            requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, RequestLocation );
        }
    }

    /**
     * Called from the cities reply, a fresh fix and the fallback timer, and returns early until
     * both values are set. Every call that gets past that check starts a new station request, so a
     * fix that arrives after the fallback has already run loads the stations again.
     */
    private void checkData()
    {
        //we have all we need?
        if( cities == null || currentLocation == null ) return;

        //calculate local city
        double shortestDistance = Integer.MAX_VALUE;
        // shortestDistance starts at Integer.MAX_VALUE, so any city with parsed coordinates beats
        // it. An unparsable city keeps both coordinates at MAX_VALUE, giving a distance near
        // 3.0e9, so it never wins. If no city parses, the id stays -1 and an empty station list is
        // shown.
        int closeCityId = -1;
        // Distance is straight-line over raw degrees: a city at 38.0, 23.7 against a fix at 37.9,
        // 23.8 scores sqrt(0.01 + 0.01) ≈ 0.141. Only a strictly smaller distance replaces the
        // best, so on a tie the earlier city keeps it.
        for( CityDTO city : cities )
        {
            double gLat = Integer.MAX_VALUE;
            double gLon;
            try
            {
                gLon = Double.parseDouble( city.lon );
                gLat = Double.parseDouble( city.lat );
            }
            catch( NumberFormatException numberFormatException )
            {
                // If lat fails after lon has already parsed, lon is reset here too, so a
                // half-parsed city never mixes a real value with MAX_VALUE.
                gLon = Integer.MAX_VALUE;
            }

            //little Pythagorean
            double distance = Math.sqrt( Math.pow( gLon - currentLocation.getLongitude() , 2 ) + Math.pow( gLat - currentLocation.getLatitude()  , 2 ) );

            //is it closer?
            if( distance < shortestDistance )
            {
                shortestDistance = distance;
                closeCityId = city.id;
            }
        }

        //we have a city close, get local stations
        if( closeCityId != -1 )
        {
            //get all stations for this city
            new NetCityStations( this, closeCityId );
        }
        else
        {
            //no city found, indicate it
            setData( new StationShortDTO[0] );
        }

    }

    @Override
    public void onDataReceived( Object[] results, int code )
    {
        // Only the NetCityStations reply reaches this method, because the cities load uses its own
        // receiver.
        setData( (StationShortDTO[]) results );
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.browse_local_radio);
    }

    /**
     * Factory method.
     * @return A new instance of this fragment.
     */
    public static BrowseLocalStation getInstance()
    {
        return new BrowseLocalStation();
    }
}
