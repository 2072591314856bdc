package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * City entry parsed from JSON; the JSON "id" key is stored as areaId, and coordinates stay
 * strings, empty when missing.
 */
public class CityItemData implements Serializable
{
	public String lat;
	public String lng;
	public String name;
	public String areaId;

	public static CityItemData optCityItemDataFrom(JSONObject jobj)
	{
		CityItemData item = new CityItemData();
		item.name = jobj.optString("name", "");
		item.areaId = jobj.optString("id", "");
		item.lat = jobj.optString("lat", "");
		item.lng = jobj.optString("lng", "");
		return item;
	}
}
