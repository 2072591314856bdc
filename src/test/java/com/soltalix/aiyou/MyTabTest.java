/*
 * Walks the my tab, favourites, suggestion form, settings screen and update screen against the
 * test server. Tests first log in or seed server tables, then build an activity, click its
 * buttons, and check which activity was started next, which toast or alert shows, or what the
 * server stored. The started() helper turns the next started intent into a class name so each
 * navigation step is one assertion.
 */
package com.soltalix.aiyou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltalix.aiyou.center.CharterApplicationActivity;
import com.soltalix.aiyou.center.CollectActivity;
import com.soltalix.aiyou.center.ModifiedDataActivity;
import com.soltalix.aiyou.center.UserImproveSuggestionActivity;
import com.soltalix.aiyou.center.UserMoreActivity;
import com.soltalix.aiyou.demain.VersionData;
import com.soltalix.aiyou.tourguide.GuideInfoActivity;
import com.soltalix.aiyou.util.UcHtmlDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The my tab, favourites, settings and the update through the server stand-in (J24, J25, J29, J4). */
public class MyTabTest extends AppTestBase {

	/**
	 * Returns the class name of the next activity started from the given screen, or null when none
	 * was started.
	 */
	private static String started(android.app.Activity from) {
		Intent next = nextStarted(from);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void mySectionSendsAGuestToLoginAndAUserToTheScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_more).performClick();
		idle();
		// Without a login the name field shows the login label and each entry leads to the login
		// screen.
		assertEquals(main.getString(R.string.login), ((TextView) main.findViewById(R.id.my_user_name)).getText().toString());
		main.findViewById(R.id.my_collect).performClick();
		assertEquals(UserLogin.class.getName(), started(main));

		loggedIn(1L, "13800000001", "王小明", "0", "1");
		// onResume is called by hand so the my fragment rereads the login set after it was built.
		main.fragments.get(3).onResume();
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.my_user_name)).getText().toString());
		TextView application = (TextView) main.findViewById(R.id.my_guide_application);
		// A logged-in user's application entry reads as the modified-data label and opens that
		// screen.
		assertEquals(main.getString(R.string.modified_data), application.getText().toString());
		application.performClick();
		assertEquals(ModifiedDataActivity.class.getName(), started(main));
		main.findViewById(R.id.my_collect).performClick();
		assertEquals(CollectActivity.class.getName(), started(main));
		main.findViewById(R.id.my_charter_application).performClick();
		assertEquals(CharterApplicationActivity.class.getName(), started(main));
		main.findViewById(R.id.my_more).performClick();
		assertEquals(UserMoreActivity.class.getName(), started(main));
	}

	@Test
	public void favouritesListTheCollectedGuidesAndOpenOne() throws Exception {
		loggedIn(1L, "13800000001", "王小明", "0", "0");
		// Seven saved guides for user 1 are one more than the first page of six, so a second page
		// must be fetched.
		for (int i = 0; i < 7; i++) {
			Map<String, Object> collected = new LinkedHashMap<String, Object>();
			collected.put("userId", "1");
			collected.put("personId", "503");
			server.table("collections").add(collected);
		}
		final CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		final ListView list = (ListView) collect.findViewById(R.id.collect_List);
		waitFor(() -> ServerStandInTest.guides(list).getCount() == 6);
		// a page that failed to load is the one the next pull asks for
		loadMoreFailsThenPullAgain(collect, () -> collect.currentPageNo == 1);
		// After the failed page is pulled again, all seven favourites are listed and the first one
		// is the guide whose real name the test checks.
		waitFor(() -> ServerStandInTest.guides(list).getCount() == 7);
		assertEquals("张伟", ServerStandInTest.guides(list).GuidesList.get(0).realName);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		assertEquals(GuideInfoActivity.class.getName(), started(collect));
	}

	@Test
	public void suggestionNeedsTextThenReachesTheServer() throws Exception {
		loggedIn(1L, "13800000001", "王小明", "0", "0");
		final UserImproveSuggestionActivity advise = Robolectric.buildActivity(UserImproveSuggestionActivity.class).setup().get();
		// An empty suggestion is rejected on the screen with the input_error0 text and is not
		// sent.
		advise.findViewById(R.id.submit_btn).performClick();
		assertEquals(advise.getString(R.string.input_error0), ((TextView) advise.findViewById(R.id.improve_status)).getText().toString());
		((EditText) advise.findViewById(R.id.improve_txt)).setText("希望增加更多城市 & 50% #1");
		advise.findViewById(R.id.submit_btn).performClick();
		waitFor(advise::isFinishing);
		// The stored content must equal the typed text exactly, so '&', '%' and '#' survive the
		// request.
		assertEquals("希望增加更多城市 & 50% #1", server.table("advises").get(0).get("content"));
	}

	@Test
	public void settingsOpenTheirPagesCheckTheVersionAndCallTheHotline() throws Exception {
		UserMoreActivity more = Robolectric.buildActivity(UserMoreActivity.class).setup().get();
		more.findViewById(R.id.Improve_suggestion).performClick();
		assertEquals(UserImproveSuggestionActivity.class.getName(), started(more));
		more.findViewById(R.id.about_us).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof UcHtmlDialog);
		more.findViewById(R.id.wipe_cache).performClick();
		// The cache wipe reports through a toast whose text the test matches by its leading word.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("清除"));

		more.findViewById(R.id.update_version).performClick();
		// The server's version row first announces version 1.1 in an alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("1.1"));
		// Lowering the stored versionNo to "1" makes the next check report the app as current.
		server.table("version").get(0).put("versionNo", "1");
		more.findViewById(R.id.update_version).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		more.findViewById(R.id.customer_hotline).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// The hotline alert places the call only after its positive button; the started intent
		// must be ACTION_CALL with "tel:" plus the service number string.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = nextStarted(more);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + more.getString(R.string.ucenter_service_phone), dial.getDataString());
	}

	@Test
	public void updateDownloadsThePackageAndAsksToInstallIt() throws Exception {
		// The download needs mounted external storage, so the state is set before the screen is
		// built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VersionData version = new VersionData();
		version.versionNo = "2";
		version.versionName = "1.1";
		version.note = "修复已知问题#优化导游列表";
		version.versionUrl = server.root() + "download/aiyou-1.1.apk";
		final UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class,
				new Intent().putExtra("version", version)).setup().get();
		waitFor(() -> Shadows.shadowOf(update).peekNextStartedActivity() != null);
		Intent install = nextStarted(update);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getDataString().endsWith("/download/aiyou-1.1.apk"));
		// The served package is 65536 bytes and the size label shows 65536 / 1024 = 64 with two
		// decimals, "64.00KB".
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
		assertEquals("64.00KB", ((TextView) update.findViewById(R.id.version_size)).getText().toString());

		// Pointing the same version at deadRoot() makes the download fail, which must end in the
		// version_new_error alert.
		version.versionUrl = deadRoot() + "download/aiyou-1.1.apk";
		final UpdateActivity failed = Robolectric.buildActivity(UpdateActivity.class,
				new Intent().putExtra("version", version)).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && failed.getString(R.string.version_new_error)
				.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}
}
