/*
 * Runs the forgotten-password screen: the user enters a phone number, requests a code by SMS, then
 * submits that code to have the password reset. A successful code request starts a 60-second
 * countdown on the request button. It also stores the server's message as the expected code,
 * packed as "code#time#phone" in UserData, which onResume unpacks. Submitting checks the number's
 * format and the code, then calls the reset endpoint. On success, the digits of the server message
 * become the password: they are saved in UserData and passed to ResetPwdActivity.
 */
package com.soltalix.aiyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.center.ResetPwdActivity;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.PhoneTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class UForgetPwdActivity extends Activity implements
		OnClickListener {

	private ImageButton backBtn;
	private TextView title_name;
	EditText userNameEdt, verifyCodeEdt;
	TextView verifyCodeBtn, titleTv, submitBtn = null;
	Context mContext;
	// Expected code, request time and the phone it was sent to; filled by getVerifyCode and
	// restored from UserData in onResume.
	String verifyCode = "";
	String verifytime = "";
	String verifyTel = "";

	CheckBox ckBox;
	// Set only when submit is pressed; isVerifySuccess compares the stored phone against it.
	String tel;
	
	// Seconds since the last successful code request, advanced once per timer tick.
	public int verifyTimer = 0;
	Timer timer;

	// Created while the activity is constructed, so it runs on that thread's looper and may update
	// views. For example, verifyTimer 15 puts 45 in place of "#" in the countdown text. After 61
	// ticks the timer is cancelled and the button becomes usable again.
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				verifyTimer++;
				if (verifyTimer > 60) {
					timer.cancel();
					timer = null;
					verifyCodeBtn.setEnabled(true);
					verifyCodeBtn.setText(getString(R.string.verificode_get));
				} else {
					verifyCodeBtn.setText(getString(R.string.verificode_time).replace("#", (60-verifyTimer)+""));
				}
				break;
			// Only resets the counter; the timer and button are left as they are.
			case 2:
				verifyTimer = 0;
				break;
				
			}
			super.handleMessage(msg);
		}
	};
	// Runs on the Timer's background thread, so it only posts message 1 rather than touching
	// views.
	TimerTask tickTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_forget_main_layout);
		backBtn = (ImageButton)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		title_name=(TextView)findViewById(R.id.title_name);	
		title_name.setText("忘记密码");
		
		userNameEdt = (EditText) this.findViewById(R.id.uname_edt);
		verifyCodeEdt = (EditText) this.findViewById(R.id.verifycode_edt);
		verifyCodeBtn = (TextView) this.findViewById(R.id.verifycode_btn);
		verifyCodeBtn.setOnClickListener(this);
		
		submitBtn = (TextView) this.findViewById(R.id.user_reg_forget_sumbit);
		submitBtn.setOnClickListener(this);

	}
	
	// Unpacks "code#time#phone", e.g. "4821#1000#13900001111" gives code 4821, time 1000, phone
	// 13900001111. With a single "#" the phone field keeps its previous value.
	protected void onResume() {
		super.onResume();
		String verifyCodeStr = UserData.sharedUserData(this).getVerifyCode();
		if(verifyCodeStr!=null && !verifyCodeStr.equals("")) {
			int index = verifyCodeStr.indexOf("#");
			if(index!=-1) {
				verifyCode = verifyCodeStr.substring(0,index);
				verifytime = verifyCodeStr.substring(index+1);
				if(verifytime.contains("#")) {// 验证码所属手机号
					verifyTel = verifytime.substring(verifytime.indexOf("#")+1);
					verifytime = verifytime.substring(0, verifytime.indexOf("#"));
				}
			}
		}
		// A countdown still running is stopped and the button re-enabled, so the user can request
		// a new code after returning.
		if(timer!=null) {
			timer.cancel();
			verifyCodeBtn.setEnabled(true);
			verifyCodeBtn.setText(getString(R.string.verificode_get));
		}
		timer = null;
	}

	public void onClick(View v) {
		if (v == submitBtn) {
			// Stored in the field so isVerifySuccess can check the code was sent to this same
			// number.
			tel = userNameEdt.getText().toString().trim();
			int flag = PhoneTools.matchNum(tel);
			if(flag==PhoneTools.FLAG_ERRORPHONE||flag==PhoneTools.FLAG_NONE) {
				showPhoneChkDialog(flag);
			} else {
				if(isVerifySuccess()){
					submitReset(tel);
				} else {
					showOtherDialog(getString(R.string.user_chk_uverif_title), getString(R.string.user_chk_uverif_dmsg1));
					return;
				}
			}
		}else if(v == backBtn){
			finish();
		} else if(v==verifyCodeBtn) {
			// A local variable, so requesting a code leaves the tel field untouched.
			String tel = userNameEdt.getText().toString().trim();
			int flag = PhoneTools.matchNum(tel);
			if(flag==PhoneTools.FLAG_ERRORPHONE||flag==PhoneTools.FLAG_NONE) {
				showPhoneChkDialog(flag);
			} else {
				getVerifyCode(tel);
			}
		}
	}

	// FLAG_ERRORPHONE gets the second message; FLAG_NONE keeps the first.
	public void showPhoneChkDialog(int flag) {
		String msg = this.getString(R.string.user_chk_uname_dmsg1);
		if(flag==PhoneTools.FLAG_ERRORPHONE) msg = this.getString(R.string.user_chk_uname_dmsg2);
		AlertDialogUtil.showAlertDialog(this,
				this.getString(R.string.user_chk_uname_dtitle), msg);
	}

  public void showOtherDialog(String title, String msg) {
		AlertDialogUtil.showAlertDialog(this, title, msg);
	}
  
  // Removes every non-digit character, e.g. "ab12c3" gives "123"; returns "" when the input has no
  // digits. The loops rebuild the same string one character at a time.
  private String getDigits(String price) {//提取字符串中的数字
      List<String> digitList = new ArrayList<String>();
      Pattern p = Pattern.compile("[^0-9]");
      String result=p.matcher(price).replaceAll("");
      for (int i = 0; i < result.length(); i++) {
          String digitStr = result.substring(i, i+1);
          digitList.add(digitStr);
      }
      String sum="";
      for (int i = 0; i < digitList.size(); i++) {
          sum=sum+digitList.get(i);
      }
      return sum;
     
  }
  
  public boolean isVerifySuccess() {
  	String inputCode = verifyCodeEdt.getText().toString().trim();
  	// The non-empty check keeps an empty input from matching the initial empty verifyCode. The
  	// phone check rejects a code requested for another number.
  	return !inputCode.equals("") && verifyCode.equals(inputCode) && verifyTel.equals(tel);
  }

  public void getVerifyCode(String userName) {
		// Disabled until the response arrives; every failure path below enables it again.
		verifyCodeBtn.setEnabled(false);
		String url = API.SERVER_ROOT + "fxMessageAuthentication.do?method=sendMessage"  
		+ "&tel=" +userName;
		HttpHelper.getUserDataFull(url, new HttpTask() {
			public void run() {
				if (this.getStatus() == 0) {
					String resp;
					int status_tmp = 0;
					try {
						resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if(message==null) message = "";
						if (isSuccess) {
							status_tmp = 0;
							timer = new Timer();
							verifyTimer = 0;
							// A new wrapper is scheduled each time because a Java TimerTask cannot
							// be scheduled more than once. The first tick comes after one second,
							// then one every second.
							timer.schedule(new TimerTask() {
								public void run() { tickTask.run(); }
							}, 1000, 1000);
							Long time = System.currentTimeMillis();
							verifyCode = message;
							verifytime = time.toString();
							verifyTel = userName;
							// Persisted so the expected code survives leaving and re-entering the
							// screen.
							UserData.sharedUserData(UForgetPwdActivity.this).setVerifyCode(message+"#"+time+"#"+userName);
							Toast.makeText(UForgetPwdActivity.this, getString(R.string.user_getverify_success), 5000).show();
						} else {
							// Failure codes shown in the toast: -1 server refused, -3 encoding, -4
							// bad JSON, -5 any other exception.
							status_tmp = -1;
						}

					} catch (UnsupportedEncodingException e) {
						Toast.makeText(UForgetPwdActivity.this, "获取失败", 5000).show();
						status_tmp = -3;
						e.printStackTrace();
					} catch (JSONException e) {
						status_tmp = -4;
						e.printStackTrace();
					} catch (Exception e) {
						status_tmp = -5;
						e.printStackTrace();
					}
					
					if (status_tmp != 0) {
						verifyCodeBtn.setEnabled(true);
						Toast.makeText(
								UForgetPwdActivity.this,
								getString(R.string.user_getverify_failure)
										+ "#"
										+ getString(R.string.failure_code)
										+ status_tmp, 5000).show();
					}
				} else {
					verifyCodeBtn.setEnabled(true);
				}
			}
		});
  }
  
	public void submitReset(String uname) {
		String url = API.SERVER_ROOT + "member.do?method=reSetUserPasswordForUser"  + "&userName="
				+ uname;
		HttpHelper.getUserDataFull(url, new HttpTask() {

			@Override
			public void run() {
				// Stays -2 when the request itself reports a non-zero status, which leads to the
				// generic failure dialog below.
				int status_tmp = -2;
				if (this.getStatus() == 0) {
					String resp;
					try {
						resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if(message==null) message = "";
						// optLong yields 0 when "data" is missing.
						Long userid = root.optLong("data");
						if (isSuccess) {
							status_tmp = 0;
							// Saves the credentials before navigation, because
							// gotoUResetPwdActivity finishes this activity.
							setDataSuccess(message,userid);
							gotoUResetPwdActivity(message);
						} else {
							status_tmp = -1;
							Toast.makeText(UForgetPwdActivity.this, "登录失败" + message,
									5000).show();
							showDlg(false,
									getString(R.string.register), message);
						}

					} catch (UnsupportedEncodingException e) {
						status_tmp = -3;
						e.printStackTrace();
					} catch (JSONException e) {
						status_tmp = -4;
						e.printStackTrace();
					}
				}
				// -1 is skipped because that branch already showed a dialog with the server's
				// message.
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
	// Passes the message's digits under the key "pass" and finishes this screen, so Back does not
	// return to it.
	public void gotoUResetPwdActivity(String msg){
		String password = getDigits(msg);
		Intent intent = new Intent(UForgetPwdActivity.this, ResetPwdActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("pass", password);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	// Stores the extracted digits as the password, the server's user id, and the phone number as
	// typed in the field.
	protected void setDataSuccess(String msg,Long userid){
		String password = getDigits(msg);
		UserData userdata = UserData.sharedUserData(this);
		userdata.setPwd(password);
		userdata.setUserId(userid);
		UserData.setUserName(userNameEdt.getText().toString());
	}

	// Only when isSuccess is true does pressing OK go on to the reset screen with msg; both calls
	// in this class pass false, so OK just dismisses.
	public void showDlg(final boolean isSuccess, String title, final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ipad_btn_info_over);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setNegativeButton(getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if(isSuccess) {
							gotoUResetPwdActivity(msg);
						}
					}
				});
		builder.show();
	}
}
