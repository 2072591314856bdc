/*
 * Serializable record for one picture entry, built from a JSON object by optPictrueItemDataFrom.
 * The ids come from optLong, text fields default to empty strings, and month, day and year come
 * from a nested "genTime" object.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class PictrueItemData implements Serializable{

	public String areaName;
	public String areaid;
	public String status;
	public String userName;
	public String type;
	public String imageName;
	public Long id;
	public long userId;
	public String genmonth;
	public String genday;
	public String genyear;
	public String genhour;
	public String genminutes;
	public JSONObject genTime;
	
	public static PictrueItemData optPictrueItemDataFrom(JSONObject jobj) {
		PictrueItemData item = new PictrueItemData();
		 // optLong gives 0 when "id" or "userId" is missing or not numeric; id is then autoboxed
		 // into the Long field.
		 item.id=jobj.optLong("id");
		 item.userId=jobj.optLong("userId");
		item.areaName=jobj.optString("areaName","");
			item.areaid=jobj.optString("areaid","");
			item.status=jobj.optString("status","");
			item.userName=jobj.optString("userName","");
			item.type=jobj.optString("type","");
			item.imageName= jobj.optString("imageName","");
			// The nested object is used without a null check, so the input must contain a
			// "genTime" object. genhour, genminutes and the genTime field are not set here and
			// stay null.
			JSONObject genTime= jobj.optJSONObject("genTime");
			// optString without a fallback gives an empty string for a missing key.
			item.genmonth=genTime.optString("month");
			item.genday=genTime.optString("day");
			item.genyear=genTime.optString("year");
				 
			item.genmonth=genTime.optString("month");
			item.genday=genTime.optString("day");
			item.genyear=genTime.optString("year");
			return item;
	}
}
