/*
 * Exercises the one-key popup and the three order forms, private guide, guide and car, and
 * charter, against the test server. Each form test logs in, stores the known city in preferences,
 * builds the form, and fills it through helpers that drive the real spot picker, city picker,
 * calendar and time wheels. The test then submits the form and checks the stored order fields in
 * the matching server table. cityKnown() must run before a form is built, since the form shows the
 * stored city when set up.
 */
package com.soltalix.aiyou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltalix.aiyou.center.SelSpotActivity;
import com.soltalix.aiyou.time.KCalendar;
import com.soltalix.aiyou.time.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The one-key popup and the three order forms through the server stand-in (J6, J17-J19). */
public class OrderFormsTest extends AppTestBase {

	/** The city the guides tab found, as it keeps it. */
	static void cityKnown() {
		// Writes the city, its id "1" and its coordinates into the "userAddressInfo" preferences
		// that the forms read.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("userAddressInfo", 0).edit()
				.putString("city", "北京").putString("cityId", "1").putString("LatPoint", "39.915").putString("LonPoint", "116.4").commit();
	}

	/**
	 * Message of the latest alert; the forms report missing fields in it.
	 */
	private static String message() {
		return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void oneKeyPopupNeedsLoginThenOpensEachFormAndCloses() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View toggle = main.findViewById(R.id.toggle_btn);
		toggle.performClick();
		assertEquals(UserLogin.class.getName(), nextStarted(main).getComponent().getClassName());

		loggedIn(4L, "13800000004", "陈静", "1", "0");
		toggle.performClick();
		// Two seconds of looper time let the popup's opening run before it is checked as showing
		// with full alpha.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		PopupWindow pw = main.pw;
		assertTrue(pw.isShowing());
		View entry = pw.getContentView().findViewById(R.id.guide_and_car);
		assertEquals(1f, entry.getAlpha(), 0.01f);
		entry.performClick();
		assertEquals(GuideAndCarActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertFalse(pw.isShowing());

		// Another three seconds pass before the toggle is clicked again, so the popup can open a
		// second time.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		toggle.performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(pw.isShowing());
		pw.getContentView().findViewById(R.id.dismiss).performClick();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(pw.isShowing());
	}

	/** Picks spots through the real spot picker and hands its result back to the form. */
	private void pickSpots(Activity form, int... positions) throws Exception {
		// The spot picker must be opened with the stored city id "1" and is built from that same
		// intent.
		form.findViewById(R.id.sel_scenic_spots).performClick();
		Intent toSpots = nextStarted(form);
		assertEquals("1", toSpots.getStringExtra("cityId"));
		SelSpotActivity pick = Robolectric.buildActivity(SelSpotActivity.class, toSpots).setup().get();
		final ListView spots = (ListView) pick.findViewById(R.id.spot_list);
		// The picker lists three spots; positions 0 and 1 later give areaId "11,12" and position 2
		// gives "13".
		waitFor(() -> spots.getAdapter().getCount() == 3);
		for (int position : positions) {
			spots.performItemClick(null, position, position);
		}
		pick.findViewById(R.id.save_change_buttom).performClick();
		// The saved picker result is returned to the form under request code 102 as if the picker
		// had finished.
		Shadows.shadowOf(form).receiveResult(toSpots, 102, Shadows.shadowOf(pick).getResultIntent());
	}

	/** Picks Beijing again through the city picker; the picked spots must stay. */
	private static void pickCity(Activity form) {
		// Returns city id "1" and name "北京" as the city picker's result, so the spots picked
		// before must stay.
		form.findViewById(R.id.city_sel).performClick();
		Shadows.shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK,
				new Intent().putExtra("city_id", "1").putExtra("city_name", "北京"));
	}

	/** Three days of next month. */
	private static void pickDays(Activity form) {
		// Moves the calendar to next month, then taps row 2 at columns 0 and 2, a range of three
		// days that gives tourDays "3".
		form.findViewById(R.id.calendar_next_month).performClick();
		KCalendar calendar = (KCalendar) form.findViewById(R.id.calendar);
		TourGuideTest.tap(calendar, 2, 0);
		TourGuideTest.tap(calendar, 2, 2);
	}

	/**
	 * Fills three travellers into the given field and the contact number, which each form needs
	 * before it submits.
	 */
	private static void fill(Activity form, int peopleId) {
		((EditText) form.findViewById(peopleId)).setText("3");
		((EditText) form.findViewById(R.id.contact_way)).setText("13800000004");
	}

