/*
 * Stand-in for the AMap location SDK's fix: a platform Location with the address parts that
 * android.location.Geocoder gives for it.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
	private final Address address;

	public AMapLocation(Location location, Address address) {
		super(location);
		this.address = address;
	}

	public AMapException getAMapException() {
		return new AMapException(AMapException.NO_ERROR);
	}

	public String getAddress() {
		return address == null ? null : address.getAddressLine(0);
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}

	public String getAdCode() {
		return address == null ? null : address.getPostalCode();
	}
}
