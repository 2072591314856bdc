package com.soltalix.aiyou.map;

/**
 * A located position and its address.
 */
public class GeoAddressItem {
	public double latitude;
	public double longitude;
	public String geoAddress;
	public String geoAdcode;
}