	@Test
	public void privateGuideFormChecksItsFieldsAndSendsTheOrder() throws Exception {
		loggedIn(4L, "13800000004", "陈静", "1", "0");
		cityKnown();
		final PrivateTourGuideActivity form = Robolectric.buildActivity(PrivateTourGuideActivity.class).setup().get();
		assertEquals("北京", ((TextView) form.findViewById(R.id.city_name)).getText().toString());
		final GridView ranks = (GridView) form.findViewById(R.id.guiderank_gridview);
		final GridView languages = (GridView) form.findViewById(R.id.language_grid_view);
		// Rank and language grids load from the server with three and four choices before the form
		// is used.
		waitFor(() -> ranks.getAdapter().getCount() == 3 && languages.getAdapter().getCount() == 4);
		form.findViewById(R.id.sure).performClick();
		// Submitting the empty form lists the missing spots and missing start time in one alert.
		assertTrue(message(), message().contains("未选择景点") && message().contains("未选择开始时间"));

		pickSpots(form, 0, 1);
		pickCity(form);
		assertEquals("故宫博物院,颐和园", ((TextView) form.findViewById(R.id.spot_name)).getText().toString());
		// This choice makes the stored sex "1"; the guide-and-car form, left alone, stores "2".
		form.findViewById(R.id.girl_lim).performClick();
		pickDays(form);
		// With two spots and three days the total reads "600.0"; the form, not this test, computes
		// it.
		assertEquals("600.0", ((TextView) form.findViewById(R.id.total_price)).getText().toString());
		fill(form, R.id.num_of_travel);
		form.findViewById(R.id.sure).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		Map<String, Object> order = server.table("privateTourGuide").get(0);
		assertEquals("11,12", order.get("areaId"));
		assertEquals("1", order.get("sex"));
		assertEquals("3", order.get("tourDays"));
	}

	@Test
	public void guideAndCarFormAddsTheCarToThePriceAndSendsTheOrder() throws Exception {
		loggedIn(4L, "13800000004", "陈静", "1", "0");
		cityKnown();
		final GuideAndCarActivity form = Robolectric.buildActivity(GuideAndCarActivity.class).setup().get();
		final GridView cars = (GridView) form.findViewById(R.id.car_gridview);
		final GridView ranks = (GridView) form.findViewById(R.id.guiderank_gridview);
		// Car and rank grids must both hold three choices; the picked car is stored as
		// carServiceId "201".
		waitFor(() -> cars.getAdapter().getCount() == 3 && ranks.getAdapter().getCount() == 3);
		pickSpots(form, 2);
		pickCity(form);
		pickDays(form);
		// With the car added, one spot and three days give a total of "1050.0".
		assertEquals("1050.0", ((TextView) form.findViewById(R.id.total_price)).getText().toString());
		fill(form, R.id.num_of_travel);
		form.findViewById(R.id.sure).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> order = server.table("tourGuideAndCar").get(0);
		assertEquals("13", order.get("areaId"));
		assertEquals("201", order.get("carServiceId"));
		assertEquals("2", order.get("sex"));
	}

	@Test
	public void charterFormTakesTheTimeFromTheWheelsAndSendsTheOrder() throws Exception {
		loggedIn(4L, "13800000004", "陈静", "1", "0");
		cityKnown();
		TourCharterActivity form = Robolectric.buildActivity(TourCharterActivity.class).setup().get();
		form.findViewById(R.id.sure).performClick();
		assertTrue(message(), message().contains("未选择旅行时间"));

		form.findViewById(R.id.sel_time).performClick();
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView hours = (WheelView) picker.findViewById(R.id.hour);
		WheelView mins = (WheelView) picker.findViewById(R.id.mins);
		// The minute wheel shows "00" in its third visible child, the current item.
		assertEquals("00", ((TextView) mins.getChildAt(2)).getText().toString());
		hours.setCurrentItem(9);
		long t = SystemClock.uptimeMillis();
		// A tap just below the top of the fourth child hits the item after the current one, moving
		// the minutes to item 1.
		float below = mins.getChildAt(3).getTop() + 1;
		mins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, below, 0));
		mins.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, below, 0));
		assertEquals(1, mins.getCurrentItem());
		picker.dismiss();
		idle();
		// Hour 9 and minute 1 appear as "09点01分" once the picker is closed, and the order later
		// stores a tourTime ending in " 09:01".
		assertEquals("你的出行时间为:09点01分", ((TextView) form.findViewById(R.id.travel_time)).getText().toString());

		pickCity(form);
		pickDays(form);
		fill(form, R.id.people_num);
		((EditText) form.findViewById(R.id.start_place)).setText("北京站");
		((EditText) form.findViewById(R.id.end_place)).setText("八达岭长城");
		form.findViewById(R.id.sure).performClick();
		// The charter form is checked by its stored row, so the test waits until the charterBus
		// table has one.
		waitFor(() -> !server.table("charterBus").isEmpty());
		Map<String, Object> order = server.table("charterBus").get(0);
		assertTrue(String.valueOf(order.get("tourTime")).endsWith(" 09:01"));
		assertEquals("北京站", order.get("beginAddress"));
	}
}
