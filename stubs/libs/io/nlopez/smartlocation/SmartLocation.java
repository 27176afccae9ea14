// Stand-in for the SmartLocation library, over Android's own LocationManager, written from this app's calls.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SmartLocation {
    private final LocationManager manager;

    private SmartLocation(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public class LocationControl {
        public LocationState state() {
            return new LocationState();
        }

        /**
         * Sets nothing in this stub, since start here always ends after one fix. In the library,
         * start without oneFix keeps sending updates.
         */
        public LocationControl oneFix() {
            return this;
        }

        // Hands one location to the listener on the main thread, never from inside this call.
        // Without permission or any location nothing is delivered.
        public void start(final OnLocationUpdatedListener listener) {
            try {
                Location best = null;
                for (String provider : new String[] {"fused", LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (!manager.getAllProviders().contains(provider)) continue;
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
                }
                if (best != null) {
                    final Location fix = best;
                    new Handler(Looper.getMainLooper()).post(() -> listener.onLocationUpdated(fix));
                    return;
                }
                String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                        : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
                if (provider == null) return;
                manager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationUpdated(location);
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
                }, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: no fix
            }
        }
    }

    public class LocationState {
        public boolean locationServicesEnabled() {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        public boolean isGpsAvailable() {
            return manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        }
    }
}
