/*
 * Shows one scenic spot's details. onCreate reads a storeId extra and the saved LatPoint/LonPoint
 * strings, finds the views in init, then getTravelSpotInfo asks the server for that location's
 * detail. On a successful reply the data object is parsed into currSceneItemData. initbindView
 * then fills in the name, ticket, opening hours and description, and initpictrue loads the spot
 * images into the pager. The description starts collapsed to four lines, and onClick toggles it
 * through the static mState, which every instance of this activity shares.
 */
package com.soltalix.aiyou.tourguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.ImagePagerData;
import com.soltalix.aiyou.demain.SceneItemData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.ImageUtil;
import com.soltalix.aiyou.util.ScreenUtils;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelSpotInfoActivity extends Activity implements View.OnClickListener {
	
	private ImageButton btn_back; 

	SharedPreferences sharedPreferences;
	CustomProgressDialog dialog = null;
	String LatPointString;
	String LonPointString;
	
	ArrayList<SceneItemData> AroundSceneSpotItemDataList = new ArrayList<SceneItemData>();
	/**
	 * Pager items for the spot images. initpictrue appends to this list and never clears it, so it
	 * grows with each call.
	 */
	ArrayList<ImagePagerData.ImagePagerItemData> adItems = new ArrayList<ImagePagerData.ImagePagerItemData>();
	SceneItemData currSceneItemData;
	
	private String storeId;
	
	ImageViewPager adViewPager;
	ImagePagerData adData;
	private int[] imgIdArrayDefault;
	
	/**
	 * Static, so it keeps the last loaded spot's image names across instances until initpictrue
	 * replaces it.
	 */
	static List<String> SpotpictrueList = new ArrayList<String>();
	
	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;
	private static final int SHOW_CONTENT_NONE_STATE = 0;
	
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 4;

	private LinearLayout mShowMore;
	private ImageView mImageShrinkUp;
	private ImageView mImageSpread;
	private TextView mContentText;
	/**
	 * Static, so the expand state outlives the activity and is shared by all its instances.
	 * initbindView resets it to SHRINK_UP_STATE whenever the toggle is shown.
	 */
	private static int mState = SHRINK_UP_STATE;
	
	private TextView scenic_spot_name;
	private TextView tickets;
	private TextView open_time;
	private TextView spread_text;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.travel_spot_layout);

		// Without the extra, storeId is null, and string concatenation puts the text null into the
		// request URL.
		storeId = getIntent().getStringExtra("storeId");
		
		sharedPreferences = getSharedPreferences("userAddressInfo", MODE_PRIVATE);
		// Coordinates default to empty strings, which leaves lng and lat empty in the request.
		LatPointString = sharedPreferences.getString("LatPoint", "");
		LonPointString = sharedPreferences.getString("LonPoint", "");
		// init must run first so the view fields are set before the reply handler binds data into
		// them.
		init();
		getTravelSpotInfo();
	}
	
	private void init(){
		btn_back = (ImageButton)findViewById(R.id.btn_back);		
		btn_back.setOnClickListener(this);
		
        mContentText = (TextView)findViewById(R.id.text_content);
        spread_text = (TextView)findViewById(R.id.spread_text);
        mShowMore =  (LinearLayout)findViewById(R.id.show_more );
        mShowMore.setOnClickListener(this);
        mImageSpread = (ImageView)findViewById(R.id.spread);
        mImageShrinkUp = (ImageView)findViewById(R.id.shrink_up);
        
        scenic_spot_name = (TextView) findViewById(R.id.scenic_spot_name);
                
        tickets = (TextView) findViewById(R.id.tickets);
        open_time = (TextView) findViewById(R.id.open_time);
	}
	
	private void getTravelSpotInfo(){
		// Query parameters are appended as the raw stored strings.
		String url = API.SERVER_ROOT + "fxLocation.do?method=queryLocationDetail"+
				"&storeId=" + storeId + "&lng=" + LonPointString + "&lat=" + LatPointString;
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			public void run() {
				// Status 0 is treated as success; any other status ends the handler with no toast
				// and no change to the views.
				if (getStatus() == 0) {
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						// optBoolean yields false when success is missing, so a reply without it
						// takes the failure branch.
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null) {
							message = "";
						}
						JSONObject arraydata = root.optJSONObject("data");
						if (isSuccess) {
							AroundSceneSpotItemDataList = new ArrayList<SceneItemData>();
							if ( arraydata != null ){
									// A data object that is present but empty binds nothing and
									// shows no toast; only the dialog is dismissed.
									if ( arraydata.length() > 0 ) {
										currSceneItemData = SceneItemData.optSceneItemDataFrom(arraydata);
										initbindView();
									}
									// The dialog is dismissed only if some code has set it; the
									// null checks let this handler run without one.
									if (dialog != null)
										dialog.dismiss();
							} else {
								if (dialog != null)
									dialog.dismiss();
								Toast.makeText(TravelSpotInfoActivity.this, "未获取到景点数据", 3000).show();
							}

						} else {
							if (dialog != null)
								dialog.dismiss();
							Toast.makeText(TravelSpotInfoActivity.this, "获取景点数据失败" + message, 3000).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void initbindView(){
       
	    mContentText.setText(currSceneItemData.des);
	    
	    scenic_spot_name.setText(currSceneItemData.name);
	    
	    tickets.setText(currSceneItemData.diliveryMoney);
	    // Hours appear as begin~end, and a null field prints as the text null.
	    open_time.setText(currSceneItemData.businessHoursBegin + "~" + currSceneItemData.businessHoursEnd);
	    
	    // Line count is only known once the new text has been laid out, so the check is posted to
	    // the view's queue instead of run here.
	    mContentText.post(new Runnable() {
            
            @Override
            public void run() {
                // Fewer than three lines hide the toggle. Three or more show it and cap the text
                // at VIDEO_CONTENT_DESC_MAX_LINE (4) lines, so a 10-line description shows 4 lines
                // until expanded.
                if(mContentText.getLineCount() < 3) {
                    mShowMore.setVisibility(View.GONE);
                } else {
                    mShowMore.setVisibility(View.VISIBLE);
                    spread_text.setText("展开");
                    mContentText.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                    mContentText.requestLayout();
                 
                    mImageShrinkUp.setVisibility(View.GONE);
                    mImageSpread.setVisibility(View.VISIBLE);
                    mState = SHRINK_UP_STATE;
                }
            }
        });
	    
	    // Images load right after the text is set, without waiting for the posted line check.
	    initpictrue();
	  
	}
	
	private void initpictrue(){
		// The single default drawable fills the pager until the spot's images are loaded.
		imgIdArrayDefault = new int[] { R.drawable.default_bg_info};
		adViewPager = (ImageViewPager) findViewById(R.id.home_ad);
		
		int[] bitmapsize = ImageUtil.getBitmapWidthHeight(TravelSpotInfoActivity.this,R.drawable.default_bg_info);
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// Height keeps the default drawable's aspect ratio at full screen width: a 720x360
		// drawable on a 1080-pixel screen gives 360*1080/720 = 540. Multiplying first avoids
		// losing precision in integer division.
		int viewPagerHeight = bitmapsize[1]* screenWidth/bitmapsize[0];
		
		adViewPager.initViewPager(imgIdArrayDefault,screenWidth,viewPagerHeight);
		
		
		//取得景点图片
		SpotpictrueList = Util.StringToList(currSceneItemData.image);		
		adData = new ImagePagerData();
		// Each image name from the list becomes one pager item carrying only that name.
		for(int i=0;i < SpotpictrueList.size(); i++)
		{
			ImagePagerData.ImagePagerItemData iagePagerItem = new ImagePagerData.ImagePagerItemData();
			iagePagerItem.imageName = SpotpictrueList.get(i);
			adItems.add(iagePagerItem);
		}
		
		adData.adItems = adItems;
		// With no images the pager keeps the default drawable.
		if(adData.adItems.size() > 0)
			adViewPager.reloadAdViewPager(adData);
		

	}
	

	@Override
	public void onClick(View v) {
		// Clicked views are matched by identity against the fields set in init.
		if(v == btn_back)
		{
			finish();
		}
		else if (mShowMore == v) {
            // SPREAD_STATE collapses back to four lines and shows the spread icon. SHRINK_UP_STATE
            // lifts the cap with Integer.MAX_VALUE lines and shows the shrink-up icon. A click in
            // any other state does nothing.
            if (mState == SPREAD_STATE) {
                spread_text.setText("展开");
                mContentText.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                // requestLayout makes the view measure again under the new line cap.
                mContentText.requestLayout();
                mImageShrinkUp.setVisibility(View.GONE);
                mImageSpread.setVisibility(View.VISIBLE);
                mState = SHRINK_UP_STATE;
            } else if (mState == SHRINK_UP_STATE) {
            	spread_text.setText("收起");
            	mContentText.setMaxLines(Integer.MAX_VALUE);
            	mContentText.requestLayout();
            	mImageShrinkUp.setVisibility(View.VISIBLE);
            	mImageSpread.setVisibility(View.GONE);
                mState = SPREAD_STATE;
            }
        }
	}

}
