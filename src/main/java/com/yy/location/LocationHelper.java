package com.yy.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.yy.base.env.RuntimeContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position, from the system's location service: the last fix it knows, and the new
 * fixes it reports while someone listens. Without the location permission there is no fix.
 */
public class LocationHelper {
    /**
     * The order matters: getLocationInfo takes the first allowed provider with a last known fix,
     * network before GPS.
     */
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
    private static final List<ILocationChangedListener> sListeners = new ArrayList<>();
    /**
     * The listeners that have had a fix since they were added; this decides isFirst.
     */
    private static final List<ILocationChangedListener> sHadFix = new ArrayList<>();
    /**
     * Updated by getLocationInfo and by updates delivered on the main looper.
     */
    private static LocationInfo sLast;

    private static final LocationListener sSystemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            sLast = new LocationInfo(location.getLatitude(), location.getLongitude());
            // Iterates over a copy, so a listener may add or remove listeners while being told.
            for (ILocationChangedListener listener : new ArrayList<>(sListeners)) {
                boolean first = !sHadFix.contains(listener);
                if (first) {
                    sHadFix.add(listener);
                }
                listener.onLocationChanged(sLast, first);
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

    /**
     * The newest fix, or null when there is none.
     *
     * @param useCache whether a fix kept from an earlier report may answer
     */
    public static LocationInfo getLocationInfo(boolean useCache) {
        // With useCache and a kept fix, the service is not asked. Otherwise its last known fix
        // replaces sLast.
        if (useCache && sLast != null) {
            return sLast;
        }
        LocationManager manager = manager();
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            if (!allowed(provider)) {
                continue;
            }
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                sLast = new LocationInfo(location.getLatitude(), location.getLongitude());
                return sLast;
            }
        }
        // When no allowed provider has a fix, this returns null and sLast is left as it was.
        return null;
    }

    /** Takes a fresh fix from the location service (kept for getLocationInfo). */
    public static void location() {
        // Skips sLast and reads the providers' last known fixes.
        getLocationInfo(false);
    }

    /** Reports each new fix to listener until it is removed. */
    public static void addLocationListener(ILocationChangedListener listener) {
        // Null and already-added listeners are ignored, so each is told once per fix.
        if (listener == null || sListeners.contains(listener)) {
            return;
        }
        LocationManager manager = manager();
        if (manager == null) {
            // The same failure covers a missing application context.
            listener.onLocationFailed(-1, "no location permission");
            return;
        }
        sListeners.add(listener);
        // Only the first listener starts updates; later ones share them. Times and distances of 0
        // pass on every fix the provider reports.
        if (sListeners.size() == 1) {
            for (String provider : PROVIDERS) {
                if (allowed(provider) && manager.isProviderEnabled(provider)) {
                    // A provider that is disabled right now is not requested.
                    manager.requestLocationUpdates(provider, 0L, 0f, sSystemListener, Looper.getMainLooper());
                }
            }
        }
    }

    public static void removeLocationListener(ILocationChangedListener listener) {
        // An unknown listener changes nothing.
        if (!sListeners.remove(listener)) {
            return;
        }
        // Forgotten here, so adding the listener again makes its next fix first again.
        sHadFix.remove(listener);
        LocationManager manager = manager();
        // The last listener out stops the updates.
        if (sListeners.isEmpty() && manager != null) {
            manager.removeUpdates(sSystemListener);
        }
    }

    /** The location service, or null without the permission to read it. */
    private static LocationManager manager() {
        Context context = RuntimeContext.sApplicationContext;
        // The coarse permission gates everything; GPS also needs the fine permission (see
        // allowed).
        if (context == null || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Whether the granted permission lets provider be read; call only when manager() is not null. */
    private static boolean allowed(String provider) {
        // The network provider needs only the coarse permission checked in manager(); GPS needs
        // the fine permission.
        return !LocationManager.GPS_PROVIDER.equals(provider)
                || ContextCompat.checkSelfPermission(RuntimeContext.sApplicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
