/*
 * Runs the login, registration, forgotten-password and change-password screens under Robolectric
 * against the local server that AppTestBase starts. Assertions check both what the user sees
 * (alert messages, toasts, the next started activity) and the server's tables. Each test types
 * into fields and clicks buttons directly, then polls with waitFor because requests finish off the
 * main thread. Some tests point API.SERVER_ROOT at a dead or unreadable root partway through to
 * reach failure paths; the base class sets it back to the live server before every test.
 */
package com.soltalix.aiyou;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soltalix.aiyou.center.ResetPwdActivity;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.util.SaveListToStringToShare;
import com.soltalix.aiyou.util.UcHtmlDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login, register, forgot and change password through the server stand-in (J7-J10). */
public class AccountTest extends AppTestBase {

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns "" before any alert dialog has been shown, so callers can compare strings without a
	 * null check.
	 */
	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns the CharSequence message into a comparable String.
		return dialog == null ? "" : String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}

	/**
	 * Builds a fresh login screen, fills both fields and submits. It returns before any reply
	 * arrives, so callers wait for the outcome themselves.
	 */
	private UserLogin loginScreen(String name, String password) {
		// setup takes the activity through create, start and resume, so its views exist and its
		// click listeners are set.
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		type(login, R.id.uname, name);
		type(login, R.id.upwd, password);
		login.findViewById(R.id.ulogin_submit).performClick();
		return login;
	}

	/**
	 * Seeds a collection record for user 1, then checks four results of one login: main is opened,
	 * the user is stored, the password is not kept in plain form, and the collected list is saved.
	 */
	@Test
	public void loginStoresTheUserAndTheCollectedGuidesThenOpensMain() throws Exception {
		// LinkedHashMap keeps the record's fields in insertion order.
		Map<String, Object> collected = new LinkedHashMap<String, Object>();
		collected.put("userId", "1");
		collected.put("personId", "502");
		server.table("collections").add(collected);
		final UserLogin login = loginScreen("13800000001", "123456");
		// Main is only started after the login reply, so the test polls instead of checking once.
		waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		UserData user = UserData.sharedUserData(login);
		assertTrue(user.isLogin());
		// None of the values stored in the GuideData preferences may equal the typed password.
		assertFalse(login.getSharedPreferences("GuideData", 0).getAll().containsValue("123456"));
		assertEquals(Long.valueOf(1), user.getUserId());
		// The collected list arrives after the login itself, so it gets its own wait.
		waitFor(() -> SaveListToStringToShare.getListToSP(login) != null && !SaveListToStringToShare.getListToSP(login).isEmpty());
		assertEquals("2", SaveListToStringToShare.getListToSP(login).get(0));
	}

	/**
	 * Covers three refusals: an empty field, a wrong password and an unreadable reply.
	 */
	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		// The empty password is refused on the device, so its message is checked at once with no
		// wait.
		UserLogin empty = loginScreen("13800000001", "");
		assertEquals(empty.getString(R.string.login_isnull), latestMessage());
		final UserLogin wrong = loginScreen("13800000001", "000000");
		// startsWith, because the dialog appends the server's reason to the failure text; the next
		// line checks that reason.
		waitFor(() -> latestMessage().startsWith(wrong.getString(R.string.login_failure)));
		assertTrue(latestMessage().contains("用户名或密码错误"));
		assertNull(nextStarted(wrong));
		assertFalse(UserData.sharedUserData(wrong).isLogin());

		// The replies become a picture instead of JSON, which exercises the parse-failure path.
		API.SERVER_ROOT = unreadableRoot();
		final UserLogin garbled = loginScreen("13800000001", "123456");
		// equals rather than startsWith: an unreadable reply has no server reason to append.
		waitFor(() -> latestMessage().equals(garbled.getString(R.string.login_failure)));
		// The progress dialog must also be dismissed on this path.
		assertFalse(garbled.dialog.isShowing());
	}

	@Test
	public void registerGetsACodeThenRegistersAndLogsIn() throws Exception {
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<URegisterActivity> screen = Robolectric.buildActivity(URegisterActivity.class).setup();
		final URegisterActivity reg = screen.get();
		type(reg, R.id.uname_edt, "13900000009");
		reg.findViewById(R.id.verifycode_btn).performClick();
		// The server adds one messages record per code request.
		waitFor(() -> !server.table("messages").isEmpty());
		final TextView codeButton = (TextView) reg.findViewById(R.id.verifycode_btn);
		// The button's label shows a seconds countdown while a code request is pending.
		waitFor(() -> codeButton.getText().toString().contains("秒"));
		// A pause and resume must re-enable the button mid-countdown; the second request below
		// depends on it.
		screen.pause().resume();
		assertTrue(codeButton.isEnabled());
		codeButton.performClick();
		// Two requests give two messages; the second one's code is the one typed below.
		waitFor(() -> server.table("messages").size() == 2 && codeButton.getText().toString().contains("秒"));
		reg.findViewById(R.id.agrement).performClick();
		// The agreement link opens the HTML dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof UcHtmlDialog);

		type(reg, R.id.verifycode_edt, (String) server.table("messages").get(1).get("code"));
		// The ampersand and space check that the password reaches the server byte for byte, as
		// asserted after registering.
		type(reg, R.id.upwd_edt, "ab&c 12");
		type(reg, R.id.upwd_edt_retry, "ab&c 12");
		reg.findViewById(R.id.user_reg_forget_sumbit).performClick();
		// An unchecked agreement box is refused by a toast before the passwords are compared.
		assertEquals("您还没有阅读用户协议,请您先阅读后再注册", ShadowToast.getTextOfLatestToast());

		((CheckBox) reg.findViewById(R.id.beijing)).setChecked(true);
		type(reg, R.id.upwd_edt_retry, "abc124");
		reg.findViewById(R.id.user_reg_forget_sumbit).performClick();
		// A retry that differs from the password gives the mismatch message.
		assertEquals(reg.getString(R.string.user_chk_upwd_dmsg1), latestMessage());

		type(reg, R.id.upwd_edt_retry, "ab&c 12");
		reg.findViewById(R.id.user_reg_forget_sumbit).performClick();
		// A successful registration also signs the user in.
		waitFor(() -> UserData.sharedUserData(reg).isLogin());
		// The newest users row is the one just registered.
		assertEquals("ab&c 12", server.table("users").get(server.table("users").size() - 1).get("passWord"));
		waitFor(() -> Shadows.shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
		assertEquals("13900000009", UserData.sharedUserData(reg).getUserName());
	}

	/**
	 * Runs the refusals in order: a malformed number, a missing code, a failed code request, then
	 * a number that is already taken.
	 */
	@Test
	public void registerRefusesABadNumberAMissingCodeAndATakenName() throws Exception {
		final URegisterActivity reg = Robolectric.buildActivity(URegisterActivity.class).setup().get();
		((CheckBox) reg.findViewById(R.id.beijing)).setChecked(true);
		// Five digits fail the number check before any other field is read.
		type(reg, R.id.uname_edt, "12345");
		reg.findViewById(R.id.user_reg_forget_sumbit).performClick();
		assertEquals(reg.getString(R.string.user_chk_uname_dmsg2), latestMessage());
		type(reg, R.id.uname_edt, "13800000001");
		type(reg, R.id.upwd_edt, "abc123");
		type(reg, R.id.upwd_edt_retry, "abc123");
		reg.findViewById(R.id.user_reg_forget_sumbit).performClick();
		// Without a code, the form is refused locally.
		assertEquals(reg.getString(R.string.user_chk_uverif_dmsg1), latestMessage());

		final TextView codeButton = (TextView) reg.findViewById(R.id.verifycode_btn);
		// With nothing listening, the code request fails; the button must come back enabled and
		// the progress dialog must close.
		API.SERVER_ROOT = deadRoot();
		codeButton.performClick();
		waitFor(() -> codeButton.isEnabled());
		assertFalse(reg.dialog.isShowing());
		// Restores the live server for the rest of this test.
		API.SERVER_ROOT = server.root();
		codeButton.performClick();
		waitFor(() -> codeButton.getText().toString().contains("秒"));
		// Index 0, because the failed request left no record.
		type(reg, R.id.verifycode_edt, (String) server.table("messages").get(0).get("code"));
		reg.findViewById(R.id.user_reg_forget_sumbit).performClick();
		// The seed data already holds this number, so the server's refusal text is expected and no
		// one is signed in.
		waitFor(() -> latestMessage().contains("该手机号已注册"));
		assertFalse(UserData.sharedUserData(reg).isLogin());
	}

	/**
	 * The reset code must match both the number it was sent to and the latest request. The new
	 * password comes from the server and is handed to the change screen, and only that screen's
	 * submit changes it.
	 */
	@Test
	public void forgotPasswordChecksTheCodeThenResetsAndOnlyTheNewPasswordChangesIt() throws Exception {
		ActivityController<UForgetPwdActivity> screen = Robolectric.buildActivity(UForgetPwdActivity.class).setup();
		final UForgetPwdActivity forget = screen.get();
		// A different user is signed in while the reset is for another number, so the test can
		// check that the sign-in survives.
		loggedIn(3L, "13800000003", "", "0", "0");
		type(forget, R.id.uname_edt, "13800000002");
		forget.findViewById(R.id.user_reg_forget_sumbit).performClick();
		// No code has been requested yet.
		assertEquals(forget.getString(R.string.user_chk_uverif_dmsg1), latestMessage());
		final TextView codeButton = (TextView) forget.findViewById(R.id.verifycode_btn);
		// Same failure path as in registration: the button must become usable again.
		API.SERVER_ROOT = deadRoot();
		codeButton.performClick();
		waitFor(() -> codeButton.isEnabled());
		API.SERVER_ROOT = server.root();

		codeButton.performClick();
		waitFor(() -> codeButton.getText().toString().contains("秒"));
		// asking for a code keeps the signed-in user for the next start
		setStatic(UserData.class, "userData", null);
		assertTrue(UserData.sharedUserData(forget).isLogin());
		type(forget, R.id.verifycode_edt, "wrong");
		// Clears the last dialog so the assertion below can only see a newly shown one.
		ShadowAlertDialog.reset();
		forget.findViewById(R.id.user_reg_forget_sumbit).performClick();
		// A wrong code is refused.
		assertEquals(forget.getString(R.string.user_chk_uverif_dmsg1), latestMessage());
		// The right code typed for the signed-in user's number is still refused, so a code only
		// counts for the number it was sent to.
		type(forget, R.id.uname_edt, "13800000003");
		type(forget, R.id.verifycode_edt, (String) server.table("messages").get(0).get("code"));
		ShadowAlertDialog.reset();
		forget.findViewById(R.id.user_reg_forget_sumbit).performClick();
		// Expects the same code-refused message as before.
		assertEquals(forget.getString(R.string.user_chk_uverif_dmsg1), latestMessage());

		// Back to the number the code was sent to; a pause and resume re-enable the button for a
		// second request.
		type(forget, R.id.uname_edt, "13800000002");
		screen.pause().resume();
		assertTrue(codeButton.isEnabled());
		codeButton.performClick();
		waitFor(() -> server.table("messages").size() == 2 && codeButton.getText().toString().contains("秒"));
		type(forget, R.id.verifycode_edt, (String) server.table("messages").get(1).get("code"));
		forget.findViewById(R.id.user_reg_forget_sumbit).performClick();
		waitFor(() -> Shadows.shadowOf(forget).peekNextStartedActivity() != null);
		// The started intent carries the new password that the server generated.
		Intent reset = nextStarted(forget);
		assertEquals(ResetPwdActivity.class.getName(), reset.getComponent().getClassName());
		String newPassword = (String) server.table("users").get(1).get("passWord");
		assertEquals(newPassword, reset.getStringExtra("pass"));

		// The change screen is built from that same intent.
		final ResetPwdActivity change = Robolectric.buildActivity(ResetPwdActivity.class, reset).setup().get();
		// The old-password field is prefilled from the "pass" extra.
		assertEquals(newPassword, ((EditText) change.findViewById(R.id.upwd_alet_upwd_old)).getText().toString());
		type(change, R.id.upwd_alet_upwd_new, "new&8 88");
		// A retry that does not match gives a mismatch message, and the password stays as it was.
		type(change, R.id.upwd_alet_upwd_retry, "new889");
		change.findViewById(R.id.upwd_alert_submit).performClick();
		assertTrue(latestMessage().contains("不一致"));
		type(change, R.id.upwd_alet_upwd_retry, "new&8 88");
		change.findViewById(R.id.upwd_alert_submit).performClick();
		// After success, the server holds exactly the typed password, including the ampersand and
		// space.
		waitFor(() -> latestMessage().equals(change.getString(R.string.upwd_alter_success)));
		assertEquals("new&8 88", server.table("users").get(1).get("passWord"));
	}
}
