/*
 * Serializable customer profile parsed from a JSON object by optCustomerItemDataFrom. Flat string
 * fields default to empty strings and numeric fields to 0. The nested genTime object is flattened
 * into the gen-prefixed string fields.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class CustomerItemData implements Serializable
{
	public String age;
	public String address;
	public String areaId;
	public String areaNames;
	public JSONObject genTime;
	public String genday;
	public String gennanos;
	public String gentime;
	public String gentimezoneOffset;
	public String genhour;
	public String genminutes;
	public String genseconds;
	public String genmonth;
	public String genyear;
	public String carNum;
	public String carServiceId;
	public String carServiceName;
	public String carServicePrice;
	public String careerNames;
	public String cityId;
	public String cityName;
	public int crditScores;
	public int careerScores;
	public long distance;
	public String isVerification;
	public int isHaveCarService;
	public long id;
	public String note;
	public String price;
	public String priceServiceId;
	public String qq;
	public String realName;
	public String sex;
	public String status;
	public String tel;
	public String type;
	public String typeId;
	public String tourType;
	public String userName;
	public long userId;
	public String weixin;
	public String portrait;

	/**
	 * Builds a new instance on each call and only reads from the given object.
	 */
	public static CustomerItemData optCustomerItemDataFrom(JSONObject jobj)
	{
		CustomerItemData item = new CustomerItemData();
		// id and userId use optLong without a fallback, which yields 0 when the key is missing or
		// not numeric.
		item.id = jobj.optLong("id");
		item.userId = jobj.optLong("userId");
		item.age = jobj.optString("age", "");
		item.areaId = jobj.optString("areaId", "");
		item.cityId = jobj.optString("cityId", "");
		item.areaNames = jobj.optString("areaNames", "");
		item.carServiceName = jobj.optString("carServiceName", "");
		item.carServicePrice = jobj.optString("carServicePrice", "");
		item.carNum = jobj.optString("carNum", "");
		item.address = jobj.optString("address", "");
		item.careerNames = jobj.optString("careerNames", "");
		item.priceServiceId = jobj.optString("priceServiceId", "");
		item.carServiceId = jobj.optString("carServiceId", "");
		// Scores and the car-service flag default to 0; distance is a primitive long and is also 0
		// when absent.
		item.careerScores = jobj.optInt("careerScores", 0);
		item.crditScores = jobj.optInt("crditScores", 0);
		item.isHaveCarService = jobj.optInt("isHaveCarService", 0);
		item.distance = jobj.optLong("distance", 0);
		item.typeId = jobj.optString("typeId", "");
		item.type = jobj.optString("type", "");
		item.tourType = jobj.optString("tourType", "");
		item.note = jobj.optString("note", "");
		item.price = jobj.optString("price", "");
		item.cityName = jobj.optString("cityName", "");
		item.qq = jobj.optString("qq", "");
		// The JSON key is "weiXin", capitalized differently from the field name, so renaming
		// either side breaks the mapping.
		item.weixin = jobj.optString("weiXin", "");
		item.realName = jobj.optString("realName", "");
		item.status = jobj.optString("status", "");
		item.tel = jobj.optString("tel", "");
		item.userName = jobj.optString("userName", "");
		item.sex = jobj.optString("sex", "");
		item.isVerification = jobj.optString("isVerification", "");
		item.portrait = jobj.optString("portrait", "");

		// genTime is optional: when the key is absent or not an object, every gen-prefixed field
		// stays null rather than empty, so readers must null-check them.
		JSONObject genTime = jobj.optJSONObject("genTime");
		if (genTime != null)
		{
			// Each part is read with optString and no fallback, giving an empty string for a
			// missing part; "hours" fills genhour and "time" fills gentime.
			item.genmonth = genTime.optString("month");
			item.genday = genTime.optString("day");
			item.genyear = genTime.optString("year");
			item.genhour = genTime.optString("hours");
			item.genminutes = genTime.optString("minutes");
			item.gennanos = genTime.optString("nanos");
			item.genseconds = genTime.optString("seconds");
			item.gentime = genTime.optString("time");
			item.gentimezoneOffset = genTime.optString("timezoneOffset");
		}

		return item;
	}
}
