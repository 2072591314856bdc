/*
 * Holds one guide-and-car order as parsed from a server JSON object, with one field for each key
 * read. getGuideAndCarItemDataFrom fills the flat string fields and flattens the nested genTime,
 * beginTime and endTime objects into prefixed fields. The class is Serializable so
 * GuideAndCarAdapter can put an order in a Bundle when opening the order screen. The adapter also
 * changes status in place after a cancel.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class GuideAndCarItemData implements Serializable{
	/**
	 * Boxed, yet the factory always stores a value, because optLong yields 0 when the key is
	 * missing or unparsable; the adapter sends it as the id of a cancel request.
	 */
	public Long id;
	public String isValid;
	public String isValidDisp;
	public String issueOrganId;
	public String languageType;
	public String languageTypeName;
	public String orderNo;
	public String personNum;
	public String price;
	public String sex;
	/**
	 * Compared as text by the adapter: "0" to "5" each select a label, and a successful cancel
	 * sets it to "2".
	 */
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
	public String beginTime;//出发时间
	public String endTime;//结束时间
	public String genTime;
	public String genmonth;
	public String genday;
	public String genyear;
	public String gennanos;
	public String genseconds;
	/**
	 * Milliseconds taken from the nested object's "time" key, left at 0 when that object is
	 * absent; begintime and endtime follow the same rule.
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
	 * The adapter formats this as the row's yyyy-MM-dd date.
	 */
	public long endtime;
	public String endtimezoneOffset;
	/**
	 * Every top-level string falls back to "" when missing, so those fields are never null after
	 * parsing. optString also turns numbers and booleans into text, e.g. a price of 120 becomes
	 * "120".
	 */
	public static GuideAndCarItemData getGuideAndCarItemDataFrom(JSONObject jobj) {
		GuideAndCarItemData item = new GuideAndCarItemData();
		item.id = jobj.optLong("id");
		item.isValid = jobj.optString("isValid","");
		item.isValidDisp = jobj.optString("isValidDisp","");
		item.issueOrganId = jobj.optString("issueOrganId","");
		item.languageType = jobj.optString("languageType","");
		item.languageTypeName= jobj.optString("languageTypeName","");
		item.orderNo = jobj.optString("orderNo","");
		item.personNum = jobj.optString("personNum","");
		item.price = jobj.optString("price","");
		item.sex = jobj.optString("sex","");
		item.status = jobj.optString("status","");
		item.tel = jobj.optString("tel","");
		item.tourDays = jobj.optString("tourDays","");
		item.tourType = jobj.optString("tourType","");
		item.type = jobj.optString("type","");
		item.userId = jobj.optString("userId","");
		item.userName = jobj.optString("userName","");
		
		item.actGgUnit = jobj.optString("actGgUnit","");
		item.actGgUser= jobj.optString("actGgUser","");
		item.actOrganId = jobj.optString("actOrganId","");
		item.actTime = jobj.optString("actTime","");
		item.actUserId = jobj.optString("actUserId","");
		item.areaId = jobj.optString("areaId","");
		item.areaName = jobj.optString("areaName","");
		item.cityId = jobj.optString("cityId","");
		item.cityName = jobj.optString("cityName","");
		
		item.carNum = jobj.optString("carNum","");
		item.carServiceId= jobj.optString("carServiceId","");
		item.carServiceName = jobj.optString("carServiceName","");
		item.carServicePrice = jobj.optString("carServicePrice","");
		
		// Each time object is read only when its key holds a JSON object; a missing key or a
		// non-object value leaves the prefixed string fields null and the long at 0.
		JSONObject genTime = jobj.optJSONObject("genTime");
		if (genTime != null) {
			// These calls give no fallback, so a missing key becomes the empty string, the same
			// result as the explicit "" used for beginTime and endTime.
			item.genmonth = genTime.optString("month");
			item.genday = genTime.optString("day");
			item.genyear = genTime.optString("year");
			item.gennanos = genTime.optString("nanos");
			item.genseconds = genTime.optString("seconds");
			item.gentime = genTime.optLong("time");
			item.gentimezoneOffset = genTime.optString("timezoneOffset");
		}
		
		JSONObject beginTime = jobj.optJSONObject("beginTime");
		if (beginTime != null) {
			item.beginmonth = beginTime.optString("month","");
			item.beginday = beginTime.optString("day","");
			item.beginyear = beginTime.optString("year","");
			item.beginnanos = beginTime.optString("nanos","");
			item.beginseconds = beginTime.optString("seconds","");
			item.begintime = beginTime.optLong("time",0);
			item.begintimezoneOffset = beginTime.optString("timezoneOffset","");
		}
		
		JSONObject endTime = jobj.optJSONObject("endTime");
		if (endTime != null) {
			item.endmonth = endTime.optString("month","");
			item.endday = endTime.optString("day","");
			item.endyear = endTime.optString("year","");
			item.endnanos = endTime.optString("nanos","");
			item.endseconds = endTime.optString("seconds","");
			item.endtime = endTime.optLong("time",0);
			item.endtimezoneOffset = endTime.optString("timezoneOffset","");
		}
		return item;
	}
}
