/*
 * Runs the guide application form, the charter driver application and the guide profile edit
 * against the local server. Device location, gallery picks and crop results are simulated, and
 * server images are checked by user and type. In this file's assertions, type 0 is a personal
 * photo, 4 an identity card side, 1 a driver licence and 2 a vehicle licence. Uploads and deletes
 * finish off the main thread, so the tests wait on visible effects: grid sizes, delete buttons and
 * toasts. For the same reason, a delete button going away stands in for the delete reaching the
 * server.
 */
package com.soltalix.aiyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltalix.aiyou.center.CharterApplicationActivity;
import com.soltalix.aiyou.center.GuideApplicationActivity;
import com.soltalix.aiyou.center.ModifiedDataActivity;
import com.soltalix.aiyou.photo.ChangePhotoActivity;
import com.soltalix.aiyou.center.PickerView;
import com.soltalix.aiyou.center.SelSpotActivity;
import com.soltalix.aiyou.demain.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The guide application, the guide profile edit and the charter driver application (J26-J28). */
public class ApplicationsTest extends AppTestBase {

	/**
	 * A 40 by 40 JPEG at quality 90. Any decodable image works, because only its bytes travel.
	 */
	static byte[] picture() {
		// The bitmap is never drawn on, so its pixels have no meaning.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Answers the gallery and the crop as the device's apps would: the picked picture, cropped into the file asked for. */
	static void pickAndCrop(Activity screen, boolean cropToFile) throws Exception {
		// The gallery pick must be the very next activity the screen started; anything started in
		// between fails this assertion.
		Intent pick = nextStarted(screen);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The returned content URI is arbitrary; the screen only passes it on to the crop step.
		Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The crop request follows straight after the pick result.
		Intent crop = nextStarted(screen);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The screen chose this output location and reads the cropped image back from it.
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (cropToFile) {
			// The device's /sdcard is its external storage.
			File file = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/sdcard/", ""));
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(picture());
			out.close();
		} else {
			// When the crop output is not a file, the picture is served through the content
			// resolver for that URI instead.
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
					.registerInputStream(output, new ByteArrayInputStream(picture()));
		}
		// The crop result reports success. The picture itself is already waiting at the output
		// location.
		Shadows.shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", "done"));
	}

	/** A certificate slot: its add view opens the source dialog, "本地" the gallery. */
	static void uploadCertificate(Activity screen, int addId) throws Exception {
		// The add view opens a dialog for choosing the picture source.
		screen.findViewById(addId).performClick();
		AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button starts the gallery pick.
		source.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the click's work run so the pick intent has been started before pickAndCrop reads
		// it.
		idle();
		pickAndCrop(screen, false);
	}

	@Test
	public void guideApplicationUploadsAndDeletesPhotosAndSendsTheProfile() throws Exception {
		// Crop-to-file paths are written under external storage, so it is marked mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same city name is later expected in the location field.
		setDeviceLocation(39.915, 116.40, "北京");
		loggedIn(1L, "13800000001", "", "0", "0");
		final GuideApplicationActivity form = Robolectric.buildActivity(GuideApplicationActivity.class).setup().get();
		final GridView photos = (GridView) form.findViewById(R.id.personal_photo_album_scroll_gview);
		// The seed photos for user 1 load off the main thread, so the test waits for the grid to
		// fill.
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);

		// a saved photo is deleted on the server as well
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_grida_bt).performClick();
		// Deleting a saved photo removes one type-0 record on the server.
		waitFor(() -> records("images", "1", "0").size() == 1);
		assertEquals(2, photos.getAdapter().getCount());

