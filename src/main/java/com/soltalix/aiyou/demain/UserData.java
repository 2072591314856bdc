/*
 * Keeps one process-wide copy of the signed-in user's session and app settings, mirrored into the
 * private SharedPreferences file GuideData. sharedUserData(Context) must run first: it creates the
 * singleton and the static preference handle that every setter relies on. Before that call,
 * getUserData returns null and the setters throw. Each setter writes the in-memory field on the
 * shared instance and then commits the matching key at once, so values survive restarts. Some keys
 * differ from their field names, such as appUsedCount for currentCount and appPushCount for
 * pushCount.
 */
package com.soltalix.aiyou.demain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;

public class UserData {
    private static SharedPreferences sp;
    private static UserData userData;
    public static final String VERIFYCODE_NULL = "-1";
    public static final int LOGIN_VALUE = 1;
    /**
     * Sentinel for no user; isLogin treats it, and any id of 0 or below, as logged out.
     */
    public static final Long USERID_NULL = -99L;
    /**
     * Starts at the sentinel so a fresh instance reads as logged out.
     */
    Long userId = USERID_NULL;
    String userName;
    /**
     * Static and held in memory; setUserData and setPwd remove the stored pw key, so a restart
     * reloads a value only if a pw entry is still in the file.
     */
    static String pw;
    String registrationId = "";
    String isPresent ="";
    String token = "";
    String realName;
    int isAuthentication;
    Long point;
    String portrait;
    String IdCardName;
    String backGroudImage;
    String outerId;
    private String isSign;
    public User user;
    boolean whether_head_icon = false;// 用户是否设置过头像       布尔值	真/假
    boolean isFirstIn = false;//判断是否是第一次访问  布尔值	真/假
    boolean remind = false; //是否显示提醒 布尔值	真/假
    int currentCount = 0;//APP使用计数
    int pushCount = 0;//消息推送次数	正整数	次
    boolean ye = false;
    int vip;//用户是否是高级用户
    String sex = "0";
    int status = 0; //判断是否是被禁用
    /**
     * Restored from the animtimer key, with -1 when the key is absent.
     */
    long animtimer = -1;

    //地图经纬度
    String latitude = "0"; //纬度
    String longitude = "0";//经度

    // 用户收藏的任务
    ArrayList<String> collectList = null;

    /**
     * VERIFYCODE_NULL ("-1") marks that no code is stored.
     */
    public  String verifyCode = VERIFYCODE_NULL;
    
    public static UserData getUserData() {
    	return userData;
    }

    /**
     * Only the first call reads the file; later calls ignore their context and return the cached
     * instance. Missing keys fall back to USERID_NULL, null or empty strings, 0, false, "0"
     * coordinates and VERIFYCODE_NULL.
     */
    public static  synchronized UserData sharedUserData(Context context) {
        if (userData == null) {
            sp = context.getSharedPreferences("GuideData", Context.MODE_PRIVATE);
            userData = new UserData();
            userData.userId = sp.getLong("userId", USERID_NULL);
            userData.userName = sp.getString("userName", null);
            userData.isSign = sp.getString("isSign", null);
            userData.realName = sp.getString("realName", null);
            userData.outerId = sp.getString("outerId", null);
            userData.token = sp.getString("token", null);
            userData.portrait = sp.getString("portrait", null);
            userData.IdCardName = sp.getString("IdCardName", null);
            userData.backGroudImage = sp.getString("backGroudImage", null);
            userData.point = sp.getLong("point", 0);
            pw = sp.getString("pw", null);
            userData.registrationId = sp.getString("registrationId", "");
            userData.user = null;
            userData.verifyCode = sp.getString("verifyCode", VERIFYCODE_NULL);

            userData.isFirstIn = sp.getBoolean("isFirstIn",false);
            userData.whether_head_icon = sp.getBoolean("whether_head_icon",false);
            userData.currentCount = sp.getInt("appUsedCount", 0);
            userData.pushCount = sp.getInt("appPushCount", 0);
            userData.remind = sp.getBoolean("remind",false);
            userData.ye = sp.getBoolean("ye", false);
            // sex falls back to an empty string here, although the field itself starts as "0".
            userData.sex = sp.getString("sex", "");
            userData.isAuthentication = sp.getInt("isAuthentication",0);
            userData.vip = sp.getInt("vip", 0);
            userData.status = sp.getInt("status", 0);

            // Coordinates stay as strings and default to "0", which getLatitude and getLongitude
            // parse to 0.0.
            userData.latitude = sp.getString("latitude", "0");
            userData.longitude = sp.getString("longitude", "0");

            userData.isPresent = sp.getString("isPresent","0");
            // The full profile is stored as JSON text; an empty or absent entry leaves user null,
            // and malformed text gives a User with default fields rather than an exception.
            String userinfostr = sp.getString("userinfodata", "");
            if (userinfostr !=null && !userinfostr.equals("")) {
                userData.user = User.getUserInfoDataFrom(userinfostr);
            }
            userData.animtimer = sp.getLong("animtimer",-1);
        }
        return userData;
    }

