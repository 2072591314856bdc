/*
 * Exercises the strategy tab, the second fragment of MainActivity, against the test server. The
 * spot list is ordered nearest first, narrows as the user types a search, and shows a toast and
 * closes its loading dialog when the reply cannot be read. The filter screen reorders the list by
 * price or switches its city. A spot's detail screen expands its text, shows photos and nearby
 * spots, lists that spot's guides, and stops its banner when destroyed. Tests point
 * API.SERVER_ROOT at broken roots and must set it back before their next step, or later loads fail
 * as well.
 */
package com.soltalix.aiyou;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltalix.aiyou.demain.SceneItemData;
import com.soltalix.aiyou.demain.ScenerySpotItemAdapter;
import com.soltalix.aiyou.strategy.ScenerySpotInfoActivity;
import com.soltalix.aiyou.strategy.SelGuideActivity;
import com.soltalix.aiyou.strategy.StrategyScreenActivtiy;
import com.soltalix.aiyou.tourguide.GuideInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The strategy tab through the server and location stand-ins (J15, J16). */
public class StrategyTest extends AppTestBase {

	private static List<String> spots(ListView list) {
		List<String> names = new ArrayList<String>();
		// Unwraps the HeaderViewListAdapter to read the spot names in adapter order.
		for (SceneItemData spot : ((ScenerySpotItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).scenerySpotsList) {
			names.add(spot.name);
		}
		return names;
	}

	private MainActivity strategyTab() throws Exception {
		setDeviceLocation(39.915, 116.40, "北京");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// layout_myfeed switches to the strategy tab; idle() lets its fragment start loading.
		main.findViewById(R.id.layout_myfeed).performClick();
		idle();
		final ListView list = (ListView) main.findViewById(R.id.scenery_spot_list);
		// The Beijing location gives three spots.
		waitFor(() -> spots(list).size() == 3);
		return main;
	}

	/** A view of the strategy tab itself; the guides tab holds views with the same ids. */
	private static View tab(MainActivity main, int id) {
		return main.fragments.get(1).getView().findViewById(id);
	}

	@Test
	public void spotListIsNearestFirstSearchesAndFollowsTheFilter() throws Exception {
		MainActivity main = strategyTab();
		final ListView list = (ListView) main.findViewById(R.id.scenery_spot_list);
		// Nearest to 39.915, 116.40 first.
		assertEquals(Arrays.asList("故宫博物院", "颐和园", "八达岭长城"), spots(list));
		((EditText) tab(main, R.id.message_search_edt)).setText("颐");
		// Search goes through the server, so the test waits for the narrowed list.
		waitFor(() -> spots(list).equals(Arrays.asList("颐和园")));
		((EditText) tab(main, R.id.message_search_edt)).setText("");
		waitFor(() -> spots(list).size() == 3);
		// unreadableRoot() makes the next reply one the app cannot parse.
		API.SERVER_ROOT = unreadableRoot();
		((EditText) tab(main, R.id.message_search_edt)).setText("颐");
		waitFor(() -> "获取景点数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be dismissed on failure, not left open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Put back before clearing the search, or the reload would fail too.
		API.SERVER_ROOT = server.root();
		((EditText) tab(main, R.id.message_search_edt)).setText("");
		waitFor(() -> spots(list).size() == 3);

		tab(main, R.id.screen_btn).performClick();
		// nextStarted takes the intent that main sent, which is then used to build the filter
		// screen.
		Intent toFilter = nextStarted(main);
		StrategyScreenActivtiy filter = Robolectric.buildActivity(StrategyScreenActivtiy.class, toFilter).setup().get();
		// Chooses sorting by price.
		filter.findViewById(R.id.price).performClick();
		filter.findViewById(R.id.save_change_buttom).performClick();
		// Activities built this way do not pass results to each other, so the filter's result is
		// handed to main by hand, with request code 115.
		Shadows.shadowOf(main).receiveResult(toFilter, 115, Shadows.shadowOf(filter).getResultIntent());
		// The new order differs from the distance order, so the list was sorted again by price.
		waitFor(() -> spots(list).equals(Arrays.asList("颐和园", "八达岭长城", "故宫博物院")));

		tab(main, R.id.screen_btn).performClick();
		toFilter = nextStarted(main);
		filter = Robolectric.buildActivity(StrategyScreenActivtiy.class, toFilter).setup().get();
		filter.findViewById(R.id.city_sel).performClick();
		// Hands the filter the city picker's answer, city 2 (上海), as if the user had picked it.
		Shadows.shadowOf(filter).receiveResult(nextStarted(filter), android.app.Activity.RESULT_OK,
				new Intent().putExtra("city_id", "2").putExtra("city_name", "上海"));
		filter.findViewById(R.id.save_change_buttom).performClick();
		Shadows.shadowOf(main).receiveResult(toFilter, 115, Shadows.shadowOf(filter).getResultIntent());
		// Only the Shanghai spots remain once the city changes.
		waitFor(() -> spots(list).equals(Arrays.asList("外滩", "豫园")));
		// The tab's address field follows the chosen city.
		assertEquals("上海", ((TextView) tab(main, R.id.edt_address)).getText().toString());
	}

	@Test
	public void spotDetailExpandsShowsPhotosAndNearbySpotsAndListsItsGuides() throws Exception {
		MainActivity main = strategyTab();
		ListView list = (ListView) main.findViewById(R.id.scenery_spot_list);
		// The position after the headers is the first spot, 故宫博物院.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		// The controller is kept so that the screen can be destroyed later.
		ActivityController<ScenerySpotInfoActivity> detail = Robolectric.buildActivity(ScenerySpotInfoActivity.class, nextStarted(main)).setup();
		final ScenerySpotInfoActivity spot = detail.get();
		idle();
		assertEquals("故宫博物院", ((TextView) spot.findViewById(R.id.scenic_spot_name)).getText().toString());
		assertEquals("60", ((TextView) spot.findViewById(R.id.tickets)).getText().toString());
		assertEquals("08:30~17:00", ((TextView) spot.findViewById(R.id.open_time)).getText().toString());
		// The detail shows a count of 2 photos.
		assertEquals("2", ((TextView) spot.findViewById(R.id.all_pic_num)).getText().toString());
		TextView description = (TextView) spot.findViewById(R.id.text_content);
		// show_more toggles the description between no line limit (label 收起) and 2 lines (label
		// 展开).
		spot.findViewById(R.id.show_more).performClick();
		assertEquals("收起", ((TextView) spot.findViewById(R.id.spread_text)).getText().toString());
		assertEquals(Integer.MAX_VALUE, description.getMaxLines());
		spot.findViewById(R.id.show_more).performClick();
		assertEquals("展开", ((TextView) spot.findViewById(R.id.spread_text)).getText().toString());
		assertEquals(2, description.getMaxLines());

		final ListView nearby = (ListView) spot.findViewById(R.id.around_scenespot_list);
		// Waits until the nearby list has rows beyond its headers and footers.
		waitFor(() -> nearby.getAdapter().getCount() > nearby.getHeaderViewsCount() + nearby.getFooterViewsCount());
		nearby.getAdapter().getView(nearby.getHeaderViewsCount(), null, nearby).performClick();
		Intent toNearby = nextStarted(spot);
		// A nearby spot opens another ScenerySpotInfoActivity.
		assertEquals(ScenerySpotInfoActivity.class.getName(), toNearby.getComponent().getClassName());
		// an unreadable nearby reply ends the loading with a message
		API.SERVER_ROOT = unreadableRoot();
		Robolectric.buildActivity(ScenerySpotInfoActivity.class, toNearby).setup();
		waitFor(() -> "获取附近景点数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Put back so that the guide list below loads.
		API.SERVER_ROOT = server.root();

		spot.findViewById(R.id.guide_sel).performClick();
		final SelGuideActivity guides = Robolectric.buildActivity(SelGuideActivity.class, nextStarted(spot)).setup().get();
		final ListView guideList = (ListView) guides.findViewById(R.id.guides_list);
		// Two guides are listed for this spot.
		waitFor(() -> ServerStandInTest.guides(guideList).getCount() == 2);
		guideList.getAdapter().getView(guideList.getHeaderViewsCount(), null, guideList).performClick();
		// Tapping a guide opens that guide's GuideInfoActivity.
		assertEquals(GuideInfoActivity.class.getName(), nextStarted(guides).getComponent().getClassName());

		// a closed screen's banner stops turning
		ViewPager banner = (ViewPager) spot.findViewById(R.id.viewPager_images);
		int shown = banner.getCurrentItem();
		detail.pause().stop().destroy();
		ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
		// After destroy, 12 seconds of looper time leave the banner on the same page, so its
		// paging timer has stopped.
		assertEquals(shown, banner.getCurrentItem());

		// deadRoot() breaks the guide load in another way, and the same failure toast must appear.
		API.SERVER_ROOT = deadRoot();
		spot.findViewById(R.id.guide_sel).performClick();
		Robolectric.buildActivity(SelGuideActivity.class, nextStarted(spot)).setup().get();
		waitFor(() -> "获取导游数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
