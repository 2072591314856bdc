package com.soltalix.aiyou;

/**
 * Server addresses. SERVER_ROOT is read from the system property "aiyou.server" when set, so a run
 * can point the app at the server it starts on this machine.
 */
public class API {
	public static String SERVER_ROOT = System.getProperty("aiyou.server", "http://127.0.0.1:8089/lygl/");
	public static final String UPDATE_URL = SERVER_ROOT + "download/aiyou.apk";
}
