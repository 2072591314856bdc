/*
 * Builds a serializable tour record from one JSON object by copying each known key into a public
 * field. Missing string keys become empty strings and missing numeric keys become 0, so most
 * fields can be read without null checks. The nested genTime object is flattened into the gen*
 * strings, and those stay null when it is absent. ToursItemClickListener takes this type as its
 * click payload.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class TourItemData implements Serializable {
	public String qq;
	public String weixin;
	public String realName;
	public String status;
	public String tel;
	public String userName;
	public String areaNames;
	public long id;
	public long userId;
	public String age;
	public String areaId;
	public String cityId;
	public String sex;
	public String careerNames;
	public int careerScores;
	public int crditScores;
	public String isVerification;
	public String portrait;
	public String carServiceName;
	public String carServicePrice;
	public String carNum;
	public String address;
	public String priceServiceId;
	public String carServiceId;
	public String tourType;
	public String typeId;
	public String type;
	public String note;
	public String price;
	public int isHaveCarService;
	public String cityName;   //当前城市的名字
	public long distance;     //距离

	public JSONObject genTime;
	public String genmonth;
	public String genday;
	public String genyear;
	public String gennanos;
	public String genseconds;
	public String gentime;
	public String gentimezoneOffset;

	public static TourItemData optTourItemDataFrom(JSONObject jobj) {
		TourItemData data = new TourItemData();
		// optLong yields 0 when id is missing or not a number, so a missing id and an id of 0 look
		// the same; userId below behaves the same way.
		data.id = jobj.optLong("id");
		data.userId = jobj.optLong("userId");
		data.age=jobj.optString("age","");
		data.areaId =jobj.optString("areaId","");
		data.cityId=jobj.optString("cityId","");
		data.areaNames = jobj.optString("areaNames", "");
		data.carServiceName = jobj.optString("carServiceName","");
		data.carServicePrice=jobj.optString("carServicePrice","");
		data.carNum = jobj.optString("carNum","");
		data.address = jobj.optString("address","");
		data.careerNames = jobj.optString("careerNames","");
		data.priceServiceId = jobj.optString("priceServiceId","");
		data.carServiceId = jobj.optString("carServiceId","");
		data.careerScores=jobj.optInt("careerScores",0);
		data.crditScores = jobj.optInt("crditScores",0);
		data.isHaveCarService= jobj.optInt("isHaveCarService",0);
		data.distance = jobj.optLong("distance",0);

		data.typeId  = jobj.optString("typeId","");
		data.type  = jobj.optString("type","");
		data.tourType  = jobj.optString("tourType","");
		data.note = jobj.optString("note","");
		data.price  = jobj.optString("price","");
		data.cityName = jobj.optString("cityName","");

		data.qq = jobj.optString("qq", "");
		// The JSON key is weiXin with a capital X, unlike the field name; renaming either side
		// breaks the mapping.
		data.weixin = jobj.optString("weiXin", "");
		data.realName = jobj.optString("realName", "");
		data.status = jobj.optString("status", "");
		data.tel = jobj.optString("tel", "");
		data.userName = jobj.optString("userName", "");
		data.sex = jobj.optString("sex", "");
		data.isVerification = jobj.optString("isVerification", "");
		data.portrait = jobj.optString("portrait", "");

		// optJSONObject returns null when genTime is missing or is not an object; the gen* fields
		// are then left null rather than empty, unlike the other strings.
		JSONObject timeJobj=jobj.optJSONObject("genTime");
		if (timeJobj !=null) {
			// optString with no fallback still gives an empty string for a key missing inside
			// genTime.
			data.genmonth = timeJobj.optString("month");
			data.genday = timeJobj.optString("day");
			data.genyear = timeJobj.optString("year");
			data.gennanos = timeJobj.optString("nanos");
			data.genseconds = timeJobj.optString("seconds");
			data.gentime = timeJobj.optString("time");
			data.gentimezoneOffset = timeJobj.optString("timezoneOffset");
		}

		return data;
	}
}
