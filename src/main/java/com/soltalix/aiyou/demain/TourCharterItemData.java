/*
 * Serializable charter order built from a server JSON object by getTourCharterItemDataFrom. Flat
 * fields come straight from same-named keys. The nested genTime, beginTime, endTime and tourTime
 * objects are split into separate month, day, year, nanos, seconds, time and timezoneOffset fields
 * under a gen, begin, end or tour prefix.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class TourCharterItemData implements Serializable {
	/**
	 * Filled with optLong, so a missing or non-numeric id becomes 0 rather than null.
	 */
	public Long id;
	public String isValid;
	public String isValidDisp;
	public String issueOrganId;
	public String languageType;
	public String languageTypeName;
	public String orderNo;
	public String personNum;
	public String beginAddress;
	public String endAddress;
	public String price;
	public String sex;
	public String status;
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
	public String cityId;
	public String cityName;
	public String carNum;
	public String carServiceId;
	public String carServiceName;
	public String carServicePrice;
	public String genmonth;
	public String genday;
	public String genyear;
	public String gennanos;
	public String genseconds;
	/**
	 * Epoch milliseconds taken from the nested object's time key. It is 0 when that object or key
	 * is missing.
	 */
	public long gentime;
	public String gentimezoneOffset;	
	
	public String beginmonth;
	public String beginday;
	public String beginyear;
	public String beginnanos;
	public String beginseconds;
	public long begintime;
	public String begintimezoneOffset;
	

	public String endmonth;
	public String endday;
	public String endyear;
	public String endnanos;
	public String endseconds;
	/**
	 * The adapter formats this value as the row's date.
	 */
	public long endtime;
	public String endtimezoneOffset;
	

	public String tourmonth;
	public String tourday;
	public String touryear;
	public String tournanos;
	public String tourseconds;
	public long tourtime;
	public String tourtimezoneOffset;
		
	/**
	 * The parser never sets these four strings, so they stay null unless other code assigns them.
	 */
	public String tourTime;
	public String beginTime;
	public String endTime ;
	public String genTime;

	/**
	 * Each flat string key defaults to an empty string, so those fields are never null after
	 * parsing.
	 */
	public static TourCharterItemData getTourCharterItemDataFrom(JSONObject jobj) {
		TourCharterItemData item = new TourCharterItemData();
		item.id = jobj.optLong("id");
		item.isValid = jobj.optString("isValid", "");
		item.isValidDisp = jobj.optString("isValidDisp", "");
		item.issueOrganId = jobj.optString("issueOrganId", "");
		item.languageType = jobj.optString("languageType", "");
		item.languageTypeName = jobj.optString("languageTypeName", "");
		item.orderNo = jobj.optString("orderNo", "");
		item.personNum = jobj.optString("personNum", "");
		item.beginAddress = jobj.optString("beginAddress", "");
		item.endAddress = jobj.optString("endAddress", "");
		item.price = jobj.optString("price", "");
		item.sex = jobj.optString("sex", "");
		item.status = jobj.optString("status", "");
		item.tel = jobj.optString("tel", "");
		item.tourDays = jobj.optString("tourDays", "");
		item.tourType = jobj.optString("tourType", "");
		item.type = jobj.optString("type", "");
		item.userId = jobj.optString("userId", "");
		item.userName =jobj.optString("userName", "");
		item.actGgUnit = jobj.optString("actGgUnit", "");
		item.actGgUser = jobj.optString("actGgUser", "");
		item.actOrganId = jobj.optString("actOrganId", "");
		item.actTime = jobj.optString("actTime", "");
		item.actUserId = jobj.optString("actUserId", "");
		item.areaId = jobj.optString("areaId", "");
		item.areaName = jobj.optString("areaName", "");
		item.cityId = jobj.optString("cityId", "");
		item.cityName = jobj.optString("cityName", "");
		item.carNum = jobj.optString("carNum", "");
		item.carServiceId = jobj.optString("carServiceId", "");
		item.carServiceName = jobj.optString("carServiceName", "");
		item.carServicePrice = jobj.optString("carServicePrice", "");

		// Each nested date object is read only when present. When it is absent, its string fields
		// stay null and its time field stays 0.
		JSONObject GenTime = jobj.optJSONObject("genTime");
		if(GenTime!=null){
		// optString without a default still gives an empty string for a missing key, so genTime
		// behaves like the other blocks that pass one explicitly.
		item.genmonth = GenTime.optString("month");
		item.genday = GenTime.optString("day");
		item.genyear = GenTime.optString("year");
		item.gennanos = GenTime.optString("nanos");
		item.genseconds = GenTime.optString("seconds");
		// A time that cannot be read as a number becomes 0 here, as it does in the other three
		// blocks.
		item.gentime = GenTime.optLong("time");
		item.gentimezoneOffset = GenTime.optString("timezoneOffset");
		}
		JSONObject BeginTime =jobj.optJSONObject("beginTime");
		if(BeginTime!=null){
		item.beginmonth = BeginTime.optString("month","");
		item.beginday = BeginTime.optString("day","");
		item.beginyear = BeginTime.optString("year","");
		item.beginnanos = BeginTime.optString("nanos","");
		item.beginseconds = BeginTime.optString("seconds","");
		item.begintime = BeginTime.optLong("time",0);
		item.begintimezoneOffset = BeginTime.optString("timezoneOffset","");
		}
		JSONObject EndTime =jobj.optJSONObject("endTime");
		if(EndTime!=null){
		item.endmonth = EndTime .optString("month","");
		item.endday = EndTime .optString("day","");
		item.endyear = EndTime .optString("year","");
		item.endnanos = EndTime .optString("nanos","");
		item.endseconds = EndTime .optString("seconds","");
		item.endtime = EndTime .optLong("time",0);
		item.endtimezoneOffset = EndTime .optString("timezoneOffset","");
		}
		// tourTime is parsed the same way as the other dates. For example, {"time":86400000} gives
		// tourtime 86400000 and empty strings for the other six fields.
		JSONObject TourTime =jobj.optJSONObject("tourTime");
		if(TourTime!=null){
		item.tourmonth = TourTime .optString("month","");
		item.tourday = TourTime .optString("day","");
		item.touryear = TourTime .optString("year","");
		item.tournanos = TourTime .optString("nanos","");
		item.tourseconds = TourTime .optString("seconds","");
		item.tourtime = TourTime .optLong("time",0);
		item.tourtimezoneOffset = TourTime .optString("timezoneOffset","");
		}
		return item;
	}
}
