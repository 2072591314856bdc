package com.soltalix.aiyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.Manifest.permission;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.map.GeoData;
import com.soltalix.aiyou.map.LocationAmap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import server.AiyouServer;

import static org.junit.Assert.assertTrue;

/**
 * Clears the app's singletons between tests and waits for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public abstract class AppTestBase {
	protected AiyouServer server;

	@Before
	public void resetSingletons() throws Exception {
		setStatic(UserData.class, "userData", null);
		setStatic(ExitApplication.class, "instance", null);
		setStatic(LocationAmap.class, "locationAmap", null);
		setStatic(GeoData.class, "geoData", null);
		DeviceGeocoder.addresses = new ArrayList<Address>();
		server = new AiyouServer(0, Paths.get("stubs/server/seed.txt")).start();
		API.SERVER_ROOT = server.root();
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION,
				permission.READ_PHONE_STATE, permission.CALL_PHONE);
	}

	/** Logs a seed user in, as UserLogin stores a successful login. */
	static void loggedIn(long userId, String userName, String realName, String sex, String outerId) {
		UserData.sharedUserData(RuntimeEnvironment.getApplication());
		UserData.setUserData(userId, userName, "123456", "", realName, 0, sex, 0, outerId);
	}

	/** The server's records of one table that belong to a user, of one type unless type is null. */
	List<Map<String, Object>> records(String table, String userId, String type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : server.table(table)) {
			if (userId.equals(String.valueOf(record.get("userId"))) && (type == null || type.equals(String.valueOf(record.get("type"))))) {
				out.add(record);
			}
		}
		return out;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Puts the device at a fix in the given city, as its location service and geocoder would report. */
	static void setDeviceLocation(double lat, double lng, String city) {
		Context app = RuntimeEnvironment.getApplication();
		Address address = new Address(Locale.CHINA);
		address.setLatitude(lat);
		address.setLongitude(lng);
		address.setLocality(city);
		address.setAddressLine(0, city);
		DeviceGeocoder.addresses = Collections.singletonList(address);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		ShadowLocationManager device = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		device.simulateLocation(fix);
	}

	/** A server root on this machine where nothing listens. */
	static String deadRoot() throws Exception {
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/lygl/";
	}

	/** A server root whose replies are a picture, not JSON. */
	String unreadableRoot() {
		return server.root() + "reply.png?";
	}

	/**
	 * Pulls a list for its next page while the server can't be reached, waits until the list has
	 * given that page back, then pulls again with the server back.
	 */
	void loadMoreFailsThenPullAgain(XListView.IXListViewListener list, Callable<Boolean> pageGivenBack) throws Exception {
		API.SERVER_ROOT = deadRoot();
		list.onLoadMore();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(pageGivenBack);
		API.SERVER_ROOT = server.root();
		list.onLoadMore();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
