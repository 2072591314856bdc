/*
 * Shows the settings screen of the user center and handles every row tap in one onClick. Rows open
 * the suggestion screen or show the about or user agreement page from app assets in a full-screen
 * dialog. Other rows end background processes and report the change in free memory, ask the server
 * for the current version and offer an update, or offer to call the service hotline. onCreate also
 * reads the saved latitude and longitude strings from the "userAddressInfo" preferences.
 */
package com.soltalix.aiyou.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.UpdateActivity;
import com.soltalix.aiyou.UserLogin;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.demain.VersionData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.UcHtmlDialog;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class UserMoreActivity extends Activity implements View.OnClickListener {
	public static final int MAIN_REQUSTCODE = 1;
	public static final int UREG_RESULTCODE = 23;
	public static final int UFORGET_RESULTCODE = 24;

	private LinearLayout	 get_prize;
	private ImageButton			back_btn;
	private TextView 			title_name;					//功能区名称

	SharedPreferences 	sharedPreferences;
	
	View Improve_suggestion,about_us,user_agreement,wipe_cache,update_version,	customer_hotline;
	Double LatPoint = null;
	Double LonPoint = null;
	String LatPointString,LonPointString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.user_more_layout);

		// Missing keys give empty strings rather than null.
		sharedPreferences = getSharedPreferences("userAddressInfo", Context.MODE_PRIVATE);
		LatPointString = sharedPreferences.getString("LatPoint", "");
		LonPointString = sharedPreferences.getString("LonPoint", "");

		// 初始化控件
		initView();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("更多设置");
		
		Improve_suggestion=(View)findViewById(R.id.Improve_suggestion);
		about_us=(View)findViewById(R.id.about_us);
		user_agreement=(View)findViewById(R.id.user_agreement);
		wipe_cache=(View)findViewById(R.id.wipe_cache);
		update_version=(View)findViewById(R.id.update_version);
		customer_hotline=(View)findViewById(R.id.customer_hotline);
		
		Improve_suggestion.setOnClickListener(this);
		about_us.setOnClickListener(this);
		user_agreement.setOnClickListener(this);
		wipe_cache.setOnClickListener(this);
		update_version.setOnClickListener(this);
		customer_hotline.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == Improve_suggestion) {
			Intent intent = new Intent(UserMoreActivity.this,UserImproveSuggestionActivity.class);
			startActivity(intent);
		} else if (view == about_us) {
			showAbout();
			
		} else if (view == back_btn) {
			this.finish();
			
		}	else if (view == user_agreement) {
			showAgrement();
			
		} else if(view == get_prize){
			// get_prize 无操作
		} else if (view==wipe_cache) {
			// Free memory is sampled before and after the loop so the toast can report the
			// difference in megabytes.
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			long begintime,endtime;
			begintime = getAvailMemory(UserMoreActivity.this);
			int count = 0;
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ActivityManager.RunningAppProcessInfo process = list.get(i);
					// A higher importance number means a less important process, so only processes
					// ranked below service level, such as background, cached or empty ones, are
					// ended; foreground, visible and service processes are kept.
					if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
						String pkgList[] = process.pkgList;
						for (int j = 0; j < pkgList.length; j++) {
							//pkgList得到该进程下运行的包名
							am.killBackgroundProcesses(pkgList[j]);
							// count goes up once per package, not per process, so a process
							// hosting two packages adds 2 to the number shown.
							count++;
						}
					}    
				} 
			}
			endtime = getAvailMemory(UserMoreActivity.this);
			// Example: 850 MB free before and 900 MB after gives 50M in the toast; the figure can
			// be 0 or negative if free memory did not grow.
			Toast.makeText(UserMoreActivity.this, "清除"+count+"进程,共 "+ (endtime - begintime) + "M", Toast.LENGTH_LONG).show();
		} else if (view==update_version) {
			chkVersion();
		} else if (view==customer_hotline) {
			showServiceCall();
		}
	}

	private void logindialog() {
		// The positive button opens UserLogin; the negative button has an empty handler, so the
		// dialog simply closes.
		AlertDialog.Builder builder = new AlertDialog.Builder(UserMoreActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("温馨提示");
		builder.setMessage("您好!你还尚未登录,只有登录后才能操作.");
		builder.setNegativeButton(
			"暂不登录",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}
		);
		builder.setPositiveButton(
			"立即登录",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
					DialogInterface dialog, int which) {
					gotoLogin();
				}
			}
		).show();
	}
	
	private void gotoLogin() {
		Intent intent = new Intent(UserMoreActivity.this, UserLogin.class);
		startActivity(intent);
	}

	public boolean checkLogin() {
		// Always reports logged in, whatever UserData holds.
		boolean isLogin = true;
		return isLogin;
	}
	
	private boolean checkcertificate() {
		boolean isLogin = false;
		UserData userData = UserData.sharedUserData(UserMoreActivity.this);
		// Authentication flag 1 gives true; 0 and every other value give false.
		int tmp=userData.getisAuthentication();
		if(tmp ==0){
			isLogin = false;
		} else if( tmp == 1 ){
			isLogin = true;
		}
		return isLogin;
	}
	
	public void showServiceCall() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.phone_small);
		dialog.setTitle(getResources().getString(R.string.call_me_title));
		dialog.setMessage(getResources().getString(R.string.call_me_message));
		// ACTION_CALL dials the hotline number from resources directly, which needs the CALL_PHONE
		// permission; the cancel button only dismisses the dialog.
		dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String Telphone =getResources().getString(R.string.ucenter_service_phone);
					Uri uri = Uri.parse("tel:" + Telphone);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(uri);
					startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void chkVersion() {
		checkNewVersion();
	}
	
	public void checkNewVersion() {
		StringBuilder sb = new StringBuilder();
		sb.append(API.SERVER_ROOT).append("fxVersion.do?method=getVersions");
		HttpHelper.getUserDataFull(sb.toString(), new HttpTask() {
	     	@Override
			public void run() {
	     		// A nonzero transport status ends silently, and parse errors below are only
	     		// printed, so the user sees nothing in those cases.
	     		if (getStatus() != 0) {
					return;
				}
	     		try {
					String resp = new String(getData(), "UTF-8");
					JSONObject root = new JSONObject(resp);
					Boolean isSuccess = root.optBoolean("success");
					String message      = root.optString("message");
					JSONObject data = root.optJSONObject("data");
					
					// A reply without success true, or with a missing or empty data object, also
					// produces no message.
					if ( (isSuccess) && (data != null) && (data.length()>0) ) {
						VersionData versionData = VersionData.getVersionDataFrom(data);
						String currVerCode=Util.getVerCode(UserMoreActivity.this)+"";
						// Any difference in the text triggers the update dialog, not only a higher
						// server version. With local code 12, a server versionNo of "13" or "11"
						// both offer the update, while "12" shows the up-to-date toast.
						if(!currVerCode.equalsIgnoreCase(versionData.versionNo)){
							doNewVersionUpdate(versionData);
						}else{
							Toast.makeText(UserMoreActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
     		}
		});
	}
	
	public void doNewVersionUpdate(final VersionData versionData) {
		StringBuffer sb = new StringBuffer();
		// The message is the new version code, a tab and the version name on one line, followed by
		// the version alert text.
		sb.append(getString(R.string.version_code_new)).append(versionData.versionNo).append("\t ")
			.append(getString(R.string.version_name_new)).append(versionData.versionName).append("\n");
		sb.append(getString(R.string.version_alert));

		AlertDialog dialog = new AlertDialog.Builder(this)
           .setTitle(getString(R.string.version_title))
           .setMessage(sb.toString())
           // 设置内容
           .setPositiveButton(getString(R.string.yes), 
        		   new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
            	   // 更新
            	   Intent intent = new Intent(UserMoreActivity.this, UpdateActivity.class);
            	   // The whole VersionData goes to UpdateActivity under the "version" key.
            	   Bundle bundle = new Bundle();
            	   bundle.putSerializable("version", versionData); 
            	   intent.putExtras(bundle);
            	   startActivity(intent);
               }
           })
           .setNegativeButton(getString(R.string.no), 
        		   new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   // 点击"取消"按钮之后关闭对话框
            	   dialog.dismiss();
               }
           }).create();

		dialog.show();
	}

	public void showAgrement() {
		// Loads a bundled HTML asset into a full-screen dialog; dismissing it triggers no further
		// action.
		UcHtmlDialog dialog = new UcHtmlDialog( this, getString(R.string.ucenter_agrement),
							R.style.FullScreenDialog, "file:///android_asset/userAgreement.html" );
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});
		dialog.show();
	}
	
	//获取系统剩余内存的方法
	private long getAvailMemory(Context context) {  
		// Converts available bytes to whole megabytes by integer division, so 1,610,612,736 bytes
		// gives 1536 and any remainder under 1 MB is dropped.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
		am.getMemoryInfo(mi);    // mi.availMem; 当前系统的可用内存
		return mi.availMem / (1024*1024);
	}
	
	public void showAbout() {
		// Same dialog pattern as showAgrement, with the about page asset.
		UcHtmlDialog dialog = new UcHtmlDialog(this, getString(R.string.ucenter_about), R.style.FullScreenDialog, "file:///android_asset/about_our.html");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});
		dialog.show();
	}
	
	/**
	 * Importance levels on the scale used by RunningAppProcessInfo.importance, where a lower
	 * number means a more important process; the cleanup loop in onClick compares against the
	 * framework's own IMPORTANCE_SERVICE constant.
	 */
	public static final int IMPORTANCE_CANT_SAVE_STATE = 170;
	public static final int IMPORTANCE_FOREGROUND      = 100;
	public static final int IMPORTANCE_VISIBLE         = 200;
	public static final int IMPORTANCE_BACKGROUND = 400;	//后台进程
	public static final int IMPORTANCE_PERSISTENT      = 50;
	public static final int IMPORTANCE_PERCEPTIBLE     = 130;
	public static final int IMPORTANCE_SERVICE         = 300;	//服务进程
	public static final int IMPORTANCE_EMPTY           = 500;
}
