/*
 * Represents one language entry parsed from JSON, plus an isSelect flag that the parser leaves
 * false and setSelect changes.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class languageItemsData implements Serializable {
	public String id;
	public String name;
	public String status;
	public boolean isSelect;

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public static languageItemsData optlanguageItemsDataFrom(JSONObject jobj) {
		languageItemsData data = new languageItemsData();
		
		// optString with no fallback gives an empty string for a missing key.
		data.id = jobj.optString("id");
		data.name = jobj.optString("name");
		data.status = jobj.optString("status");
		
		return data;
	}
}
