package com.lansato;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.zennolin.UtilityMethods;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fetches one location fix and reports it through IUpdateLocation. Coordinates are kept as strings
 * and read "-1" until a fix is stored.
 */
public class MyLocation implements LocationListener {
    private Activity activity;
    private LocationManager locationManager;
    private IUpdateLocation updateUI;

    /**
     * The Handler is bound to the looper of the thread that constructs MyLocation, so
     * runnableLocation runs on that thread.
     */
    private Handler handlerLocation = new Handler();
    private Runnable runnableLocation;

    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Counts fixes in the current request. The value 5 marks a request as finished, so
     * onLocationChanged never reaches 2 again until getCurrentLocation resets the counter to 0.
     */
    private int counterLocationUpdated = 0;

    private String longitude = "-1";
    private String latitude = "-1";
    private String formatAddress;

    /**
     * initialize all the localization feature to our variables
     * @param activity - activity where location is displayed
     * @param updateUI - to update our UI of location
     */
    public MyLocation(Activity activity, IUpdateLocation updateUI) {
        this.activity = activity;
        this.updateUI = updateUI;

        setLocationRunnables();
    }

    /**
     * longitude of the location fetched from gps
     * @return - longitude of current location
     */
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * latitude of the location fetched from gps
     * @return - latitude of current location
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * store formatted address of the location
     * @param formatAddress - format address
     */
    public void setFormatAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /**
     * formatted address of the location
     * @return - format address
     */
    public String getFormatAddress() {
        return formatAddress;
    }

    /**
     * on the second location update set the values to our variables, stop the updates
     * and notify the UI
     * @param location - current location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Only a count of exactly 2 acts. Callbacks after removeUpdates, or after the timeout sets
        // the counter to 5, do nothing.
        counterLocationUpdated++;

        // on the second update the location variable holds the current location so display that location
        if(counterLocationUpdated == 2)
        {
            if(timer != null) {
                timer.cancel();
            }

            // Updates are removed and the timer cancelled before the UI callback is posted, so the
            // timeout cannot report a second time.
            locationManager.removeUpdates(this);

            setLatitude(location.getLatitude()+"");
            setLongitude(location.getLongitude()+"");

            handlerLocation.post(runnableLocation);
        }
    }

    /**
     * fetch the current location of the user
     */
    public void getCurrentLocation() {
        if (UtilityMethods.isGPSEnabled(activity)) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            // Setting 5 ignores stray callbacks when no LocationManager exists. The counter is
            // reset to 0 only once the manager is available.
            counterLocationUpdated = 5;

            if (locationManager != null) {
                counterLocationUpdated = 0;

                // The timer starts before updates are requested, so a request that never gets a
                // second fix still ends after one minute.
                startTimer();
                Criteria criteria = new Criteria();
                List<String> providerList = locationManager.getProviders(true);
                // Every enabled provider is registered with a minimum interval of 400 ms and a
                // minimum distance of 1 m.
                for (int i = providerList.size() - 1; i >= 0; i--) {
                    locationManager.requestLocationUpdates(providerList.get(i),
                            400L, 1, this);
                }
            }
        } else {
            // With GPS off, the UI is told at once and keeps the last stored coordinates, or "-1"
            // if none were stored.
            updateUI.updateLatLng();

            counterLocationUpdated = 5;

            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }
    }

    /* start timer */
    private void startTimer() {
        // schedule task
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so removing updates and notifying the UI
                // are moved onto the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (locationManager != null) {
                            locationManager.removeUpdates(MyLocation.this);
                        }

                        // Cancelling on the first run makes the repeating one-minute schedule fire
                        // only once.
                        timer.cancel();
                        counterLocationUpdated = 5;
                        handlerLocation.post(runnableLocation);
                    }
                });
            }
        };

        // schedule timer to run each minute
        timer.schedule(timerTask, 60000L,
                60000L);
    }

    // called when gps provider is enabled
    @Override
    public void onProviderEnabled(String provider) {
    }

    // called when gps provider is disabled
    @Override
    public void onProviderDisabled(String provider) {
    }

    // called when there is status changed in gps
    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
    }


    /* Set different types of runnables for different cases */
    public void setLocationRunnables() {
        runnableLocation = new Runnable() {
            @Override
            public void run() {
                // The timeout sets the counter to 5; a fix leaves it at 2.
                if (counterLocationUpdated == 5) {
                    Toast.makeText(activity, "Current location not found", Toast.LENGTH_LONG).show();
                }

                updateUI.updateLatLng();
            }
        };
    }

    /**
     * Get distance from one two coordinates of world
     * @param lat1 - latitude of first point
     * @param lon1 - longitude of first point
     * @param lat2 - latitude of second point
     * @param lon2 - longitude of second point
     * @param unit - "K" for kilometers, "N" for nautical miles, otherwise miles
     * @return - difference between two latitude and longitude
     */
    public static String calculateDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        // Spherical law of cosines. The central angle in degrees × 60 × 1.1515 gives statute
        // miles. For example, 1° of latitude gives 69.09 miles, or 111.19 km with "K".
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can put the cosine of two (nearly) equal points just above 1, where acos is NaN.
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if ("K".equals(unit)) {
            dist = dist * 1.609344;
        } else if ("N".equals(unit)) {
            dist = dist * 0.8684;
        }

        // Returns two decimals, for example "69.09". DecimalFormat uses the default locale, so the
        // decimal separator may be a comma.
        return new DecimalFormat("0.00").format(dist);
    }

    /* Convert degrees to radians */
    public static double deg2rad(double degree) {
        return (degree * Math.PI / 180.0);
    }

    /* Convert radians to degrees */
    public static double rad2deg(double radian) {
        return (radian * 180.0 / Math.PI);
    }
}
