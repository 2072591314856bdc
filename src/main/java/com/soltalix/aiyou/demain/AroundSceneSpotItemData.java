/*
 * Serializable record of one nearby merchant or spot built from JSON;
 * optAroundSceneSpotItemDataFrom copies each key into the field of the same name.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class AroundSceneSpotItemData implements Serializable
{
	public String address;

	public String businessHoursBegin;
	public String businessHoursEnd;
	public String contractNo;
	public String count;
	public String departNo;
	public String des;
	public String diliveryMoney;
	/**
	 * A boxed Long, but the parser always fills it, with 0 when the key is missing or not numeric.
	 */
	public Long distance;
	public String id;
	public String image;
	public String lat;
	public String lng;
	public String merchantTypeId;
	public String name;
	public String note;
	public String notice;
	public String ownerName;
	public String senderTime;
	public String storeId;
	public String tel;
	public String vip;

	/**
	 * Every string key absent from the object becomes an empty string and distance becomes 0, so
	 * the returned fields are never null for absent keys and callers can format them without null
	 * checks.
	 */
	public static AroundSceneSpotItemData optAroundSceneSpotItemDataFrom(JSONObject jobj)
	{
		AroundSceneSpotItemData item = new AroundSceneSpotItemData();
		item.address = jobj.optString("address", "");
		item.businessHoursBegin = jobj.optString("businessHoursBegin", "");
		item.businessHoursEnd = jobj.optString("businessHoursEnd", "");
		item.contractNo = jobj.optString("contractNo", "");
		item.count = jobj.optString("count", "");
		item.departNo = jobj.optString("departNo", "");
		item.des = jobj.optString("des", "");
		item.diliveryMoney = jobj.optString("diliveryMoney", "");
		item.distance = jobj.optLong("distance", 0);
		item.id = jobj.optString("id", "");
		item.image = jobj.optString("image", "");
		item.lat = jobj.optString("lat", "");
		item.lng = jobj.optString("lng", "");
		item.merchantTypeId = jobj.optString("merchantTypeId", "");
		item.name = jobj.optString("name", "");
		item.note = jobj.optString("note", "");
		item.notice = jobj.optString("notice", "");
		item.ownerName = jobj.optString("ownerName", "");
		item.senderTime = jobj.optString("senderTime", "");
		item.storeId = jobj.optString("storeId", "");
		item.tel = jobj.optString("tel", "");
		item.vip = jobj.optString("vip", "");

		return item;
	}
}
