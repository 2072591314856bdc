/*
 * Registers a new account by phone number with an SMS verification code, then logs straight in
 * with the same credentials. Tapping the code button asks the server to send a code; on success
 * the code, send time and phone are kept in fields and saved in UserData as "code#time#phone",
 * which onResume reads back. A Timer posts a tick each second to the Handler, which counts the
 * button down from 59 and re-enables it afterwards. Submit needs the agreement checkbox, a valid
 * phone, the stored code for that same phone and two matching passwords before submitReg runs. A
 * successful registration chains into login, which stores the user and opens MainActivity.
 */
package com.soltalix.aiyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.User;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.AlertInfoDailog;
import com.soltalix.aiyou.util.PhoneTools;
import com.soltalix.aiyou.util.UcHtmlDialog;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class URegisterActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener {
	// Set in onCreate and read by the Handler and the HTTP callbacks to load strings and show
	// toasts.
	Context mContext;

	// Filled by submitReg just before it builds the registration URL.
	String unique_identification = "";

	ViewGroup userSectionLayout = null;
	ImageButton backBtn;
	TextView titleTv;

	CheckBox ckBox;
	TextView agrement;

	EditText userNameEdt, verifyCodeEdt, upwdEdt, upwdRetryEdt;
	TextView submitBtn = null;

	TextView verifyCodeBtn;

	// Progress dialog created on first use and shared by getVerifyCode and login; regDialog serves
	// only submitReg.
	CustomProgressDialog dialog = null;
	CustomProgressDialog regDialog = null;

	// Last code from the server, its send time in milliseconds as a string, and the phone it was
	// sent to. They are set when a code is obtained or restored in onResume; isVerifySuccess
	// compares against verifyCode and verifyTel.
	String verifyCode = "";
	String verifytime = "";
	String verifyTel = "";
	// Seconds elapsed in the current countdown; getVerifyCode sets it back to 0 before each new
	// timer starts.
	public int verifyTimer = 0;

	Timer timer;
	// Created during field initialisation on the UI thread, so handleMessage may touch views even
	// though ticks come from the Timer's thread.
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x01:// 倒计时
				verifyTimer++;
				// verifyTimer 1 shows 59 and 60 shows 0; the 61st tick cancels the timer and
				// restores the "get code" text.
				if (verifyTimer > 60) {
					timer.cancel();
					timer = null;
					verifyCodeBtn.setEnabled(true);
					verifyCodeBtn.setText(mContext
							.getString(R.string.verificode_get));
				} else {
					// The "#" in the string resource is replaced by the seconds left, so
					// verifyTimer 15 shows 45.
					verifyCodeBtn.setText(mContext.getString(
							R.string.verificode_time)
							.replace("#", (60 - verifyTimer) + ""));
				}
				break;
			case 0x02:// 清零
				verifyTimer = 0;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	// Runs on the Timer thread, so it only posts message 0x01 and leaves all view changes to the
	// handler.
	TimerTask tickTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 0x01;
			handler.sendMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register_layout);
		ckBox = (CheckBox) findViewById(R.id.beijing);

		backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText(getString(R.string.register));
		agrement = (TextView) findViewById(R.id.agrement);
		agrement.setOnClickListener(this);
		// Must run before the submit lookup, because the submit button lives inside the layout
		// this returns.
		userSectionLayout = (ViewGroup) initRegLayout();
		submitBtn = (TextView) userSectionLayout
				.findViewById(R.id.user_reg_forget_sumbit);
		submitBtn.setText(getString(R.string.register));
		submitBtn.setOnClickListener(URegisterActivity.this);
	}

	/**
	 * 初始化注册输入区域
	 */
	public LinearLayout initRegLayout() {
		// Wires each input field to onEditorAction so Enter moves focus down the form.
		LinearLayout layout = (LinearLayout) findViewById(R.id.user_reg_contentid);
		userNameEdt = (EditText) layout.findViewById(R.id.uname_edt);
		userNameEdt.setOnEditorActionListener(this);
		verifyCodeEdt = (EditText) layout.findViewById(R.id.verifycode_edt);
		verifyCodeEdt.setOnEditorActionListener(this);
		verifyCodeBtn = (TextView) layout.findViewById(R.id.verifycode_btn);
		verifyCodeBtn.setOnClickListener(this);
		upwdEdt = (EditText) layout.findViewById(R.id.upwd_edt);
		upwdEdt.setOnEditorActionListener(this);
		upwdRetryEdt = (EditText) layout.findViewById(R.id.upwd_edt_retry);
		upwdRetryEdt.setOnEditorActionListener(this);
		return layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For "5821#<millis>#13900000000" this yields verifyCode 5821, verifytime the millis and
		// verifyTel 13900000000. A value with a single "#" leaves verifyTel unchanged.
		String verifyCodeStr = UserData.sharedUserData(this).getVerifyCode();
		if (verifyCodeStr != null && !verifyCodeStr.equals("")) {
			int index = verifyCodeStr.indexOf("#");
			if (index != -1) {
				verifyCode = verifyCodeStr.substring(0, index);
				verifytime = verifyCodeStr.substring(index + 1);
				if (verifytime.contains("#")) {// 验证码所属手机号
					verifyTel = verifytime.substring(verifytime.indexOf("#") + 1);
					verifytime = verifytime.substring(0, verifytime.indexOf("#"));
				}
			}
		}
		// A countdown left running from before is stopped and the button restored, so the user can
		// ask again at once; verifyTimer is reset on the next successful request.
		if (timer != null) {
			timer.cancel();
			verifyCodeBtn.setEnabled(true);
			verifyCodeBtn.setText(getString(R.string.verificode_get));
		}
		timer = null;
	}

	@Override
	public void onClick(View view) {
		if (view == submitBtn) {
			// Registration is refused with a toast until the agreement checkbox is ticked.
			if(ckBox.isChecked()){
			String tel = userNameEdt.getText().toString().trim();
			String pwd = upwdEdt.getText().toString().trim();
			// FLAG_NONE and FLAG_ERRORPHONE block the request, and each gets its own message in
			// showPhoneChkDialog.
			int flag = PhoneTools.matchNum(tel);
			if (flag == PhoneTools.FLAG_ERRORPHONE
					|| flag == PhoneTools.FLAG_NONE) {
				showPhoneChkDialog(flag);
			} else {
				// The code is checked before the passwords, and submitReg runs only when both
				// checks pass.
				if (!isVerifySuccess()) {
					showOtherDialog(getString(R.string.user_chk_uverif_title),
							getString(R.string.user_chk_uverif_dmsg1));
				} else if (isVerifyPassword()) {
					// 提交注册信息到服务端
					submitReg(tel, pwd);
				} else {
					showOtherDialog(getString(R.string.user_chk_upwd_title),
							getString(R.string.user_chk_upwd_dmsg1));
				}
			}
			}
			else{
				Toast.makeText(getApplicationContext(), "您还没有阅读用户协议,请您先阅读后再注册", Toast.LENGTH_SHORT).show();
			}
		} else if (view == backBtn) {
			finish();
		} else if (view == verifyCodeBtn) {
			// Same phone check as submit, so no code is requested for a number that would fail
			// registration.
			String tel = userNameEdt.getText().toString().trim();
			int flag = PhoneTools.matchNum(tel);
			if (flag == PhoneTools.FLAG_ERRORPHONE
					|| flag == PhoneTools.FLAG_NONE) {
				showPhoneChkDialog(flag);
			} else {
				getVerifyCode(tel);
			}
		} else if (view == agrement) {
			// 显示用户协议
			showAgrement();
		}
	}

	// Uses the second message for FLAG_ERRORPHONE and the first for any other flag.
	public void showPhoneChkDialog(int flag) {
		String msg = getString(R.string.user_chk_uname_dmsg1);
		if (flag == PhoneTools.FLAG_ERRORPHONE)
			msg = getString(R.string.user_chk_uname_dmsg2);
		AlertDialogUtil.showAlertDialog(URegisterActivity.this,
				getString(R.string.user_chk_uname_dtitle), msg);
	}

	public void showOtherDialog(String title, String msg) {
		AlertDialogUtil.showAlertDialog(URegisterActivity.this, title, msg);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * 点击返回按钮的时候
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) finishes and is consumed; auto-repeats go to
		// the default handling.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	public boolean isVerifyPassword() {
		boolean isSuccess = false;
		// Both entries are trimmed, so " abc" and "abc" match; they must be non-empty and equal.
		String pwd = upwdEdt.getText().toString().trim();
		String pwdRetry = upwdRetryEdt.getText().toString().trim();
		if (pwd != null && !pwd.equals("") && pwdRetry != null
				&& !pwdRetry.equals("") && pwd.equals(pwdRetry)) {
			isSuccess = true;
		}
		return isSuccess;
	}

	public boolean isVerifySuccess() {
		boolean isSuccess;
		// Passes only when the typed code is non-empty, equals the stored code and the phone field
		// equals the number the code was sent to. Typing 5821 after changing the phone to another
		// number fails.
		String inputCode = verifyCodeEdt.getText().toString().trim();
		if (!inputCode.equals("") && verifyCode.equals(inputCode)
				&& verifyTel.equals(userNameEdt.getText().toString().trim())) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	public void getVerifyCode(String userName) {
		// Disabled at once to stop repeated requests; it is re-enabled on any failure or when the
		// countdown ends.
		verifyCodeBtn.setEnabled(false);
		String url = API.SERVER_ROOT + "fxMessageAuthentication.do?method=sendMessage&tel="
				+ userName;
		if (dialog == null) {
			dialog = new CustomProgressDialog(URegisterActivity.this,
					"正在获取...", R.anim.frame);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.show();
		}

		HttpHelper.getUserDataFull(url, new HttpTask() {
			@Override
			public void run() {
				// A status of 0 means the request returned data. On success the response's
				// "message" is taken as the code the user must type.
				if (getStatus() == 0) {
					int status_tmp;
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						message = (message == null) ? "" : message;
						if (isSuccess) {
							dialog.dismiss();
							status_tmp = 0;
							// 定时器
							timer = new Timer();
							verifyTimer = 0;
							// A fresh wrapper is scheduled each time because a java.util.TimerTask
							// instance can be scheduled only once, so tickTask itself is never
							// handed to the timer.
							timer.schedule(new TimerTask() {
								public void run() { tickTask.run(); }
							}, 1000, 1000);
							Long time = System.currentTimeMillis();
							verifyCode = message;
							verifytime = time.toString();
							verifyTel = userName;
							// Saved so onResume can restore the code, time and phone after the
							// activity is recreated.
							UserData.sharedUserData(URegisterActivity.this)
									.setVerifyCode(message + "#" + time + "#" + userName);
							Toast.makeText(mContext,
									getString(R.string.user_getverify_success),
									3000).show();
						} else {
							dialog.dismiss();
							status_tmp = -1;
						}
					} catch (UnsupportedEncodingException e) {
						status_tmp = -3;
						e.printStackTrace();
					} catch (JSONException e) {
						status_tmp = -4;
						e.printStackTrace();
					} catch (Exception e) {
						status_tmp = -5;
						e.printStackTrace();
					}
					// Any nonzero result (-1 rejected by the server, -3 encoding, -4 JSON, -5
					// other) dismisses the dialog, re-enables the button and shows a failure
					// toast.
					if (status_tmp != 0) {
						dialog.dismiss();
						verifyCodeBtn.setEnabled(true);
						Toast.makeText(mContext, getString(R.string.user_getverify_failure),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A failed transport status only dismisses the dialog and re-enables the
					// button, with no message.
					dialog.dismiss();
					verifyCodeBtn.setEnabled(true);
				}
			}
		});
	}

	public void submitReg(String uname, String upwd) {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		String DEVICE_ID = tm.getDeviceId();

		// Falls back to the SIM serial, then Build.SERIAL, then a fixed text, when the device ID
		// is null, empty or one of the listed literal values.
		if (DEVICE_ID != null && !DEVICE_ID.equals("") && !DEVICE_ID.equals("zeros")
				&& !DEVICE_ID.equals("asterisks") && !DEVICE_ID.equals("0")
				&& !DEVICE_ID.equals("*")) {
			unique_identification = DEVICE_ID;
		} else {
			String SimSerialNumber = tm.getSimSerialNumber();
			if (SimSerialNumber != null && !SimSerialNumber.equals("")) {
				unique_identification = SimSerialNumber;
			} else {
				String SerialNumber = Build.SERIAL;
				if (SerialNumber != null && !SerialNumber.equals(""))
					unique_identification = SerialNumber;
				else
					unique_identification = "未获取到唯一编码";
			}
		}
		// Only the password is URI-encoded; the user name and identifier are appended as they are.
		String url = API.SERVER_ROOT+"member.do?method=registerUser" + "&userName=" + uname
				+ "&passWord=" + Uri.encode(upwd) + "&deviceId="
				+ unique_identification;
		if (regDialog == null) {
			regDialog = new CustomProgressDialog(URegisterActivity.this, "",
					R.anim.frame);
			regDialog.show();
			regDialog.setCanceledOnTouchOutside(false);
		} else {
			regDialog.show();
		}
		HttpHelper.getUserDataFull(url, new HttpTask() {
			@Override
			public void run() {
				// Starts at -2, so a failed transport status reaches the check below and shows
				// failure code -2.
				int status_tmp = -2;
				if (getStatus() == 0) {
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");

						message = (message == null) ? "" : message;

						// On success registration goes straight to gotoLogin with the values still
						// in the form.
						if (isSuccess) {
							status_tmp = 0;
							regDialog.dismiss();
							gotoLogin();
						} else {
							status_tmp = -1;
							regDialog.dismiss();
							Toast.makeText(mContext, "注册失败" + message, 3000)
									.show();
							showDlg(false, getString(R.string.register), message);
						}
					} catch (UnsupportedEncodingException e) {
						status_tmp = -3;
						e.printStackTrace();
					} catch (JSONException e) {
						status_tmp = -4;
						e.printStackTrace();
					}
				} else {
					regDialog.dismiss();
				}
				// Skips 0 (success) and -1, whose server message was already shown, and reports
				// the remaining codes inside the failure text.
				if (status_tmp != 0 && status_tmp != -1) {
					showDlg(
							false,
							getString(R.string.register),
							getString(R.string.reg_failure) + "#"
									+ getString(R.string.failure_code)
									+ status_tmp);
				}
			}

			@Override
			public void doInBackGround() {
				super.doInBackGround();
			}
		});
	}

	// With isSuccess true, pressing OK also triggers gotoLogin; both calls in this class pass
	// false.
	public void showDlg(final boolean isSuccess, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				URegisterActivity.this);
		builder.setIcon(R.drawable.ipad_btn_info_over);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setNegativeButton(getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if (isSuccess) {
							gotoLogin();
						}
					}
				});
		builder.show();
	}

	public void onRegSuccess(JSONObject data) {
		// Closes the activity with result code 21 once the info dialog is dismissed.
		AlertInfoDailog dialog = new AlertInfoDailog(this,
				getString(R.string.register), getString(R.string.reg_success),
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						setResult(21);
						finish();// 关闭当前Activity
					}
				});
		dialog.show();
	}

	// 用注册的账号密码登录
	public void gotoLogin() {
		// Reads the fields again trimmed, the same way submit did, so login uses exactly the
		// registered values.
		String tel = userNameEdt.getText().toString().trim();
		String pwd = upwdEdt.getText().toString().trim();
		login(tel, pwd);
	}

	/**
	 * 注册之后自动登录
	 */
	public void login(final String uname, final String upwd) {

		// The password is URI-encoded as in registration, and the shared dialog field is reused
		// for the progress indicator.
		String url = API.SERVER_ROOT+"member.do?method=loginUser" + "&userName=" + uname
				+ "&passWord=" + Uri.encode(upwd);
		if (dialog == null) {
			dialog = new CustomProgressDialog(URegisterActivity.this, "",
					R.anim.frame);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.show();
		}

		HttpHelper.getUserDataFull(url, new HttpTask() {
			@Override
			public void run() {

				if (getStatus() == 0) {
					try {
						String resp;

						resp = new String(getData(), "UTF-8");

						try {
							JSONObject infojson = (JSONObject) new JSONTokener(
									resp).nextValue();
							boolean isSuccess = infojson.optBoolean("success");
							String message = infojson.optString("message");
							JSONObject jsonUserInfo = infojson
									.optJSONObject("data");
							// A successful response with a "data" object is turned into a User,
							// stored in the shared UserData and in the static setUserData together
							// with the typed name and password, and then MainActivity opens.
							if (isSuccess) {
								if (jsonUserInfo != null) {
									dialog.dismiss();
									User user = User
											.getUserInfoDataFrom(jsonUserInfo);
									UserData.sharedUserData(
											URegisterActivity.this).setUser(
											user);

									UserData.setUserData(user.userId, uname,
											upwd, user.portrait, user.realName,
											user.status, user.sex, user.vip,
											user.outerId);
									gotoNext();
								}
							} else {
								// A response with success false shows both a toast and an alert
								// that includes the server message.
								dialog.dismiss();
								Toast.makeText(URegisterActivity.this,
										mContext.getString(R.string.login_failure), 3000).show();
								AlertDialogUtil.showAlertDialog(mContext,
										mContext.getString(R.string.login),
										(mContext
												.getString(R.string.login_failure))
												+ ":" + message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// A failed transport status shows the network error with the status code and
					// closes the activity.
					dialog.dismiss();
					AlertDialogUtil.showAlertDialog(
							mContext,
							mContext.getString(R.string.login),
							mContext.getString(R.string.login_failure)
									+ ":"
									+ mContext
											.getString(R.string.chk_network_error1)
									+ " \n"
									+ mContext
											.getString(R.string.failure_code)
									+ ":" + getStatus());
					finish();
				}

			}
		});
	}

	public void gotoNext() {
		// Finishes this activity after starting MainActivity, so Back from there does not return
		// to the form.
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	// 按下回车键的时候
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// A null event comes from a soft-keyboard action; it and the search action are consumed
		// without moving focus.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null) {
				result = true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (v == userNameEdt) {

					verifyCodeEdt.requestFocus();
				} else if (v == verifyCodeEdt) {

					upwdEdt.requestFocus();
				} else if (v == upwdEdt) {

					upwdRetryEdt.requestFocus();
				}
				result = true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
				result = true;
			}
		}
		return result;
	}

	public void showAgrement() {
		// Shows the agreement bundled in the app's assets in a full-screen dialog; its dismiss
		// listener does nothing.
		UcHtmlDialog dialog = new UcHtmlDialog(URegisterActivity.this,
				getString(R.string.ucenter_agrement),
				R.style.FullScreenDialog,
				"file:///android_asset/userAgreement.html");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}
		});
		dialog.show();
	}
}
