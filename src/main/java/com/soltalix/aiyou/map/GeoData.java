/*
 * Keeps one process-wide record of the user's current location, plus a list of past locations,
 * reached through the synchronized getInstance. All three setters write into the same
 * currGeoAddress object, so anyone holding that reference sees each update.
 */
package com.soltalix.aiyou.map;

import android.content.Context;

import java.util.ArrayList;

public class GeoData {
	private static GeoData geoData;
	public static final int NULL_POS = -99;
	
	public boolean isRelocation = true;    //页面是否需要重新定位, 第一时间定位 或者 页面刷新 需要重新定位
	public GeoAddressItem currGeoAddress;  //当前用户位置地址
	public int currPosInHistory = NULL_POS;//当前历史位置中的位置
	
	public ArrayList<GeoAddressItem> historyItems = new ArrayList<GeoAddressItem>(); //历史位置 数据
	
	
	/**
	 * Only the first call builds the instance and gives it an empty GeoAddressItem, so the setters
	 * never hit a null currGeoAddress; synchronized stops two threads from each creating an
	 * instance.
	 */
	public static synchronized GeoData getInstance(Context c) { 
		if (geoData == null) {
			geoData = new GeoData();   
			geoData.currGeoAddress = new GeoAddressItem();
		}
		return geoData;
	}
	
	public void setCurrGeoAddress(double lat, double lng) {
		currGeoAddress.latitude = lat;
		currGeoAddress.longitude = lng;
	}	
	
	public void setCurrGeoAddress(String geoAddress, String adCode) {
		currGeoAddress.geoAddress = geoAddress;
		currGeoAddress.geoAdcode = adCode;
	}
	
	public void setCurrGeoAddress(double lat, double lng, String geoAddress, String adCode) {
		currGeoAddress.latitude = lat;
		currGeoAddress.longitude = lng;
		currGeoAddress.geoAddress = geoAddress;
		// A null or empty adCode keeps the previous code, whereas the two-string setter stores
		// whatever it is given.
		if (adCode != null && !adCode.equals("")) {
			currGeoAddress.geoAdcode = adCode;
		}
	}	
	public void saveHistoryList(Context c) {		
	}
}
