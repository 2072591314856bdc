/*
 * Serializable record of one car item type built from JSON: optcarItemsTypeDataFrom copies four
 * string fields with optString, so a missing key yields an empty string instead of an exception.
 */
package com.soltalix.aiyou.tourguide;

import java.io.Serializable;

import org.json.JSONObject;

public class CarItemsTypeData implements Serializable{

	public String id;
	public String name;
	public String parentId;
	public String status;
	
	public static CarItemsTypeData optcarItemsTypeDataFrom(JSONObject jobj) {
		CarItemsTypeData carItemsTypeData = new CarItemsTypeData();
		carItemsTypeData.id = jobj.optString("id");
		carItemsTypeData.name = jobj.optString("name");
		carItemsTypeData.parentId = jobj.optString("parentId");
		carItemsTypeData.status = jobj.optString("status");
		return carItemsTypeData;
	}
}
