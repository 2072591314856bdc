/*
 * Serializable record for one language entry, filled from a JSON object by a static factory that
 * gives text fields an empty-string default.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class LanguageItemData implements Serializable {

	public int status;
	public String name;
	
	public String Id;

	public String parentId;

	
	public static LanguageItemData optLanguageItemDataFrom(JSONObject jobj) {
		LanguageItemData item = new LanguageItemData();
		 item.name=jobj.optString("name","");
		 item.Id=jobj.optString("id","");
		 item.parentId=jobj.optString("parentId","");
		 // optInt without a fallback gives 0 when "status" is missing or not numeric.
		 item.status=jobj.optInt("status");
		 return item;
	}
}
