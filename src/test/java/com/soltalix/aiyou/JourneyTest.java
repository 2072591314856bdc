/*
 * Drives the journey tab's order lists and order screens against the test server, with its tables
 * filled row by row through order() before each screen is built. Each test stores order rows,
 * opens MainActivity on the journey tab, and waits for the lists to fill from the server. It then
 * checks what the rows show, or clicks through to cancel, detail and pay screens and checks the
 * server row or the dialogs and toasts that follow. Orders must be in the server before journey()
 * builds the activity, because the lists fetch as the tab opens.
 */
package com.soltalix.aiyou;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltalix.aiyou.alipay.PayDemoActivity;
import com.soltalix.aiyou.center.GuideAndCarFragment;
import com.soltalix.aiyou.center.MainlNoLoginFragment;
import com.soltalix.aiyou.center.PrivateTourguideOrderActivity;
import com.soltalix.aiyou.center.TourCharterOrderActivity;
import com.soltalix.aiyou.demain.PrivateTourguideAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The journey tab's orders through the server stand-in (J20-J23). */
public class JourneyTest extends AppTestBase {

	/**
	 * Adds one order row with fixed fields to the named server table and returns the same map.
	 * Later changes the app makes to that row, such as a new status, can then be awaited on it;
	 * the order number is "AY" plus the id, so id "3" gives "AY3".
	 */
	private Map<String, Object> order(String table, String id, String status) {
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("id", id);
		order.put("orderNo", "AY" + id);
		order.put("userId", "1");
		order.put("price", "600");
		order.put("personNum", "2");
		order.put("tel", "13800000001");
		order.put("priceServiceId", "102");
		order.put("beginTime", "2026-12-20");
		order.put("endTime", "2026-12-21");
		order.put("tourTime", "2026-12-20 09:30");
		order.put("status", status);
		server.table(table).add(order);
		return order;
	}

