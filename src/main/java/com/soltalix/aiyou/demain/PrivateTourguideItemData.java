/*
 * Serializable record for one private tour-guide order, built from a server JSON object by
 * getPrivateTourguideItemDataFrom. Flat fields are copied as strings with empty defaults; id is
 * read as a number. Three optional nested time objects, genTime, beginTime and endTime, are each
 * split into month, day, year, nanos, seconds, epoch-millisecond time and timezone-offset fields.
 * When one of these objects is absent, its fields keep the Java defaults: null for strings and 0
 * for the longs.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class PrivateTourguideItemData implements Serializable {

	public Long id;
	public String isValid;
	public String isValidDisp;
	public String issueOrganId;
	public String languageType;
	public String languageTypeName;
	public String orderNo;
	public String personNum;
	public String price;
	
	public String sex;//性别
	
	public String status;//状态
	
	public String tel;
	public String tourDays;
	public String tourType;
	public String type;
	public String userId;
	public String userName;
	
	public String actGgUnit;
	public String actGgUser;
	public String actOrganId;
	public String actTime;
	public String actUserId;
	public String areaId;
	public String areaName;
	public String beginTime;
	public String cityId;
	public String cityName;
	public String endTime;
	
	public String genmonth;
	public String genday;
	public String genyear;
	public long gentime;
	public String genhour;
	public String genminutes;
	public String genseconds;
	public String gennanos;
	public String gentimezoneOffset;
	public String genTime;
	
	public String beginmonth;
	public String beginday;
	public String beginyear;
	public long begintime;
	public String beginhour;
	public String beginminutes;
	public String beginseconds;
	public String beginnanos;
	public String begintimezoneOffset;
	
	public String endmonth;
	public String endday;
	public String endyear;
	/**
	 * Epoch milliseconds from the "time" key of the endTime object; the adapter formats this value
	 * as the row's date.
	 */
	public long endtime;
	public String endhour;
	public String endminutes;
	public String endseconds;
	public String endnanos;
	public String endtimezoneOffset;
	
	public static PrivateTourguideItemData getPrivateTourguideItemDataFrom(JSONObject jobj) {
		PrivateTourguideItemData item = new PrivateTourguideItemData();
		 // optLong gives 0 for a missing or non-numeric id, so the autoboxed id is not null after
		 // parsing.
		 item.id=jobj.optLong("id");
		    item.isValid=jobj.optString("isValid","");
			item.isValidDisp=jobj.optString("isValidDisp","");
			item.issueOrganId=jobj.optString("issueOrganId","");
			item.languageType=jobj.optString("languageType","");
			item.languageTypeName=jobj.optString("languageTypeName","");
			item.orderNo=jobj.optString("orderNo","");
			item.personNum=jobj.optString("personNum","");
			item.price=jobj.optString("price","");
			item.sex=jobj.optString("sex","");
			// The adapter matches status against the strings "0" to "5"; a missing key gives "",
			// which matches none of them.
			item.status=jobj.optString("status","");
			item.tel=jobj.optString("tel","");
			item.tourDays=jobj.optString("tourDays","");
			item.tourType=jobj.optString("tourType","");
			item.type=jobj.optString("type","");
			item.userId=jobj.optString("userId","");
			item.userName=jobj.optString("userName","");
			
			item.actGgUnit=jobj.optString("actGgUnit","");
			item.actGgUser=jobj.optString("actGgUser","");
			item.actOrganId=jobj.optString("actOrganId","");
			item.actTime=jobj.optString("actTime","");
			item.actUserId=jobj.optString("actUserId","");
			item.areaId=jobj.optString("areaId","");
			item.areaName=jobj.optString("areaName","");
			item.cityId=jobj.optString("cityId","");
			item.cityName=jobj.optString("cityName","");
			// 需要单独解释
			JSONObject genTime= jobj.optJSONObject("genTime");
			// Only month, day, year, nanos, seconds, time and timezone offset are read. genhour,
			// genminutes and the genTime string field are not set here, and neither are the
			// beginTime and endTime string fields.
			if (null!= genTime) {
				item.genmonth=genTime.optString("month");
				item.genday=genTime.optString("day");
				item.genyear=genTime.optString("year");
				item.gennanos=genTime.optString("nanos");
				item.genseconds=genTime.optString("seconds");
				item.gentime=genTime.optLong("time");
				item.gentimezoneOffset=genTime.optString("timezoneOffset");
				
			}
			JSONObject beginTime= jobj.optJSONObject("beginTime");
			if (null!= beginTime) {
				// The begin and end parts pass explicit defaults: "" for text and 0 for time.
				// optString without a fallback also gives "", so the result matches the genTime
				// branch.
				item.beginmonth=beginTime.optString("month","");
				item.beginday=beginTime.optString("day","");
				item.beginyear=beginTime.optString("year","");
				item.beginnanos=beginTime.optString("nanos","");
				item.beginseconds=beginTime.optString("seconds","");
				item.begintime=beginTime.optLong("time",0);
				item.begintimezoneOffset=beginTime.optString("timezoneOffset","");
			}
			JSONObject endTime= jobj.optJSONObject("endTime");
			if (null!= endTime) {
				item.endmonth=endTime.optString("month","");
				item.endday=endTime.optString("day","");
				item.endyear=endTime.optString("year","");
				item.endnanos=endTime.optString("nanos","");
				item.endseconds=endTime.optString("seconds","");
				item.endtime=endTime.optLong("time",0);
				item.endtimezoneOffset=endTime.optString("timezoneOffset","");
			}
			 return item;
	}
}