    /**
     * userId must be non-null, since putLong unboxes it. The password goes only to the static
     * field, and the old pw key is removed in the same commit.
     */
    public static synchronized void setUserData(Long userId, String uname, String upwd, String portrait, String realName, int status,
                                   String sex, int vip, String outerId) {

        userData.userId = userId;
        userData.userName = uname;
        pw = upwd;
        userData.portrait = portrait;
        userData.realName = realName;
        userData.status = status;
        userData.sex = sex;
        userData.vip = vip;
        userData.outerId = outerId;

        Editor editor = sp.edit();
        editor.putLong("userId", userId);
        editor.putString("userName", uname);
        editor.putString("portrait", portrait);
        editor.remove("pw");
        editor.putString("realName", realName);
        editor.putInt("status", status);
        editor.putInt("vip", vip);
        editor.putString("sex", sex);
        editor.putString("outerId", outerId);
        editor.commit();

    }

    public String getUserName(){
        return userName;
    }

    public static synchronized void setUserName(String username){
        userData.userName = username;
        Editor editor = sp.edit();
        editor.putString("userName",username);
        editor.commit();
    }

    public String getOuterId(){
        return outerId;
    }

    public static synchronized void setOuterId(String outerId){
        userData.outerId = outerId;
        Editor editor = sp.edit();
        editor.putString("outerId",outerId);
        editor.commit();
    }

    public String getIsSign(){
        return isSign;
    }

    public static synchronized void setIsSign(String isSign){
        userData.isSign = isSign;
        Editor editor = sp.edit();
        editor.putString("isSign",isSign);
        editor.commit();
    }

    public String getToken(){
        return token;
    }

    public static synchronized void setToken(String token){
        userData.token = token;
        Editor editor = sp.edit();
        editor.putString("token",token);
        editor.commit();
    }

    public String getPw() {
        return pw;
    }

    /**
     * Updates memory only and deletes any stored pw entry, so this method never puts the password
     * on disk.
     */
    public static synchronized void setPwd(String pw) {
        UserData.pw = pw;
        Editor editor = sp.edit();
        editor.remove("pw");
        editor.commit();
    }

    public String getisPresent() {
        return  isPresent;
    }

    public static synchronized void setisPresent(String isPresent) {
        userData.isPresent = isPresent;
        Editor editor = sp.edit();
        editor.putString("isPresent", isPresent);
        editor.commit();
    }

    public  static void setUserId(Long userId) {
        userData.userId = userId;
        Editor editor = sp.edit();
        editor.putLong("userId",userId);
        editor.commit();
    }

    public Long getUserId(){
        return userId;
    }

    public long getStatus(){
        return status;
    }

    /**
     * Instance setters like this one write to the shared userData, not to this, so they act on the
     * singleton whichever object they are called on.
     */
    public void setStatus(int status){
        userData.status = status;
        Editor editor = sp.edit();
        editor.putInt("status",userData.status);
        editor.commit();
    }

    public synchronized void setRegistrationId(String regId){
        userData.registrationId = regId;
        Editor editor = sp.edit();
        editor.putString("registrationId", regId);
        editor.commit();
    }

    /**
     * Reads the stored value instead of the field; after setRegistrationId the two agree.
     */
    public String getRegistrationId(){
        return sp.getString("registrationId", "");
    }

    //设定当前用户信息
    public synchronized void setUser(  User _user) {
        userData.user = _user;
    }

    //获得当前用户信息
    public User getUser() {
        return user;
    }
    //地理位置信息的纬度
    public double getLatitude(){
        // Parses the stored string and falls back to 0 on any failure; for example "31.2" gives
        // 31.2, while "" or null gives 0.0.
        double tmp = 0;
        try{
            tmp = Double.parseDouble(latitude);
        }catch(Exception e){

        }
        return tmp;
    }
    //地理位置信息的经度
    public double getLongitude(){
        double tmp = 0;
        try{
            tmp = Double.parseDouble(longitude);
        }catch(Exception e){

        }
        return tmp;
    }

    public String getLatitudeString() {
        return latitude;
    }

    public String getLongitudeString() {
        return longitude;
    }

    /**
     * Stores the strings unparsed; the getters convert them when read.
     */
    public synchronized void setLanLong(String latitude,String longitude){
        userData.latitude = latitude;
        userData.longitude = longitude;
        Editor editor = sp.edit();
        editor.putString("latitude",userData.latitude);
        editor.putString("longitude",userData.longitude);
        editor.commit();
    }

