/*
 * Runs MainActivity against the test server and checks two start-up paths. On start the app shows
 * a version prompt whose OK button opens UpdateActivity. The guides tab takes the location set by
 * setDeviceLocation, shows its city, and lists that city's guides. The guides helper here is also
 * used by the other test classes.
 */
package com.soltalix.aiyou;

import android.app.Dialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltalix.aiyou.demain.GuideItemAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app against the server stand-in: the version prompt on start and the guides tab's list. */
public class ServerStandInTest extends AppTestBase {

	static GuideItemAdapter guides(ListView list) {
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter;
		// unwrapping it reaches GuideItemAdapter and its GuidesList.
		return (GuideItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void startPromptsForTheServersNewerVersion() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The prompt appears only after an asynchronous check, so the test polls for a dialog that
		// holds the version text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.version_data) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		String text = ((TextView) prompt.findViewById(R.id.version_data)).getText().toString();
		assertTrue(text, text.contains("2") && text.contains("1.1"));
		prompt.findViewById(R.id.dialog_ok).performClick();
		// Tapping OK must start UpdateActivity as the next activity.
		assertEquals(UpdateActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void guidesTabLocatesFindsTheCityAndListsItsGuidesNearestFirst() throws Exception {
		setDeviceLocation(39.915, 116.40, "北京");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.guides_list);
		waitFor(() -> guides(list).getCount() > 0);
		assertEquals("北京", ((TextView) main.findViewById(R.id.edt_address)).getText().toString());
		// Nearest first: the first row is the guide closest to 39.915, 116.40.
		assertEquals("王小明", guides(list).GuidesList.get(0).realName);
		// The fix's latitude is also saved as text under LatPoint in the userAddressInfo
		// preferences.
		assertEquals("39.915", main.getSharedPreferences("userAddressInfo", 0).getString("LatPoint", ""));
	}
}
