/*
 * Login screen that sends the entered user name and password to the server, stores the returned
 * user on success and then opens MainActivity. login shows a progress dialog, builds the query URL
 * and handles the asynchronous HttpHelper callback. That callback parses a JSON object with
 * success, message and data keys. After a successful login, getcollect schedules getCollectInfo,
 * which fetches the user's collection list with the stored coordinates and saves the collected
 * user ids to shared preferences. The register link, the back button and the back key lead to
 * other screens and close this one; forgot-password opens its screen for a result.
 */
package com.soltalix.aiyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.TourItemData;
import com.soltalix.aiyou.demain.User;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.SaveListToStringToShare;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("ShowToast")
public class UserLogin extends Activity implements View.OnClickListener {
	ImageButton btn_upwd, btn_user;

	TextView uer_register, forgetPwd;
	EditText uName, uPwd;
	TextView submitBtn;
	ImageButton backBtn;
	ImageView portrait;
    Context mContext;
    /**
     * Filled by getCollectInfo with one id string per returned item and then saved as a whole;
     * entries are appended, and the list is not cleared first.
     */
    ArrayList<String> collectUserIdList = new ArrayList<String>();
    ArrayList<String> ApplyedListProjectId = new ArrayList<String>();
	private LinearLayout back_btn;

	List<String> hasPostSkillList = new ArrayList<String>();
	SharedPreferences my_rmb_data;

	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Created on the first login attempt and reused by later ones.
	 */
	CustomProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Registers this activity with the shared ExitApplication instance.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.user_login);
		mContext = this;

		initView();
	}

	public void initView() {
		portrait = (ImageView) findViewById(R.id.portrait);

		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		uName = (EditText) findViewById(R.id.uname);
		// Prefills the last stored user name; the password field is never filled here.
		String uname = UserData.sharedUserData(this).getUserName();
		if (uname != null && !uname.equals("")) {
			uName.setText(uname);
		}
		uPwd = (EditText) findViewById(R.id.upwd);

		uer_register = (TextView) findViewById(R.id.uer_register);
		uer_register.setOnClickListener(this);

		forgetPwd = (TextView) findViewById(R.id.upwd_forget);
		forgetPwd.setOnClickListener(this);

		submitBtn = (TextView) findViewById(R.id.ulogin_submit);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == forgetPwd) {
			gotoForgetPwd();
		} else if (v == uer_register) {
			gotoRegister();
		} else if (v == back_btn) {
			gotoMain();
		} else if (v == submitBtn) {
			String username = uName.getText().toString();
			String userpwd = uPwd.getText().toString();
			// Both fields must pass Util.isEmpty before any request is made.
			if (Util.isEmpty(username) || Util.isEmpty(userpwd)) {
				showEmptyUserAlert();
			} else {
				login(username, userpwd);
			}
		}
	}

	public void showEmptyUserAlert() {
		AlertDialogUtil.showAlertDialog(mContext,
				mContext.getString(R.string.alert_info),
				mContext.getString(R.string.login_isnull));
	}

	public void login(final String uname, final String upwd) {
		// The user name is appended as typed, while the password goes through Uri.encode so
		// characters such as '&' or '+' stay part of its value.
		String uLoginUrl = new StringBuilder(API.SERVER_ROOT)
				.append("member.do?method=loginUser").append("&userName=")
				.append(uname).append("&passWord=").append(Uri.encode(upwd)).toString();

		if (dialog == null) {
			dialog = new CustomProgressDialog(this, "正在登陆...",
					R.anim.frame);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.show();
		}

		HttpHelper.getUserDataFull(uLoginUrl, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				// Status 0 means the HTTP exchange worked; the JSON "success" flag then decides
				// whether the login itself was accepted.
				if (getStatus() == 0) { // 成功，status！不为0会进入错误处理（网络问题）
					try {
						String json = new String(getData(), "UTF-8");
						try {
							JSONObject infojson = (JSONObject) new JSONTokener(
									json).nextValue();

							// optBoolean and optString give false and an empty string when a key
							// is missing, so a reply without "success" is handled as a failed
							// login.
							boolean isSuccess = infojson.optBoolean("success");
							String message = infojson.optString("message");
							JSONObject jsonUserInfo = infojson.optJSONObject("data");

							if (isSuccess) {
								//数据有效才执行
								if (jsonUserInfo != null) {
									dialog.dismiss();
									
									// The parsed user is kept in UserData both as an object and
									// through setUserData, together with the typed name and
									// password.
									User user = User.getUserInfoDataFrom(jsonUserInfo);
									UserData.sharedUserData(UserLogin.this).setUser(user);
									UserData.setUserData(user.userId, uname,
											upwd, user.portrait, user.realName,
											user.status, user.sex, user.vip,user.outerId);

									// The collection fetch is queued before leaving for the main
									// screen.
									getcollect();
									gotoNext();
								}
							} else {
								dialog.dismiss();
								Toast.makeText(
										UserLogin.this,
										mContext.getString(R.string.login_failure),3000)
										.show();
								AlertDialogUtil
										.showAlertDialog(
												mContext,
												mContext.getString(R.string.login),
												new StringBuilder(
														mContext.getString(R.string.login_failure))
														.append(":")
														.append(message)
														.toString());
							}
						} catch (Exception exception) {
							// Reached for replies that are not a JSON object, such as an HTML
							// error page, where the cast or parsing throws.
							exception.printStackTrace();
							dialog.dismiss();
							AlertDialogUtil.showAlertDialog(mContext, mContext.getString(R.string.login),
									mContext.getString(R.string.login_failure));
						}
					} catch (UnsupportedEncodingException exception) {
						exception.printStackTrace();
					}
				} else { // 网络错误
					dialog.dismiss();
					// The failure code shown is the non-zero status reported by HttpHelper.
					AlertDialogUtil.showAlertDialog(
							mContext,
							mContext.getString(R.string.login),
							new StringBuilder(mContext
									.getString(R.string.login_failure))
									.append(":")
									.append(mContext
											.getString(R.string.chk_network_error1))
									.append(" \n")
									.append(mContext.getString(R.string.failure_code))
									.append(":").append(getStatus()).toString());
				}
			}
		});
	}
	private void getcollect() {
		// The new thread only posts getCollectInfo back to handler, so the request is started from
		// the main thread after the current callback returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						getCollectInfo();
				
					}
				});
			}
		}).start();
	}
	private void getCollectInfo() {
		SharedPreferences addressInfo = getSharedPreferences("userAddressInfo", MODE_PRIVATE);
		// Coordinates come from the "userAddressInfo" preferences; when missing they are sent as
		// empty lng and lat values.
		String LonPointString = addressInfo.getString("LonPoint", "");
		String LatPointString = addressInfo.getString("LatPoint", "");

		Long userId = UserData.sharedUserData(UserLogin.this).getUserId();
		String url = new StringBuilder(API.SERVER_ROOT)
				.append("fxCareerCollection.do?method=query")
				.append("&userId=").append(userId).append("&lng=")
				.append(LonPointString).append("&lat=").append(LatPointString)
				.toString();
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@Override
			public void run() {
				if (getStatus() == 0) {
					try {
						String json = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(json);
						Boolean isSuccess = root.optBoolean("success");
						JSONArray arraydata = root.optJSONArray("data");
						if (isSuccess) {
							// SaveListToSP is not called when the reply fails or holds no items.
							if (arraydata != null && arraydata.length() > 0) {
								for (int i = 0; i < arraydata.length(); i++) {
									TourItemData inBean = TourItemData
										.optTourItemDataFrom(arraydata.getJSONObject(i));
								      // The id is stored as text, e.g. userId 42 becomes "42".
								      collectUserIdList.add(inBean.userId+"");
								}
								SaveListToStringToShare.SaveListToSP(UserLogin.this,
										collectUserIdList);
					
							} 
						} 
					} catch (UnsupportedEncodingException exception) {
						exception.printStackTrace();
					} catch (JSONException exception) { 
						exception.printStackTrace();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
		});
	}
    
	public void gotoNext() {
		gotoMain();
	}

	public void gotoForgetPwd() {
		Intent intent = new Intent(UserLogin.this, UForgetPwdActivity.class);
		// Started with request code 12.
		startActivityForResult(intent, 12);
	}

	public void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	private void gotoRegister() {
		Intent intent = new Intent(this, URegisterActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press goes to MainActivity instead of just closing; any other key returns
		// false without reaching the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			gotoMain();
			return true;
		} else {
			return false;
		}
	}
}
