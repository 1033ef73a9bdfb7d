/*
 * Asks the platform LocationManager for fixes and passes them on. setLocationOption chooses
 * between GPS and network, and startLocation registers the one shared Delegate. The Delegate
 * forwards each fix to whatever LocationUpdateListener is set on it at that moment. The listener
 * may be set before or after starting; fixes that arrive while none is set are dropped.
 */
package app.amap.location.client;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocationClientOption;

/**
 * ================================================
 * 基于系统 LocationManager 的定位客户端
 * ================================================
 */
public class LocationClient {
    public final LocationManager locationManager;
    /**
     * One Delegate per client. It is both the object registered with Android and the holder of the
     * caller's listener, so the listener must be set on it.
     */
    public final Delegate delegate = new Delegate();
    public AMapLocationClientOption option;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Updates go to the delegate on the main thread: from GPS in the high-accuracy mode, else from
     * the network provider. Needs ACCESS_FINE_LOCATION.
     */
    public void startLocation() {
        // A null option or any other mode falls back to the network provider.
        boolean highAccuracy = option != null && option.locationMode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
        String provider = highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // A minimum time and distance of 0 ask for every update. Passing the main Looper makes
        // Android call the delegate on the main thread, whichever thread started location.
        locationManager.requestLocationUpdates(provider, 0, 0, delegate, Looper.getMainLooper());
    }

    /**
     * Receives Android's updates and hands them to the caller's listener.
     */
    public static class Delegate implements LocationListener {
        public LocationUpdateListener listener;

        public void setLocationListener(LocationUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Fixes received with no listener set are discarded.
            if (listener != null) {
                listener.onLocationChanged(location);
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
    }
}
