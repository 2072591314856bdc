/*
 * Holds one picture URL read from a JSON object; a missing "url" key yields an empty string.
 */
package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

public class AddPictrueItemData implements Serializable
{
	public String url;

	public static AddPictrueItemData optAddPictrueItemDataFrom(JSONObject jobj)
	{
		AddPictrueItemData item = new AddPictrueItemData();
		item.url = jobj.optString("url", "");
		return item;
	}
}
