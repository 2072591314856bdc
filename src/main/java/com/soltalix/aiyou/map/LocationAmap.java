/*
 * Wraps the AMap location manager in a lazily created singleton that requests location updates and
 * passes the first usable fix to a registered CallbackLocation. The caller sets the callback and
 * then calls activate. onLocationChanged(AMapLocation) reports the coordinates and address parts,
 * then calls deactivate, which destroys the manager and nulls it so the next activate fetches a
 * new one. SDK errors are only logged, and updates keep coming.
 */
package com.soltalix.aiyou.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationAmap implements AMapLocationListener {
	private static LocationAmap locationAmap;
	private Context mContext;
	private LocationManagerProxy mAMapLocationManager;
	double geoLat;
	double geoLng;
	
	/**
	 * The Context from the first call is kept; later calls return the same instance whatever
	 * context they pass.
	 */
	public static LocationAmap getInstance(Context c) { 
		if (locationAmap == null) {
			locationAmap = new LocationAmap(c);   
		}
		return locationAmap;
	}
	
	private LocationAmap(Context c) {
		mContext = c;
		init();
	}

	public void init() {
		if (mAMapLocationManager == null) {
			setUpMap();
		}
	}
	
	private void setUpMap() {
		// 获取定位管理器
		mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
	}
	
	CallbackLocation callback;
	public void setCallbackLocation(CallbackLocation callback) {
		this.callback = callback;
	}
	
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			// An error code of 0 means success; any other code goes to the log branch and the
			// callback is not called.
			if (aLocation.getAMapException().getErrorCode() == 0) {
				geoLat = aLocation.getLatitude();
				geoLng = aLocation.getLongitude();
				String address = aLocation.getAddress();
				String city = aLocation.getCity();
				String district = aLocation.getDistrict();
				String adCode = aLocation.getAdCode();
				// A fix with either coordinate exactly 0 is ignored and updates continue until a
				// nonzero fix arrives. The callback is invoked without a null check, so
				// setCallbackLocation must come before activate.
				if (geoLat != 0 && geoLng != 0) {
					callback.callback(geoLat, geoLng, address, city, district, adCode);
					deactivate();	//关闭定位
				}
			} else {
				Log.i("AMapException@@Location ERR:", aLocation.getAMapException().getErrorCode()+"");
			}
		}
	}
	
	/**
	 * 激活定位
	 */
	public void activate() {
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
			// Requests updates from the "lbs" provider every 12000 ms, with this object as the
			// listener, and also turns on GPS.
			mAMapLocationManager.requestLocationData("lbs", 12000, -1, this);
			mAMapLocationManager.setGpsEnable(true);

		} else {
			mAMapLocationManager.requestLocationData("lbs", 12000, -1, this);
			mAMapLocationManager.setGpsEnable(true);
		}
		
	}

	/**
	 * 停止定位
	 */
	public void deactivate() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Nulling the field tells activate to fetch a fresh manager, because the old one was
		// destroyed.
		mAMapLocationManager = null;
	}
	

	public interface CallbackLocation {
		void callback(double lat, double lng, String address, String city, String district, String adCode); 
	}
}
