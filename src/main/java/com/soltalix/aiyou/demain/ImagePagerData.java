/*
 * Parses a JSON array of ad entries into a list of ImagePagerItemData records, one per element, in
 * array order. The nested static factory copies eight string fields from each element, with an
 * empty-string default for each missing key.
 */
package com.soltalix.aiyou.demain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagePagerData {
	public ArrayList<ImagePagerItemData> adItems= new ArrayList<ImagePagerItemData>();
	
	 /**
	  * A null or empty array returns early and leaves the previous adItems as they were, rather
	  * than clearing them.
	  */
	 public void getADList(JSONArray array) {
		 if (null == array || array.length()<=0) {
			return;
		}
		 // A new list is built, so any reference held to the old list keeps the old items.
		 adItems = new ArrayList<ImagePagerItemData>();
		 for (int i=0;i<array.length();++i) {
			 ImagePagerItemData item = ImagePagerItemData.getADItemDataFromJson(array.optJSONObject(i)) ;
			 adItems.add(item);
		 }
	}


	public static class ImagePagerItemData {
		 public String areaId;
		 public String areaName;
		 public String id;
		 public String imageName;
		 public String status;
		 public String type;
		 public String userId;
		 public String userName;
		 public static ImagePagerItemData getADItemDataFromJson(JSONObject json) {
			 ImagePagerItemData item = new ImagePagerItemData();
			 item.areaId=json.optString("areaId","");
			 item.areaName=json.optString("areaName","");
			 item.id=json.optString("id","");
			 item.imageName=json.optString("imageName","");
			 item.status=json.optString("status","");
			 item.type=json.optString("type","");
			 item.userId=json.optString("userId","");
			 item.userName=json.optString("userName","");
			 return item;
		 }
	}
	
}
