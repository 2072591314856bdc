/*
 * Drives screens through the replaced device and billing code. The guides list refreshes when
 * pulled at the top and loads more from its footer, using extra rows added to the server. The
 * location service hands the fix from setDeviceLocation, with its city, to a callback. The payment
 * screen loads an order and runs it through the PayTask shown under stubs, which always answers
 * unpaid.
 */
package com.soltalix.aiyou;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.soltalix.aiyou.alipay.PayDemoActivity;
import com.soltalix.aiyou.map.LocationAmap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The outside code's stand-ins as the app's screens use them. */
public class StandInsTest extends AppTestBase {

	private void addGuides(int count) {
		// Each added guide is a copy of the first server guide, so it keeps that guide's city and
		// position and passes the same filters.
		Map<String, Object> seed = server.table("guides").get(0);
		for (int i = 0; i < count; i++) {
			Map<String, Object> guide = new LinkedHashMap<String, Object>(seed);
			// Only the id and name change: ids 900, 901 and so on.
			guide.put("id", String.valueOf(900 + i));
			guide.put("realName", "导游" + i);
			server.table("guides").add(guide);
		}
	}

	/**
	 * Sends a finger gesture down, then down by dy pixels, then up, over 100 ms; all three events
	 * share the start time t as their down time.
	 */
	private static void pull(ListView list, float dy) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	@Test
	public void guideListRefreshesOnAPullAtTheTopAndLoadsMoreFromItsFooter() throws Exception {
		setDeviceLocation(39.915, 116.40, "北京");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.guides_list);
		waitFor(() -> ServerStandInTest.guides(list).getCount() > 0);
		final int before = ServerStandInTest.guides(list).getCount();

		addGuides(30);
		// A 300-pixel pull starts at the top of the list, which triggers the refresh.
		pull(list, 300);
		// Moves the main looper's clock on by 2 seconds, so that delayed posts from the pull are
		// run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// With before + 30 rows on the server, the refresh still shows exactly 20, so it reloads
		// only the first page.
		waitFor(() -> ServerStandInTest.guides(list).getCount() == 20);

		// The last adapter position is the footer; clicking it loads the remaining rows, bringing
		// the count to before + 30.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(() -> ServerStandInTest.guides(list).getCount() == before + 30);
	}

	@Test
	public void locationDeliversTheDevicesFixWithItsCity() throws Exception {
		setDeviceLocation(31.23, 121.47, "上海");
		final String[] city = new String[1];
		LocationAmap location = LocationAmap.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// The callback records the city and the coordinates as one string, so a single assert
		// checks all three.
		location.setCallbackLocation((lat, lng, address, c, district, adCode) -> city[0] = c + "@" + lat + "," + lng);
		location.activate();
		waitFor(() -> city[0] != null);
		// The coordinates come through unchanged, with the city that setDeviceLocation gave.
		assertEquals("上海@31.23,121.47", city[0]);
	}

	@Test
	public void payLoadsTheOrderAndEndsUnpaid() throws Exception {
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("id", "1");
		order.put("orderNo", "AY1");
		order.put("userId", "1");
		order.put("price", "600");
		order.put("status", "1");
		// An unpaid order row (status "1") numbered AY1, which the intent below names through its
		// ordercode extra.
		server.table("privateTourGuide").add(order);
		final PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class,
				new android.content.Intent().putExtra("ordercode", "AY1")).setup().get();
		// resultMsg fills once the order has loaded from the server.
		waitFor(() -> !pay.resultMsg.isEmpty());
		assertEquals("600" + pay.getString(R.string.rmb_cn), ((TextView) pay.findViewById(R.id.product_price)).getText().toString());
		pay.pay(null);
		// The stub PayTask answers status 6001, so the screen shows 支付失败.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The order row on the server keeps status "1" after the failed payment.
		assertEquals("1", order.get("status"));
	}
}
