/*
 * Lets a user type an improvement suggestion and sends it to the server together with the stored
 * user id. onClick checks that the trimmed text is not empty before calling submitImprove, which
 * builds a GET URL and hands a callback to HttpHelper. The callback parses the JSON reply. On
 * success it shows a toast and closes the screen; otherwise it shows a numbered failure code in
 * statusTv and in a toast.
 */
package com.soltalix.aiyou.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class UserImproveSuggestionActivity extends Activity implements View.OnClickListener {
	Context mContext;

	TextView statusTv;
	ImageButton backBtn; 
	TextView titleTv;
	EditText inputEdt;
	TextView submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去掉Activity上面的标题
		setContentView(R.layout.user_improve_suggestion);
		mContext = this;
		initView();
	}

	public void initView() {
		backBtn = (ImageButton)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		titleTv = (TextView)findViewById(R.id.title_name);
		titleTv.setText("改善建议");
		statusTv = (TextView)findViewById(R.id.improve_status);
		inputEdt = (EditText)findViewById(R.id.improve_txt);
		submitBtn = (TextView)findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
	}

	public void onClick(View view) {
		if(view ==submitBtn){
			String txt = inputEdt.getText().toString().trim();
			// Whitespace-only input trims to an empty string, so it shows input_error0 and no
			// request is sent.
			if (txt != null && !txt.isEmpty()) {
				submitImprove(txt);
			} else {
				statusTv.setText(R.string.input_error0);
			}
		} else if (view == backBtn){
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event finishes the screen and is consumed; repeated events from
		// a held key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { 
			finish();
			return true; 
		} 
		return super.onKeyDown(keyCode, event);
	}

	public void showAlertDialog(String title, String msg, DialogInterface.OnDismissListener listener) {
	}
	/**
	 * 提交改善建议
	 * @param txt
	 */
	public void submitImprove(String txt) {
		// The id comes from the shared UserData store, so the suggestion is tied to whichever user
		// is stored on this device.
		Long userId = UserData.sharedUserData(mContext).getUserId();
		// The content goes into the query string of a GET request, so it is passed through
		// str2Utf8 and URL-encoded as UTF-8 before being appended.
		String reText = HttpHelper.str2Utf8(txt);
		try {
			reText = URLEncoder.encode(reText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(API.SERVER_ROOT).append("fxUserAdvise.do?method=addAdvise")
		.append("&userId=").append(userId)
		.append("&content=").append(reText);
		HttpHelper.getDataAsyncFull(sb.toString(), new HttpTask() {
			@Override
			public void run() {
				// A nonzero transport status ends the callback with no message and no change to
				// the screen.
				if (getStatus() != 0) {
					return;
				}
				// Failure codes shown to the user: -1 means the server answered without success
				// true, -3 that the body could not be decoded as UTF-8, -4 that it is not valid
				// JSON, and -5 any other exception.
				int status_tmp=0;
				try {
					String resp = new String(getData(), "UTF-8");
					JSONObject root = new JSONObject(resp);
					// optBoolean yields false when "success" is missing or not a boolean, so such
					// replies count as failure -1.
					Boolean isSuccess = root.optBoolean("success");
					String message = root.optString("message");
					if (message == null) message = "";

					if (isSuccess) {
						status_tmp=0;
						statusTv.setText("");
						// The server's message, empty if absent, is appended to the success toast.
						Toast.makeText(mContext, "提交改善建议成功"+ message, 2000).show();
						// The screen closes only after a confirmed success, so after a failure the
						// typed text stays in place for another try.
						UserImproveSuggestionActivity.this.finish();
					}else {
						status_tmp = -1;
					}
				} catch (UnsupportedEncodingException e) {
					status_tmp = -3;
					e.printStackTrace();
				} catch (JSONException e) {
					status_tmp = -4;
					e.printStackTrace();
				}catch (Exception e) {
					status_tmp = -5;
					e.printStackTrace();
				}
				if(status_tmp!=0){
					Toast.makeText(mContext,"提交改善建议失败,失败代码:"+status_tmp, 5000).show();
					statusTv.setText("提交改善建议失败,失败代码:"+status_tmp);
				}
			};
		});	
	}
	
}