		// a new personal photo from the gallery
		Shadows.shadowOf(form).setCurrentFocus(form.findViewById(R.id.personal_name));
		// Clicking position 1 opens the popup whose photo entry starts the gallery pick.
		photos.performItemClick(null, 1, 1);
		android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		pickAndCrop(form, true);
		// The success toast marks the end of the upload; after it, the server and the grid each
		// gain one photo.
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, records("images", "1", "0").size());
		assertEquals(3, photos.getAdapter().getCount());
		// and deleted again: the id the upload returned goes to the server
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.item_grida_bt).performClick();
		waitFor(() -> records("images", "1", "0").size() == 1);

		// Submitting an incomplete form lists several missing items in one dialog: city, identity
		// card pictures and age.
		form.findViewById(R.id.sure).performClick();
		String missing = String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The message is also the assertion's failure text, so a failing run shows what was
		// listed.
		assertTrue(missing, missing.contains("未定位城市") && missing.contains("身份证照未上全") && missing.contains("未输入年龄"));

		// The age selector opens a picker dialog.
		form.findViewById(R.id.age_sel).performClick();
		((PickerView) ShadowDialog.getLatestDialog().findViewById(R.id.num)).setCurrentItem(30);
		// Picking 30 updates the age field straight away.
		assertEquals("30", ((TextView) form.findViewById(R.id.age)).getText().toString());
		form.findViewById(R.id.positioning).performClick();
		waitFor(() -> "北京".equals(((TextView) form.findViewById(R.id.location)).getText().toString()));
		form.findViewById(R.id.travel_spot).performClick();
		Intent toSpots = nextStarted(form);
		// The spot list is a separate activity, built from the intent the form started.
		SelSpotActivity pick = Robolectric.buildActivity(SelSpotActivity.class, toSpots).setup().get();
		final ListView spots = (ListView) pick.findViewById(R.id.spot_list);
		waitFor(() -> spots.getAdapter().getCount() == 3);
		spots.performItemClick(null, 0, 0);
		pick.findViewById(R.id.save_change_buttom).performClick();
		// Its result is handed back to the form by hand, with request code 102.
		Shadows.shadowOf(form).receiveResult(toSpots, 102, Shadows.shadowOf(pick).getResultIntent());

		final GridView languages = (GridView) form.findViewById(R.id.language_grid_view);
		// The language options arrive from the server, so the test waits for four of them.
		waitFor(() -> languages.getAdapter().getCount() == 4);
		languages.performItemClick(null, 1, 1);
		((ToggleButton) form.findViewById(R.id.sex_sel)).setChecked(true);
		((ToggleButton) form.findViewById(R.id.guide_loc_sel)).setChecked(true);
		((ToggleButton) form.findViewById(R.id.car_sel)).setChecked(true);
		((EditText) form.findViewById(R.id.personal_name)).setText("王晓明");
		((EditText) form.findViewById(R.id.id_card_name)).setText("110101199001011234");
		((EditText) form.findViewById(R.id.intro)).setText("熟悉北京");

		// Each identity card side goes through the same source dialog, pick and crop. Uploads are
		// stored as type 4.
		uploadCertificate(form, R.id.add_id_card_pic_a);
		waitFor(() -> form.findViewById(R.id.del_id_card_pic_a).getVisibility() == View.VISIBLE);
		uploadCertificate(form, R.id.add_id_card_pic_b);
		waitFor(() -> form.findViewById(R.id.del_id_card_pic_b).getVisibility() == View.VISIBLE);
		// Both sides are on the server.
		assertEquals(2, records("images", "1", "4").size());
		// the uploaded side A is deleted by the id its upload returned, then uploaded again
		form.findViewById(R.id.del_id_card_pic_a).performClick();
		waitFor(() -> form.findViewById(R.id.del_id_card_pic_a).getVisibility() != View.VISIBLE);
		// Only side B is left on the server.
		assertEquals(1, records("images", "1", "4").size());
		uploadCertificate(form, R.id.add_id_card_pic_a);
		waitFor(() -> form.findViewById(R.id.del_id_card_pic_a).getVisibility() == View.VISIBLE);
		// sides deleted after a refused submit are missing from the next one
		((EditText) form.findViewById(R.id.intro)).setText("");
		// The empty intro gets this submit refused; the two sides are deleted afterwards.
		form.findViewById(R.id.sure).performClick();
		// The two delete clicks follow straight after the refused submit, and the wait below
		// covers both.
		form.findViewById(R.id.del_id_card_pic_a).performClick();
		form.findViewById(R.id.del_id_card_pic_b).performClick();
		waitFor(() -> form.findViewById(R.id.del_id_card_pic_a).getVisibility() != View.VISIBLE
				&& form.findViewById(R.id.del_id_card_pic_b).getVisibility() != View.VISIBLE);
		// The resubmit has to see that both sides are gone, not reuse what the refused submit
		// collected.
		form.findViewById(R.id.sure).performClick();
		// The refusal must name the missing identity card pictures.
		assertTrue(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("身份证照未上全"));
		uploadCertificate(form, R.id.add_id_card_pic_a);
		waitFor(() -> form.findViewById(R.id.del_id_card_pic_a).getVisibility() == View.VISIBLE);
		uploadCertificate(form, R.id.add_id_card_pic_b);
		waitFor(() -> form.findViewById(R.id.del_id_card_pic_b).getVisibility() == View.VISIBLE);
		((EditText) form.findViewById(R.id.intro)).setText("熟悉北京");

		// With every field filled, the submit shows a success toast and closes the form.
		form.findViewById(R.id.sure).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		Map<String, Object> profile = records("guides", "1", null).get(0);
		assertEquals("王晓明", profile.get("realName"));
		// The stored profile carries the area id and the toggled sex value.
		assertEquals("11", profile.get("areaId"));
		assertEquals("1", profile.get("sex"));
		assertEquals("0", profile.get("status"));
		// A successful application changes the signed-in user's outer id.
		assertEquals("1", UserData.sharedUserData(form).getOuterId());
		// Both identity card images go to the server in a single comma-joined value.
		assertEquals(2, String.valueOf(profile.get("idCardImages")).split(",").length);
	}

	@Test
	public void charterApplicationNeedsBothLicencesAndSendsTheApplication() throws Exception {
		// The charter form needs a located city and both licence pictures before it will submit.
		setDeviceLocation(39.915, 116.40, "北京");
		loggedIn(4L, "13800000004", "", "0", "0");
		final CharterApplicationActivity form = Robolectric.buildActivity(CharterApplicationActivity.class).setup().get();
		((EditText) form.findViewById(R.id.car_license)).setText("京B88888");
		((EditText) form.findViewById(R.id.carType)).setText("商务车");
		// Positioning fills the city from the simulated location.
		form.findViewById(R.id.positioning).performClick();
		waitFor(() -> "北京".equals(((TextView) form.findViewById(R.id.location)).getText().toString()));

		uploadCertificate(form, R.id.add_driver_license);
		waitFor(() -> form.findViewById(R.id.del_driver_license).getVisibility() == View.VISIBLE);
		uploadCertificate(form, R.id.add_vehicle_license);
		waitFor(() -> form.findViewById(R.id.del_vehicle_license).getVisibility() == View.VISIBLE);
		// The vehicle licence is stored as type 2.
		assertEquals(1, records("images", "4", "2").size());
		form.findViewById(R.id.del_driver_license).performClick();
		waitFor(() -> form.findViewById(R.id.del_driver_license).getVisibility() != View.VISIBLE);
		// Deleting the driver licence leaves no type-1 image on the server.
		assertTrue(records("images", "4", "1").isEmpty());
		form.findViewById(R.id.sure).performClick();
		// A submit without the driver licence is refused with a message that names it.
		assertTrue(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("未上传驾驶证图"));

		uploadCertificate(form, R.id.add_driver_license);
		waitFor(() -> form.findViewById(R.id.del_driver_license).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.sure).performClick();
		// Once the driver licence is uploaded again, the application reaches the server.
		waitFor(() -> !server.table("charterApplications").isEmpty());
		Map<String, Object> application = server.table("charterApplications").get(0);
		assertEquals("京B88888", application.get("carNum"));
		assertEquals("1", application.get("cityId"));
		// The application refers to the driver licence by the image name the server stored for it.
		assertEquals(records("images", "4", "1").get(0).get("imageName"), application.get("drivingImage"));
		// The vehicle licence reference must not be empty.
		assertFalse(String.valueOf(application.get("runingImage")).isEmpty());
	}

	@Test
	public void profileEditLoadsTheGuideEditsPhotosAndSendsTheChanges() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loggedIn(1L, "13800000001", "", "0", "0");
		setDeviceLocation(39.915, 116.40, "北京");
		final ModifiedDataActivity form = Robolectric.buildActivity(ModifiedDataActivity.class).setup().get();
		// The form loads the guide's saved profile from the server, so the test waits for the name
		// to appear.
		waitFor(() -> "王小明".equals(((TextView) form.findViewById(R.id.personal_name)).getText().toString()));
		final GridView photos = (GridView) form.findViewById(R.id.personal_photo_album_scroll_gview);
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);

		Shadows.shadowOf(form).setCurrentFocus(form.findViewById(R.id.intro));
		// Clicking position 1 opens the photo viewer instead of the add popup.
		photos.performItemClick(null, 1, 1);
		Intent view = nextStarted(form);
		// The viewer receives the clicked position in its IDTHREE extra.
		assertEquals(1, view.getIntExtra("IDTHREE", -1));
		ChangePhotoActivity viewer = Robolectric.buildActivity(ChangePhotoActivity.class, view).setup().get();
		// Clicks the viewer's content view.
		viewer.getWindow().getDecorView().findViewById(android.R.id.content).performClick();

		// Deletes one saved photo, then adds one through the popup and the gallery.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_grida_bt).performClick();
		waitFor(() -> records("images", "1", "0").size() == 1);
		photos.performItemClick(null, 1, 1);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		pickAndCrop(form, true);
		// The server is back to two personal photos.
		waitFor(() -> records("images", "1", "0").size() == 2);
		// a photo whose upload fails leaves the grid
		API.SERVER_ROOT = deadRoot();
		// Adds a photo at the next position.
		photos.performItemClick(null, 2, 2);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		pickAndCrop(form, true);
		// The failed upload shows the network error toast.
		waitFor(() -> form.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
		// The grid is back at three entries.
		assertEquals(3, photos.getAdapter().getCount());
		API.SERVER_ROOT = server.root();

		// Picks 29 as the age in the picker dialog.
		form.findViewById(R.id.age_sel).performClick();
		((PickerView) ShadowDialog.getLatestDialog().findViewById(R.id.num)).setCurrentItem(29);
		((EditText) form.findViewById(R.id.intro)).setText("十年北京导游");
		// Submits the edited age and intro.
		form.findViewById(R.id.sure).performClick();
		// The intro shows up in the guide's server record as note.
		waitFor(() -> "十年北京导游".equals(server.table("guides").get(0).get("note")));
		Map<String, Object> profile = server.table("guides").get(0);
		// The record also holds the new age, and status is 0.
		assertEquals("29", profile.get("age"));
		assertEquals("0", profile.get("status"));
	}
}
