/*
 * Callback that LocationClient's Delegate uses to pass each platform Location fix to the caller.
 */
package app.amap.location.client;

import android.location.Location;

/**
 * ================================================
 * 定位结果回调
 * ================================================
 */
public interface LocationUpdateListener {
    void onLocationChanged(Location location);
}