    public Long getPoint() {
        return point;
    }

    /**
     * point must be non-null because putLong unboxes it.
     */
    public void setPoint(Long point){
        userData.point = point;
        Editor editor = sp.edit();
        editor.putLong("point", point);
        editor.commit();
    }

    public String getSex(){
        return sex;
    }

    public void setSex(String sex){
        userData.sex = sex;
        Editor editor = sp.edit();
        editor.putString("sex", userData.sex);
        editor.commit();
    }

    public int getisAuthentication(){
        return isAuthentication;
    }

    public void setisAuthentication(int isAuthentication){
        userData.isAuthentication = isAuthentication;
        Editor editor = sp.edit();
        editor.putInt("isAuthentication",isAuthentication);
        editor.commit();
    }

    public int getisVip() {
        return vip;
    }

    public void setisVip(int vip) {
        userData.vip = vip;
        Editor editor = sp.edit();
        editor.putInt("vip", vip);
        editor.commit();
    }

    public String getRealName(){
        return realName;
    }

    public void setRealName(String realName){
        userData.realName = realName;
        Editor editor = sp.edit();
        editor.putString("realName",userData.realName);
        editor.commit();
    }

    public String getPortrait(){
        return portrait;
    }

    public void setPortrait(String portrait){
        userData.portrait = portrait;
        Editor editor = sp.edit();
        editor.putString("portrait",userData.portrait);
        editor.commit();
    }

    public String getIdCardName(){
        return IdCardName;
    }

    public void setIdCardName(String IdCardName){
        userData.IdCardName = IdCardName;
        Editor editor = sp.edit();
        editor.putString("IdCardName",userData.IdCardName);
        editor.commit();
    }

    public String getMainBg(){
        return backGroudImage;
    }

    public void setMainBg(String backGroudImage){
        userData.backGroudImage = backGroudImage;
        Editor editor = sp.edit();
        editor.putString("backGroudImage",userData.backGroudImage);
        editor.commit();
    }

    public int getPushCount() {
        return pushCount;
    }

    public void setPushCount(int pushCount) {
        userData.pushCount = pushCount;
        Editor editor = sp.edit();
        editor.putInt("appPushCount", userData.pushCount);
        editor.commit();
    }

    public boolean getYe() {
        return ye;
    }

    public void setYe(boolean ye) {
        userData.ye = ye;
        Editor editor = sp.edit();
        editor.putBoolean("ye", userData.ye);
        editor.commit();
    }

    public boolean getRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        userData.remind = remind;
        Editor editor = sp.edit();
        editor.putBoolean("remind", userData.remind);
        editor.commit();
    }

    /**
     * clear() is applied before the puts at commit, so every stored key is erased, including
     * token, counts, location, verifyCode and userinfodata. Only isFirstIn and the given userId
     * remain. In-memory fields other than userId keep their old values until the process restarts.
     * Passing USERID_NULL makes isLogin return false.
     */
    public static synchronized void setLoginOut(Long userId) {
        userData.userId = userId;
        Editor editor = sp.edit();
        editor.clear();
        editor.putBoolean("isFirstIn", userData.isFirstIn);
        editor.putLong("userId", userId);
        editor.commit();
    }

    //判断用户登录状态
    public boolean isLogin(){
        // userId must be non-null. Example: -99 or 0 gives false, and 42 gives true.
        if (userId.longValue() != USERID_NULL && userId>0) {
            return true;
        }
        return false;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String code) {
        // The code persists across restarts; after setLoginOut the next load brings back
        // VERIFYCODE_NULL.
        userData.verifyCode = code;
        Editor editor = sp.edit();
        editor.putString("verifyCode", code);
        editor.commit();
    }

    public int getCurrentCount() {
        return currentCount;
    }
    /**
     * Returns commit's result, which is true only when the write reached storage.
     */
    public synchronized boolean setCurrentCount(int currentCount) {
        userData.currentCount = currentCount;
        Editor editor = sp.edit();
        editor.putInt("appUsedCount",userData.currentCount);
        boolean saveOk =editor.commit();
        return saveOk;
    }

    public boolean isFirstIn() {
        return isFirstIn;
    }
    public synchronized void setFirstIn(boolean isFirstIn) {
        // Preserved by setLoginOut, unlike the other keys.
        userData.isFirstIn = isFirstIn;
        Editor editor = sp.edit();
        editor.putBoolean("isFirstIn",userData.isFirstIn);
        editor.commit();
    }

    public boolean getWhetherHeadIcon() {
        return whether_head_icon;
    }
    public synchronized void setWhetherHeadIcon(boolean whether_head_icon) {
        userData.whether_head_icon = whether_head_icon;
        Editor editor = sp.edit();
        editor.putBoolean("whether_head_icon",userData.whether_head_icon);
        editor.commit();
    }

}
