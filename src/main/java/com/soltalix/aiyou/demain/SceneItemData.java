/*
 * Serializable record for one scene or store entry, created from a JSON object by
 * optSceneItemDataFrom. Each field is copied from the key of the same name. Text fields get an
 * empty-string default, so a missing key never leaves one of them null. distance is the only
 * numeric field.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class SceneItemData implements Serializable{

	public String address;
	public String businessHoursBegin;
	public String businessHoursEnd;
	public String contractNo;
	public String count;
	public String departNo;
	public String des;
	public String diliveryMoney;
	/**
	 * A boxed Long, but the factory always fills it, with 0 when "distance" is absent or not
	 * numeric.
	 */
	public Long distance;
	public String id;
	public String image;
	/**
	 * Coordinates are kept as text exactly as received, so they must be parsed before any
	 * arithmetic.
	 */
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
	
	public static SceneItemData optSceneItemDataFrom(JSONObject jobj) {
		SceneItemData item = new SceneItemData();
		 item.address=jobj.optString("address","");
		 item.businessHoursBegin=jobj.optString("businessHoursBegin","");
		 item.businessHoursEnd=jobj.optString("businessHoursEnd","");
		 item.contractNo=jobj.optString("contractNo","");
		 item.count=jobj.optString("count","");
		 item.departNo=jobj.optString("departNo","");
		 item.des=jobj.optString("des","");
		 item.diliveryMoney=jobj.optString("diliveryMoney","");
		 // optLong with a 0 fallback also truncates a fractional distance to its whole part.
		 item.distance=jobj.optLong("distance",0);
		 item.id= jobj.optString("id","");
		 item.image= jobj.optString("image","");
		 item.lat= jobj.optString("lat","");
		 item.lng= jobj.optString("lng","");
		 item.merchantTypeId= jobj.optString("merchantTypeId","");
		 item.name= jobj.optString("name","");
		 item.note= jobj.optString("note","");
		 item.notice= jobj.optString("notice","");
		 item.ownerName= jobj.optString("ownerName","");
		 item.senderTime= jobj.optString("senderTime","");
		 item.storeId= jobj.optString("storeId","");
		 item.tel=jobj.optString("tel","");
		 item.vip= jobj.optString("vip","");
		 return item;
	}
}
