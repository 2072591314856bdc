/*
 * Stand-in for the AMap location SDK's listener (com.amap.api.location), a device service that
 * no registry serves in the form the app calls.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
