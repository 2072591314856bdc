/*
 * Lets the signed-in user change a password: the old-password field is prefilled from the
 * launching intent, chkUserInfo checks the two new entries, and submitAlterPwd sends the old and
 * new passwords with the stored user's name and id as query parameters in one async request. The
 * HttpTask callback parses a JSON reply with a success flag. On success it caches the new password
 * through UserData and shows a dialog whose button closes the screen. Otherwise it toasts the
 * server message or a numbered parse error.
 */
package com.soltalix.aiyou.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.AlertDialogUtil;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class ResetPwdActivity extends Activity implements View.OnClickListener {

	/**
	 * Held so the anonymous dialog and HTTP callbacks can reach the activity for strings and
	 * toasts.
	 */
	Context mContext;
	ImageButton backBtn;
	TextView titleTv, submitBtn;
	EditText upwdOld, upwdNew, upwdRetry;
	String upwd_Old;
	String currPass;

	// from sharedPreference
	UserData user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upwd_reset_layout);
		mContext = this;
		initView();
		// Loaded after initView, so nothing in initView may use user; it is first read when submit
		// builds the request URL.
		user=UserData.sharedUserData(this);
	}

	public void initView() {
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText(getString(R.string.main_more_pwdalert));

		upwdOld = (EditText) findViewById(R.id.upwd_alet_upwd_old);
		// After a reset, UForgetPwdActivity hands on the new password as the old one to change.
		currPass = getIntent().getStringExtra("pass");
		upwdOld.setText(currPass);

		upwdNew = (EditText) findViewById(R.id.upwd_alet_upwd_new);

		upwdRetry = (EditText) findViewById(R.id.upwd_alet_upwd_retry);

		submitBtn = (TextView) findViewById(R.id.upwd_alert_submit);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == submitBtn) {
			submitAlterPwd();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event (repeat count 0) closes the screen; auto-repeated events
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns an empty string when both new entries are filled and equal after trimming, else one
	 * error line. Missing input wins over mismatch, so "abc" and "" reports the missing entry. The
	 * old password is not checked here.
	 */
	public String chkUserInfo() {
		StringBuffer sb = new StringBuffer();
		String new_pwd = upwdNew.getText().toString().trim();
		String retry_pwd = upwdRetry.getText().toString().trim();
		if (Util.isEmpty(new_pwd) || Util.isEmpty(retry_pwd)) {
			sb.append("未输入新密码！\n");
		} else if (!new_pwd.equals(retry_pwd)) {
			sb.append("您两次输入的新密码不一致！\n");
		}

		return sb.toString();
	}

	public void showAlterPwdSuccessDlg() {
		AlertDialogUtil.showInfoDialog(mContext,
				getString(R.string.upwd_alter_success),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
	}

	public void submitAlterPwd() {
		String chkStr = chkUserInfo();
		// Any non-empty message blocks the request and is shown in a dialog with no button
		// listener.
		if (!Util.isEmpty(chkStr)) {
			AlertDialogUtil.showInfoDialog(this, chkStr, null);
		} else {

			// Final so the callback caches exactly the trimmed value that was sent.
			final String new_pwd = upwdNew.getText().toString().trim();
			String old_pwd = upwdOld.getText().toString().trim();
			String url = API.SERVER_ROOT
					+ "member.do?method=registerUser"
					+ "&name="
					+ user.getUserName()
					+ "&passWord="
					+ Uri.encode(old_pwd)
					+ "&newPassWord="
					+ Uri.encode(new_pwd)+"&userId="+user.getUserId();

			HttpHelper.getUserDataAsyncFull(url, new HttpTask() {
				@Override
				public void run() {
					// A nonzero status from the HTTP layer ends the callback with no message.
					if (getStatus() == 0) {
						int tmpStatus;// 0:成功;-1:失败;-2:编码错误;-3:数据解析错误;-4:其他异常
						try {
							String resp = new String(getData(), "UTF-8");
							JSONObject root = new JSONObject(resp);
							boolean isSuccess = root.optBoolean("success");
							String message = root.optString("message");
							message = (message == null) ? "" : message;
							if (isSuccess) {
								tmpStatus = 0;
								// The cached password is updated only after the server reports
								// success.
								UserData.setPwd(new_pwd);
								showAlterPwdSuccessDlg();
							} else {
								tmpStatus = -1;
								Toast.makeText(
										mContext,
										mContext.getString(R.string.upwd_alter_fail)
												+ "\n"
												+ message, 3000).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							tmpStatus = -2;
						} catch (final JSONException e) {
							e.printStackTrace();
							tmpStatus = -3;
						} catch (final Exception e) {
							tmpStatus = -4;
						}

						// Only codes -2 to -4 reach this toast; -1 already toasted the server
						// message, so the user sees one toast either way.
						if (tmpStatus < -1) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.error_parse_http)
											+ "\n"
											+ mContext.getString(R.string.error_code)
											+ tmpStatus, 3000).show();
						}

					}
				}
			});

		}
	}
}
