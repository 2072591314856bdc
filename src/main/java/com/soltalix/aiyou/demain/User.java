/*
 * Holds a user profile decoded from server JSON and offers two factories: one takes a parsed
 * JSONObject, the other parses raw text and swallows parse errors. Both copy the same keys with
 * empty-string or zero fallbacks, but they differ in detail. The text version reads isSign with an
 * empty default instead of "0", and it never reads backGroudImage. UserData uses the text version
 * to restore the profile saved under its userinfodata preference.
 */
package com.soltalix.aiyou.demain;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class User {
    public Long userId;
    public String userName;
    public String passWord;
    public String phoneMob;
    public String phoneTel;
    public int status;
    public String activation;
    public String portrait;
    public String email;
    public String birthday;
    public String lastIp;
    public String lastLogin;
    public String isPresent;
    public int isAuthentication;
    public String realName;
    public String userWallet; //用户当前钱包里的余额;
    public String backGroudImage; //用户的背景图；

    public String ugrade;
    public String isSign;
    public String sex;
    public int vip;
    public String imageAli;
    public String imageTencent;
    public String imageSkype;
    public String imageYahoo;
    public String imageMsn;
    public String logins;
    public String gender;
    public String feedConfig;
    public String outerId;
    public Long point;
    public String regTime;

    /**
     * Copies each key, using an empty string for missing text keys and 0 for missing numbers;
     * userId and point are boxed from optLong, so here they are 0 and never null.
     */
    public static User getUserInfoDataFrom(JSONObject json){
        User user = new User();
        user.activation =json.optString("activation","");
        user.email=json.optString("email","");
        user.userId=json.optLong("userId");
        user.birthday=json.optString("birthday","");
        // A missing isSign becomes "0" here, but an empty string in the text-parsing factory.
        user.isSign=json.optString("isSign", "0");
        user.feedConfig=json.optString("feedConfig","");
        user.userName=json.optString("userName","");
        user.gender=json.optString("gender","");
        user.imageAli=json.optString("imageAli","");
        user.imageMsn=json.optString("imageMsn","");
        user.imageSkype=json.optString("imageSkype","");
        user.imageTencent=json.optString("imageTencent","");
        user.imageYahoo=json.optString("imageYahoo","");
        user.lastIp=json.optString("lastIp","");
        user.lastLogin=json.optString("lastLogin","");
        user.logins=json.optString("logins","");
        user.outerId=json.optString("outerId","");
        user.passWord=json.optString("passWord","");
        user.phoneMob=json.optString("phoneMob","");
        user.phoneTel=json.optString("phoneTel","");
        user.point=json.optLong("point",0);
        user.regTime=json.optString("regTime","");
        user.ugrade=json.optString("ugrade","");
        user.vip = json.optInt("vip");
        user.status = json.optInt("status");
        // sex is filled from the gender key, so sex and gender carry the same value.
        user.sex = json.optString("gender");
        user.isAuthentication = json.optInt("isAuthentication");
        user.realName = json.optString("realName","");
        // birthday, lastIp and email are read a second time and match the earlier reads; optString
        // with no fallback also gives an empty string for a missing email.
        user.birthday = json.optString("birthday","");
        user.lastIp = json.optString("lastIp","");
        user.email = json.optString("email");
        user.portrait = json.optString("portrait","");
        user.isPresent = json.optString("isPresent","0");
        user.backGroudImage=json.optString("backGroudImage","");
        user.userWallet=json.optString("userWallet","");
        return user;
    }
	/**
	 * If the text is not a JSON object, the exception is printed and the user comes back with Java
	 * defaults: null strings, null userId and point, and 0 for the int fields. backGroudImage is
	 * never read here, so it stays null even on success.
	 */
	public static User getUserInfoDataFrom(String json_text){
        JSONTokener jsontoken = new JSONTokener(json_text);
        User user = new User();
        try{
            // The JSONObject constructor throws JSONException here for malformed text or for a
            // top-level value that is not an object.
            JSONObject json = (JSONObject) new JSONObject(jsontoken);
            user.activation =json.optString("activation","");
            user.email=json.optString("email","");
            user.userId=json.optLong("userId");
            user.isPresent=json.optString("isPresent","0");

            user.birthday=json.optString("birthday","");
            user.feedConfig=json.optString("feedConfig","");
            user.userName=json.optString("userName","");
            user.gender=json.optString("gender","");
            user.imageAli=json.optString("imageAli","");
            user.imageMsn=json.optString("imageMsn","");
            user.imageSkype=json.optString("imageSkype","");
            user.imageTencent=json.optString("imageTencent","");
            user.imageYahoo=json.optString("imageYahoo","");
            user.lastIp=json.optString("lastIp","");
            user.lastLogin=json.optString("lastLogin","");
            user.isSign=json.optString("isSign","");
            user.logins=json.optString("logins","");
            user.outerId=json.optString("outerId","");
            user.passWord=json.optString("passWord","");
            user.phoneMob=json.optString("phoneMob","");
            user.phoneTel=json.optString("phoneTel","");
            user.point=json.optLong("point",0);
            user.regTime=json.optString("regTime","");
            user.ugrade=json.optString("ugrade","");
            user.userWallet=json.optString("userWallet","");
            user.vip = json.optInt("vip");
            user.status = json.optInt("status");
            user.sex = json.optString("gender");
            user.isAuthentication = json.optInt("isAuthentication");
            user.realName = json.optString("realName","");
            user.birthday = json.optString("birthday","");
            user.lastIp = json.optString("lastIp","");
            user.email = json.optString("email");
            user.portrait = json.optString("portrait","");
        }catch(JSONException e){
            e.printStackTrace();
        }
        return user;
    }
}
