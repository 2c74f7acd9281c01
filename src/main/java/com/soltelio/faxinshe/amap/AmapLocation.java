/*
 * Gets one location fix and hands it on. GetLocation first takes the newest last-known location
 * across the enabled providers. Only when there is none does it ask each enabled provider for a
 * single update, all sharing one listener. Either path ends in save, which looks up the address on
 * a new thread, stores coordinates, address parts and a timestamp, then broadcasts within the
 * app's own package. Without location permission the SecurityException is logged and nothing is
 * stored.
 */
package com.soltelio.faxinshe.amap;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Locale;

/**
 * The device's location with Android's own LocationManager and Geocoder: stores it in
 * SharedPreferencesUtil and sends Constant.LocationBroadcast, on which MainActivity uploads it.
 */
public class AmapLocation {
    private static final String TAG = "AmapLocation";

    public static void GetLocation() {
        // This one context serves the manager, the Geocoder and the broadcast.
        final Context context = ContextUtil.getInstance();
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            // getProviders(true) returns only enabled providers.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the fix with the largest getTime. Example: gps at 1000 and network at 2000
                // gives the network fix. There is no age limit, so an old fix is still used.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                save(context, last);
                // Returning here means no live update is requested.
                return;
            }
            // one listener for every enabled provider: the first fix ends them all (a fix already
            // on its way from another provider, such as passive's copy, is dropped)
            LocationListener listener = new LocationListener() {
                // Set by the first callback; later callbacks still remove updates but save
                // nothing.
                private boolean fixed;

                @Override
                public void onLocationChanged(Location location) {
                    // removeUpdates(this) unregisters the shared listener from every provider at
                    // once.
                    manager.removeUpdates(this);
                    if (!fixed) {
                        fixed = true;
                        save(context, location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // With no enabled provider this loop requests nothing, and nothing is saved.
            for (String provider : manager.getProviders(true)) {
                // The main looper delivers the callbacks on the main thread, whichever thread
                // called GetLocation.
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Thrown by getLastKnownLocation or requestSingleUpdate when location permission is
            // missing.
            Log.w(TAG, "location not permitted: " + e.getMessage());
        }
    }

    /** The address lookup may go to the network, so it runs off the main thread. */
    private static void save(final Context context, final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Empty defaults mean the coordinates are still stored when there is no Geocoder
                // or the lookup fails.
                String province = "", city = "", district = "", address = "";
                if (Geocoder.isPresent()) {
                    try {
                        // Locale.CHINA asks for names in that locale, and at most one result is
                        // requested.
                        List<Address> found = new Geocoder(context, Locale.CHINA)
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            Address a = found.get(0);
                            province = text(a.getAdminArea());
                            city = text(a.getLocality());
                            district = text(a.getSubLocality());
                            address = text(a.getAddressLine(0));
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "no address for the location: " + e.getMessage());
                    }
                }
                // Coordinates are stored as text through string concatenation, and the time as a
                // long.
                SharedPreferencesUtil.putData("locationlongitude", "" + location.getLongitude());
                SharedPreferencesUtil.putData("locationlatitude", "" + location.getLatitude());
                SharedPreferencesUtil.putData("locationprovince", province);
                SharedPreferencesUtil.putData("locationcity", city);
                SharedPreferencesUtil.putData("locationdistrict", district);
                SharedPreferencesUtil.putData("locationaddress", address);
                // This is the time of saving, not of the fix: a last-known fix an hour old still
                // gets the current time.
                SharedPreferencesUtil.putData("locationtime", System.currentTimeMillis());
                // setPackage limits delivery to receivers in this app.
                context.sendBroadcast(new Intent(Constant.LocationBroadcast).setPackage(context.getPackageName()));
            }
        }).start();
    }

    /**
     * Turns null address parts into "" so that "null" is never stored.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }
}
