/*
 * Tests the guides tab against the test server. Guide rows show a distance and narrow as a name is
 * searched; the filter screen picks city, sex, rank and car and hands its choice back to the tab;
 * the city picker returns the tapped city. A guide's profile shows photos and spots and saves a
 * favourite only after login, and booking takes a date range from KCalendar, prices it and writes
 * an order. openFilter only peeks at the intent that opens the filter, so applyFilter can later
 * take that same intent to deliver the result.
 */
package com.soltalix.aiyou;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltalix.aiyou.center.CollectActivity;
import com.soltalix.aiyou.demain.TourItemData;
import com.soltalix.aiyou.time.KCalendar;
import com.soltalix.aiyou.tourguide.DueToHimActivity;
import com.soltalix.aiyou.tourguide.GuideInfoActivity;
import com.soltalix.aiyou.tourguide.ScreenActivtiy;
import com.soltalix.aiyou.tourguide.TravelSpotInfoActivity;
import com.soltalix.aiyou.tourguide.TravelSpotListActivity;
import com.soltalix.aiyou.util.ShowPictrueDetailDailog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The guides tab through the server and location stand-ins (J11-J14). */
public class TourGuideTest extends AppTestBase {

	private MainActivity guidesTab() throws Exception {
		// Every test here starts from Beijing, which gives two guides.
		setDeviceLocation(39.915, 116.40, "北京");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.guides_list);
		waitFor(() -> ServerStandInTest.guides(list).getCount() > 0);
		return main;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (TourItemData guide : ServerStandInTest.guides(list).GuidesList) {
			names.add(guide.realName);
		}
		return names;
	}

	private static View row(ListView list, int i) {
		// Adds the header count so that i = 0 is the first guide.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	@Test
	public void guideRowsShowDistanceAndSearchByNameNarrowsTheList() throws Exception {
		MainActivity main = guidesTab();
		final ListView list = (ListView) main.findViewById(R.id.guides_list);
		assertEquals(2, ServerStandInTest.guides(list).getCount());
		// The first guide stands at the device's position, so its distance shows 0 meters; the
		// second is far enough to show in kilometers.
		assertEquals("0" + main.getString(R.string.meter), ((TextView) row(list, 0).findViewById(R.id.guide_distance)).getText().toString());
		assertTrue(((TextView) row(list, 1).findViewById(R.id.guide_distance)).getText().toString().endsWith(main.getString(R.string.kilometer)));
		((EditText) main.findViewById(R.id.message_search_edt)).setText("李");
		// Only 李丽 matches 李.
		waitFor(() -> names(list).equals(java.util.Collections.singletonList("李丽")));
		((EditText) main.findViewById(R.id.message_search_edt)).setText("没有 这个人");
		waitFor(() -> names(list).isEmpty());
		// With no match, the empty-list view is shown.
		assertEquals(View.VISIBLE, main.findViewById(R.id.guides_message_emptyid).getVisibility());

		// an unreadable reply ends the loading with a message
		API.SERVER_ROOT = unreadableRoot();
		((EditText) main.findViewById(R.id.message_search_edt)).setText("李");
		waitFor(() -> "获取导游数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog closes after the failure toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the filter from the guides tab and waits for its grids. */
	private static ScreenActivtiy openFilter(MainActivity main) throws Exception {
		main.findViewById(R.id.screen_btn).performClick();
		// Peeks and does not take the intent, so it stays queued for applyFilter's nextStarted.
		final ScreenActivtiy filter = Robolectric.buildActivity(ScreenActivtiy.class, Shadows.shadowOf(main).peekNextStartedActivity()).setup().get();
		final GridView ranks = (GridView) filter.findViewById(R.id.guiderank_gridview);
		final GridView cars = (GridView) filter.findViewById(R.id.car_gridview);
		final GridView languages = (GridView) filter.findViewById(R.id.language_grid_view);
		// The grids fill from the server: 3 ranks, 4 car choices and 4 languages.
		waitFor(() -> ranks.getAdapter().getCount() == 3 && cars.getAdapter().getCount() == 4 && languages.getAdapter().getCount() == 4);
		return filter;
	}

	/** Picks rank and car by grid position, confirms, and hands the result back to the guides tab. */
	private static void applyFilter(MainActivity main, ScreenActivtiy filter, int rank, int car) {
		((GridView) filter.findViewById(R.id.guiderank_gridview)).performItemClick(null, rank, rank);
		((GridView) filter.findViewById(R.id.car_gridview)).performItemClick(null, car, car);
		filter.findViewById(R.id.save_change_buttom).performClick();
		// Takes the queued intent and passes the filter's result to main with request code 114.
		Shadows.shadowOf(main).receiveResult(nextStarted(main), 114, Shadows.shadowOf(filter).getResultIntent());
	}

	@Test
	public void filterAppliesCitySexRankAndCarOrNoCarToTheList() throws Exception {
		MainActivity main = guidesTab();
		final ListView list = (ListView) main.findViewById(R.id.guides_list);
		ScreenActivtiy filter = openFilter(main);
		filter.findViewById(R.id.city_sel).performClick();
		Intent toCities = nextStarted(filter);
		// city_sel opens SelCityActivity.
		assertEquals(SelCityActivity.class.getName(), toCities.getComponent().getClassName());
		Shadows.shadowOf(filter).receiveResult(toCities, android.app.Activity.RESULT_OK,
				new Intent().putExtra("city_id", "2").putExtra("city_name", "上海"));
		// In Shanghai, rank 2 and car 2 leave only 张伟.
		applyFilter(main, filter, 2, 2);
		waitFor(() -> names(list).equals(java.util.Collections.singletonList("张伟")));
		assertEquals("上海", ((TextView) main.findViewById(R.id.edt_address)).getText().toString());

		// 王小明 has the rank but offers a car, so "无车" (the last car) leaves nobody in Beijing
		filter = openFilter(main);
		filter.findViewById(R.id.city_sel).performClick();
		Shadows.shadowOf(filter).receiveResult(nextStarted(filter), android.app.Activity.RESULT_OK,
				new Intent().putExtra("city_id", "1").putExtra("city_name", "北京"));
		filter.findViewById(R.id.boy_lim).performClick();
		// Male, rank 1, car 3: empty, as the comment above explains.
		applyFilter(main, filter, 1, 3);
		waitFor(() -> names(list).isEmpty());
		filter = openFilter(main);
		// The same rank with car 1 finds 王小明.
		applyFilter(main, filter, 1, 1);
		waitFor(() -> names(list).equals(java.util.Collections.singletonList("王小明")));
		filter = openFilter(main);
		filter.findViewById(R.id.girl_lim).performClick();
		// Female, rank 0, no car: 李丽.
		applyFilter(main, filter, 0, 3);
		waitFor(() -> names(list).equals(java.util.Collections.singletonList("李丽")));
	}

	@Test
	public void cityPickerListsTheServersCitiesAndReturnsTheTappedOne() throws Exception {
		final SelCityActivity pick = Robolectric.buildActivity(SelCityActivity.class).setup().get();
		final ListView cities = (ListView) pick.findViewById(R.id.travel_spot_list);
		// The server has three cities.
		waitFor(() -> cities.getAdapter().getCount() == 3);
		// Position 1 is city 2, 上海, which goes back in the result intent.
		cities.performItemClick(null, 1, 1);
		Intent result = Shadows.shadowOf(pick).getResultIntent();
		assertEquals("2", result.getStringExtra("city_id"));
		assertEquals("上海", result.getStringExtra("city_name"));
		// The picker finishes as soon as a city is chosen.
		assertTrue(pick.isFinishing());
	}

	@Test
	public void guideProfileShowsTheGuideItsPhotosAndSpotsAndCollectsAfterLogin() throws Exception {
		MainActivity main = guidesTab();
		ListView list = (ListView) main.findViewById(R.id.guides_list);
		// a favourites list opened and closed meanwhile leaves this list its own screen
		Robolectric.buildActivity(CollectActivity.class).setup().destroy();
		// Tapping the portrait opens the picture dialog, not the profile.
		row(list, 0).findViewById(R.id.guide_portrait).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShowPictrueDetailDailog);
		// The dialog's context wraps main itself, so the destroyed favourites screen has not taken
		// the list's context.
		assertSame(main, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		row(list, 0).performClick();
		Intent toProfile = nextStarted(main);
		final GuideInfoActivity profile = Robolectric.buildActivity(GuideInfoActivity.class, toProfile).setup().get();
		assertEquals(profile.getString(R.string.certificate_true), ((TextView) profile.findViewById(R.id.user_certificate)).getText().toString());
		assertEquals("商务车", ((TextView) profile.findViewById(R.id.car_type)).getText().toString());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.car_lay).getVisibility());
		// The photo count arrives asynchronously, so the test waits for 2.
		waitFor(() -> "2".equals(((TextView) profile.findViewById(R.id.all_pic_num)).getText().toString()));

		profile.findViewById(R.id.collect).performClick();
		// Without a login, collecting opens UserLogin and saves nothing.
		assertEquals(UserLogin.class.getName(), nextStarted(profile).getComponent().getClassName());
		loggedIn(4L, "13800000004", "陈静", "1", "0");
		profile.findViewById(R.id.collect).performClick();
		// Once logged in as user 4, collecting succeeds and the label shows 已收藏.
		waitFor(() -> "已收藏".equals(((TextView) profile.findViewById(R.id.collect_text)).getText().toString()));
		// The favourite row on the server carries personId 501.
		assertEquals("501", server.table("collections").get(0).get("personId"));

		profile.findViewById(R.id.travel_spot).performClick();
		Intent toSpots = nextStarted(profile);
		TravelSpotListActivity spots = Robolectric.buildActivity(TravelSpotListActivity.class, toSpots).setup().get();
		ListView spotList = (ListView) spots.findViewById(R.id.travel_spot_list);
		// The spot list has two rows and no header offset.
		assertEquals(2, spotList.getAdapter().getCount());
		spotList.getAdapter().getView(1, null, spotList).performClick();
		Intent toSpot = nextStarted(spots);
		// Row 1 opens spot 12, whose detail loads as 颐和园.
		assertEquals("12", toSpot.getStringExtra("storeId"));
		final TravelSpotInfoActivity spot = Robolectric.buildActivity(TravelSpotInfoActivity.class, toSpot).setup().get();
		waitFor(() -> "颐和园".equals(((TextView) spot.findViewById(R.id.scenic_spot_name)).getText().toString()));
	}

	/** Taps the calendar cell at row and column, as a finger would. */
	static void tap(KCalendar calendar, int row, int col) {
		((ViewGroup) calendar.getChildAt(row + 1)).getChildAt(col).performClick();
	}

	@Test
	public void bookingAGuideTakesARangeComputesThePriceAndSendsTheOrder() throws Exception {
		// Logging in first lets the booking go straight to the order.
		loggedIn(4L, "13800000004", "陈静", "1", "0");
		MainActivity main = guidesTab();
		ListView list = (ListView) main.findViewById(R.id.guides_list);
		row(list, 0).performClick();
		GuideInfoActivity profile = Robolectric.buildActivity(GuideInfoActivity.class, nextStarted(main)).setup().get();
		profile.findViewById(R.id.in_to_post).performClick();
		Intent toBook = nextStarted(profile);
		assertEquals(DueToHimActivity.class.getName(), toBook.getComponent().getClassName());
		final DueToHimActivity book = Robolectric.buildActivity(DueToHimActivity.class, toBook).setup().get();

		book.findViewById(R.id.sure).performClick();
		// Confirming before choosing any dates shows an alert with a message.
		assertTrue(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).length() > 0);

		KCalendar calendar = (KCalendar) book.findViewById(R.id.calendar);
		book.findViewById(R.id.calendar_last_month).performClick();
		// A day in the previous month is in the past, so it is refused with a toast.
		tap(calendar, 2, 3);
		assertEquals("请选择今天或之后的时间段!", ShadowToast.getTextOfLatestToast());
		book.findViewById(R.id.calendar_next_month).performClick();
		// Two steps forward from the previous month show the next month, where every day is in the
		// future.
		book.findViewById(R.id.calendar_next_month).performClick();
		tap(calendar, 2, 0);
		tap(calendar, 2, 2);
		// Tapping columns 0 and 2 of the same row takes 3 days inclusive: 3 × 600 = 1800.0 with a
		// car.
		assertEquals("1800.0", ((TextView) book.findViewById(R.id.total_price)).getText().toString());
		book.findViewById(R.id.no_car).performClick();
		// Without a car each day costs 300, so 3 × 300 = 900.0.
		assertEquals("900.0", ((TextView) book.findViewById(R.id.total_price)).getText().toString());
		((EditText) book.findViewById(R.id.people_num)).setText("2");
		((EditText) book.findViewById(R.id.contact_way)).setText("13800000004");
		book.findViewById(R.id.sure).performClick();
		waitFor(() -> !server.table("privateTourGuide").isEmpty());
		Map<String, Object> order = server.table("privateTourGuide").get(0);
		assertEquals("4", order.get("userId"));
		// The order row records user 4 and the 3 days.
		assertEquals("3", order.get("tourDays"));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// The success dialog's OK closes the booking screen.
		assertTrue(book.isFinishing());
		// With no car chosen, no tourGuideAndCar row is written.
		assertFalse(server.table("tourGuideAndCar").size() > 0);
	}
}
