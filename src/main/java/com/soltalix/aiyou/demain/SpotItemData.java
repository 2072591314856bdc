/*
 * Serializable record of one spot, built from a JSON object by optSpotItemDataFrom. Every string
 * field falls back to an empty string when its key is missing.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class SpotItemData implements Serializable {
	public String spotId;
	public String spotName;
	public String endTime;
	public String openTime;
	public String distance;
	public long talentsId;
	/**
	 * talentsId is never read from the JSON here, so it stays 0.
	 */
	public static SpotItemData optSpotItemDataFrom(JSONObject jobj) {
		SpotItemData item = new SpotItemData();
		item.spotId = jobj.optString("id", "");
		item.distance = jobj.optString("distance", "");
		item.endTime = jobj.optString("businessHoursEnd", "");
		item.openTime = jobj.optString("businessHoursBegin", "");
		item.spotName =jobj.optString("name", "");
		return item;
	}
	
}
