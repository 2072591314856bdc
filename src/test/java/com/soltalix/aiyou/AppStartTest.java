/*
 * Checks where the splash screen leads on first and later starts, how the guide pager works, how
 * the main tab bar swaps fragments and colours labels, and how the back-key quit dialog finishes
 * every registered activity. launch builds a new HelloWorld each time. Repeated calls in one test
 * therefore see what earlier launches stored, and that is what lets the first-start test compare
 * two launches.
 */
package com.soltalix.aiyou;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.soltalix.aiyou.center.JourneyManageActivity;
import com.soltalix.aiyou.center.MySection;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.strategy.StrategySection;
import com.soltalix.aiyou.tourguide.TourGuideSection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

	/**
	 * Returns the intent the splash screen started once its delay ran out, after asserting that
	 * the splash screen finished itself.
	 */
	private Intent launch() {
		HelloWorld hello = Robolectric.buildActivity(HelloWorld.class).setup().get();
		// Advances the main looper's clock by the splash delay, so the delayed start runs without
		// real waiting.
		ShadowLooper.idleMainLooper(HelloWorld.SPLASH_TIME, TimeUnit.MILLISECONDS);
		assertTrue(hello.isFinishing());
		return nextStarted(hello);
	}

	@Test
	public void firstStartOpensTheGuideThenLaterStartsOpenMain() throws Exception {
		// The first launch opens the guide; the second opens main because the first launch has
		// marked the guide as seen.
		assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		// a login clears the stored user; a start in a new process still opens main
		loggedIn(1, "13800000001", "王小明", "0", "");
		// A null singleton acts like a new process, so the next launch reads the stored state.
		setStatic(UserData.class, "userData", null);
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	/**
	 * Four pages: the dot row is visible on an inner page and gone on the last one, whose start
	 * button opens main and finishes the guide.
	 */
	@Test
	public void guidePagesMoveTheDotsAndTheLastPageStartsMain() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide_container);
		// The last page is index 3.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.dot_lay).getVisibility());
		pager.setCurrentItem(3);
		// Lets the page-change callbacks run before visibility is read.
		idle();
		assertEquals(View.GONE, guide.findViewById(R.id.dot_lay).getVisibility());
		View start = null;
		// The pager keeps neighbouring pages as children too, so the start button is found by
		// being visible, not by child index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.start_app);
			if (button.getVisibility() == View.VISIBLE) {
				start = button;
			}
		}
		start.performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/**
	 * Clicks each tab in turn. After each click, only that tab's fragment may be visible and only
	 * its label may be in the main colour; after recreating the activity, a single fragment
	 * remains.
	 */
	@Test
	public void tabsShowTheirFragmentsAndColourTheActiveTab() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		idle();
		// The three arrays are parallel: the tab at i, its label and its fragment class.
		int[] tabs = {R.id.layout_friendfeed, R.id.layout_myfeed, R.id.layout_home, R.id.layout_more};
		int[] texts = {R.id.text_talents, R.id.text_need, R.id.text_news, R.id.text_user};
		Class<?>[] sections = {TourGuideSection.class, StrategySection.class, JourneyManageActivity.class, MySection.class};
		int mainColor = main.getResources().getColor(R.color.main_color);
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			// The fragments list is indexed by tab position.
			assertTrue(sections[i].isInstance(main.fragments.get(i)));
			assertTrue(main.fragments.get(i).isVisible());
			for (int j = 0; j < tabs.length; j++) {
				if (j != i) {
					assertFalse(main.fragments.get(j).isVisible());
				}
				int color = ((TextView) main.findViewById(texts[j])).getCurrentTextColor();
				// True only for the active tab: its label alone has the main colour.
				assertEquals(i == j, color == mainColor);
			}
		}
		// Recreation restores the fragment manager's state.
		screen.recreate();
		idle();
		// After recreation the manager holds exactly one fragment.
		assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
	}

	/**
	 * The quit dialog's OK must finish main and every other activity registered with
	 * ExitApplication.
	 */
	@Test
	public void backShowsTheQuitDialogWhoseOkClosesTheRegisteredActivities() {
		GuideActivity other = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Registers another screen so the test can see that it is finished too.
		ExitApplication.getInstance().addActivity(other);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The back key is delivered straight to onKeyDown.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// OK is a view inside the dialog's own layout, not a standard dialog button.
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}
}
