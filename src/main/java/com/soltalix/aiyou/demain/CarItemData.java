package com.soltalix.aiyou.demain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Car service option read from JSON: the "id" key fills Id, missing strings become empty, and a
 * missing or non-numeric "status" becomes 0.
 */
public class CarItemData implements Serializable
{
	public String Id;
	public String name;
	public String price;
	public int status;

	public static CarItemData optCarItemDataFrom(JSONObject jobj)
	{
		CarItemData item = new CarItemData();
		item.name = jobj.optString("name", "");
		item.Id = jobj.optString("id", "");
		item.price = jobj.optString("price", "");
		item.status = jobj.optInt("status");

		return item;
	}
}