	/**
	 * Builds and sets up a fresh MainActivity, then switches to the journey tab by clicking its
	 * bottom button; idle() lets the tab switch run before callers look up its views.
	 */
	private MainActivity journey() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_home).performClick();
		idle();
		return main;
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter because of its header and footer
	 * views; unwrapping gives a count of order rows only.
	 */
	private static PrivateTourguideAdapter orders(ListView list) {
		return (PrivateTourguideAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void aGuestSeesLoginPagesAUserSeesTheirOrders() throws Exception {
		MainActivity guest = journey();
		ViewPager pager = (ViewPager) guest.findViewById(R.id.vPager);
		// The third main fragment's first child fragment is the login prompt while nobody is
		// logged in.
		assertTrue(guest.fragments.get(2).getChildFragmentManager().getFragments().get(0) instanceof MainlNoLoginFragment);
		pager.findViewById(R.id.goto_login).performClick();
		assertEquals(UserLogin.class.getName(), nextStarted(guest).getComponent().getClassName());

		loggedIn(1L, "13800000001", "王小明", "0", "1");
		order("privateTourGuide", "1", "0");
		order("privateTourGuide", "2", "4");
		MainActivity main = journey();
		final ListView list = (ListView) main.findViewById(R.id.private_tourguide_list);
		// With orders 1 and 2 stored, the unwrapped count must reach 2 before rows are read.
		waitFor(() -> orders(list).getCount() == 2);
		// The first position after the header views holds the newest order, so with ids 1 and 2
		// stored it must show AY2.
		View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The regex drops whatever label precedes the order number so only "AY2" is compared.
		assertEquals("AY2", ((TextView) newest.findViewById(R.id.order_id)).getText().toString().replaceAll(".*AY", "AY"));
		assertEquals("已支付", ((TextView) newest.findViewById(R.id.order_type)).getText().toString());
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
		loggedIn(1L, "13800000001", "王小明", "0", "1");
		// Eleven orders are one more than the first page of ten that the list shows, so a second
		// page is needed.
		for (int i = 1; i <= 11; i++) {
			order("tourGuideAndCar", String.valueOf(i), "0");
		}
		MainActivity main = journey();
		final GuideAndCarFragment orders = (GuideAndCarFragment) main.fragments.get(2).getChildFragmentManager().getFragments().get(1);
		final ListView list = (ListView) main.findViewById(R.id.guide_and_car_list);
		// The adapter count includes headers and footers, so both are subtracted to count order
		// rows.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
		// After the second page fails, the page number must still point at that page so the next
		// pull asks for it again and brings the eleventh order.
		loadMoreFailsThenPullAgain(orders, () -> orders.currentPageNo == 1);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
	}

	@Test
	public void cancellingAWaitingOrderMarksItCancelled() throws Exception {
		loggedIn(1L, "13800000001", "王小明", "0", "1");
		String[] tables = {"privateTourGuide", "tourGuideAndCar", "charterBus"};
		int[] lists = {R.id.private_tourguide_list, R.id.guide_and_car_list, R.id.tour_charter_list};
		for (String table : tables) {
			// Two waiting orders with ids 1 and 2 go into each of the three order tables.
			order(table, "1", "0");
			order(table, "2", "0");
		}
		MainActivity main = journey();
		for (int i = 0; i < tables.length; i++) {
			((ViewPager) main.findViewById(R.id.vPager)).setCurrentItem(i, false);
			idle();
			final ListView list = (ListView) main.findViewById(lists[i]);
			// The first row after the headers is the newest order, id 2, which is the second
			// stored row read back at index 1 below.
			final int newest = list.getHeaderViewsCount();
			// The adapter may still be null right after the page switch, hence the null check
			// before counting two orders plus headers and footers.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == newest + 2 + list.getFooterViewsCount());
			final View row = list.getAdapter().getView(newest, null, list);
			row.findViewById(R.id.cancel).performClick();
			// Confirming the dialog sends the cancel; the server row's status must turn to "2" and
			// the row label must then change.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
			final Map<String, Object> cancelled = server.table(tables[i]).get(1);
			waitFor(() -> "2".equals(cancelled.get("status")));
			waitFor(() -> "已取消".equals(((TextView) list.getAdapter().getView(newest, null, list).findViewById(R.id.order_type)).getText().toString()));
		}
	}

	@Test
	public void orderDetailAllowsBuyingOnlyAConfirmedOrderAndPayEndsUnpaid() throws Exception {
		loggedIn(1L, "13800000001", "王小明", "0", "1");
		// A charter order in status "5" and a private guide order in status "1"; the test expects
		// buying to be allowed only for the status "1" one.
		order("charterBus", "5", "5");
		order("privateTourGuide", "1", "1");
		MainActivity main = journey();
		final ListView list = (ListView) main.findViewById(R.id.private_tourguide_list);
		waitFor(() -> orders(list).getCount() == 1);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.pay).performClick();
		Intent detail = nextStarted(main);
		assertEquals(PrivateTourguideOrderActivity.class.getName(), detail.getComponent().getClassName());
		PrivateTourguideOrderActivity screen = Robolectric.buildActivity(PrivateTourguideOrderActivity.class, detail).setup().get();
		assertTrue(screen.findViewById(R.id.sure).isEnabled());
		screen.findViewById(R.id.sure).performClick();
		Intent pay = nextStarted(screen);
		assertEquals("AY1", pay.getStringExtra("ordercode"));
		final PayDemoActivity payScreen = Robolectric.buildActivity(PayDemoActivity.class, pay).setup().get();
		// The pay screen fills resultMsg before paying is tried; waiting for it keeps pay() from
		// running too early.
		waitFor(() -> !payScreen.resultMsg.isEmpty());
		// Without the PaidPayTask shadow the payment fails, shown both as a toast and in an alert.
		payScreen.pay(null);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付失败", String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		payScreen.check(null);
		waitFor(() -> "检查结果为：false".equals(ShadowToast.getTextOfLatestToast()));

		main.findViewById(R.id.tour_charter).performClick();
		idle();
		final ListView charters = (ListView) main.findViewById(R.id.tour_charter_list);
		// The charter tab loads its list on opening, so the adapter is awaited before its first
		// row is clicked.
		waitFor(() -> charters.getAdapter() != null && charters.getAdapter().getCount() > 2);
		charters.getAdapter().getView(charters.getHeaderViewsCount(), null, charters).performClick();
		TourCharterOrderActivity charter = Robolectric.buildActivity(TourCharterOrderActivity.class, nextStarted(main)).setup().get();
		// For the status "5" charter order the buy button is disabled and the pay section is
		// hidden.
		assertFalse(charter.findViewById(R.id.sure).isEnabled());
		assertEquals(View.GONE, charter.findViewById(R.id.order_pay).getVisibility());
		assertTrue(((TextView) charter.findViewById(R.id.go_time)).getText().toString().startsWith("2026-12-20"));
	}

	@Test
	@Config(shadows = {DeviceGeocoder.class, PaidPayTask.class})
	public void aPaidResultIsReportedAndMarksTheOrderPaid() throws Exception {
		loggedIn(1L, "13800000001", "王小明", "0", "1");
		final Map<String, Object> confirmed = order("tourGuideAndCar", "3", "1");
		final PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class,
				new Intent().putExtra("ordercode", "AY3")).setup().get();
		waitFor(() -> !pay.resultMsg.isEmpty());
		pay.pay(null);
		// A reported payment must move the stored order from status "1" to "4", and a success
		// alert must follow.
		waitFor(() -> "4".equals(confirmed.get("status")));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("支付成功", String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
