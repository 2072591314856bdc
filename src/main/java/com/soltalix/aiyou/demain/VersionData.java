/*
 * Describes an app version parsed from JSON: id, name, number, download URL and note.
 */
package com.soltalix.aiyou.demain;

import com.soltalix.aiyou.API;

import java.io.Serializable;

import org.json.JSONObject;

public class VersionData implements Serializable {

    public long id =-1;
    public String versionName="";
    public String versionNo="";
    public String versionUrl=API.UPDATE_URL;
    public String note="";


    public static VersionData getVersionDataFrom(JSONObject json) {
        VersionData data=new VersionData();
        data.id=json.optLong("id",-1);
        data.versionName=json.optString("versionName","");
        data.versionNo=json.optString("versionNo","");
        // Missing keys fall back to the field defaults (id -1, empty strings), and a missing
        // versionUrl still yields API.UPDATE_URL.
        data.versionUrl=json.optString("versionUrl", API.UPDATE_URL);
        data.note=json.optString("note","");

        return data;
    }

}
