/*
 * Stand-in for the AMap location SDK's manager (com.amap.api.location), a device service. It
 * hands on the platform LocationManager's fixes (the last known one, then updates) with their
 * address from android.location.Geocoder.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	private AMapLocation toAMapLocation(Location location) {
		Address address = null;
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				address = found.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new AMapLocation(location, address);
	}

	/** Reports the last known fix at once, then each update of the network (and, when enabled, GPS) provider. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener platformListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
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
		listeners.put(listener, platformListener);
		try {
			// The provider argument is never read. In the AMap SDK it selects where fixes come
			// from. This stub always asks the platform network provider. It adds GPS only when
			// setGpsEnable(true) was called before this request, because gpsEnable is read nowhere
			// else.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, Math.max(0, minDistance), platformListener, Looper.getMainLooper());
			if (gpsEnable) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, Math.max(0, minDistance), platformListener, Looper.getMainLooper());
			}
			Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last == null) {
				last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (last != null) {
				final Location known = last;
				// Delivered later on the main thread, as the SDK does, so the caller can finish setting up.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listeners.containsKey(listener)) {
							listener.onLocationChanged(toAMapLocation(known));
						}
					}
				});
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null) {
			locationManager.removeUpdates(platformListener);
		}
	}

	public void destroy() {
		for (LocationListener platformListener : listeners.values()) {
			locationManager.removeUpdates(platformListener);
		}
		listeners.clear();
	}
}
