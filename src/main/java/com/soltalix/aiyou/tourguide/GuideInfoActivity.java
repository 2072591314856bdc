/*
 * Shows one guide's profile from the launching intent and lets the viewer open the guide's spots,
 * book the guide, or add the guide to a collection. onCreate looks up the views, fills them from
 * the TourItemData extra, marks the collect button from the saved list of collected user ids, then
 * sets up the photo banner and asks the server for the guide's photos. The collected-id list is
 * used in three places: the startup check, the click handler, and the collect request. On success
 * the collect request appends to that list and saves it again through SaveListToStringToShare.
 */
package com.soltalix.aiyou.tourguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.ImagePagerData;
import com.soltalix.aiyou.demain.TourItemData;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.ImageUtil;
import com.soltalix.aiyou.util.SaveListToStringToShare;
import com.soltalix.aiyou.util.ScreenUtils;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideInfoActivity extends Activity implements View.OnClickListener{
	private LinearLayout btn_back, in_to_post, travel_spot,collect,car_lay,car_price_lay,bottom_guide;
	private ViewPager pager;
	private ArrayList<View> listViews = null;
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();
	private TextView  user_certificate,user_age,city,instructions,language,level_of_guide,
	car_type,car_price,car_license,guide_price,guide_name1,guide_name2,guide_category,car_intro,collect_text,
	all_pic_num,pic_no;
	private ImageView sex,authentication_pic;
	
	private XListView EvaluateListView;
	/**
	 * User ids of guides already collected, held as strings. It starts empty and is replaced by
	 * the saved list in whethercollect when one exists.
	 */
	List<String> collectUserIdList = new ArrayList<String>();
	
	ImageViewPager adViewPager;
	ImagePagerData adData;
	/**
	 * Resource ids of the placeholder images the banner shows before, or instead of, server
	 * photos.
	 */
	private int[] imgIdArrayDefault;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.guide_info_layout);
		// init must run first because every later step writes into the views it looks up.
		// initbindView must run before whethercollect and initpictrue, because both of them read
		// currTourItemData.
		init();
		initbindView();
		whethercollect();
		initpictrue();
	}
	private void whethercollect(){
		// The saved list replaces the empty default only when one is stored. A guide collected on
		// an earlier visit therefore keeps the button disabled.
		if(SaveListToStringToShare.getListToSP(this)!=null){
			collectUserIdList = SaveListToStringToShare.getListToSP(this);
		}
		// Ids are compared as strings built from userId plus an empty string, the same form
		// GoToCollect adds.
		if(collectUserIdList.contains(currTourItemData.userId+"")){
			collect_text.setText("已收藏");
			collect.setEnabled(false);
		}else{
			collect_text.setText("收藏");
		}
	}
	
	private void init() {
		guide_name1 = (TextView) findViewById(R.id.guide_name1);
		guide_name2= (TextView) findViewById(R.id.guide_name2);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		travel_spot = (LinearLayout) findViewById(R.id.travel_spot);
		travel_spot.setOnClickListener(this);
		collect=(LinearLayout) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		collect_text=(TextView) findViewById(R.id.collect_text);
		in_to_post = (LinearLayout) findViewById(R.id.in_to_post);
		in_to_post.setOnClickListener(this);
		
		car_lay=(LinearLayout) findViewById(R.id.car_lay);
		car_price_lay=(LinearLayout) findViewById(R.id.car_price_lay);
		user_certificate = (TextView) findViewById(R.id.user_certificate);
		user_age = (TextView) findViewById(R.id.age);
		sex =(ImageView) findViewById(R.id.sex);
		authentication_pic = (ImageView)findViewById(R.id.authentication_pic);
		city = (TextView) findViewById(R.id.city);
		level_of_guide = (TextView) findViewById(R.id.level_of_guide);
		guide_price = (TextView) findViewById(R.id.guide_price);
		
		language = (TextView) findViewById(R.id.language);
		guide_category = (TextView) findViewById(R.id.guide_category);
		car_type = (TextView) findViewById(R.id.car_type);
		car_price= (TextView) findViewById(R.id.car_price);
		car_license= (TextView) findViewById(R.id.car_license);
		instructions =(TextView) findViewById(R.id.instructions);
		car_intro =(TextView) findViewById(R.id.car_intro);
		car_intro.setText(getResources().getString(R.string.car_intro));
		bottom_guide = (LinearLayout)findViewById(R.id.bottom_guide);
		EvaluateListView = (XListView)findViewById(R.id.evaluate_list);
	}
	TourItemData currTourItemData;
	private void initbindView() {
		// The guide comes in as a serializable extra under "guide". When it is absent, no view is
		// filled and the layout defaults stay.
		currTourItemData =(TourItemData) getIntent().getSerializableExtra("guide");
		if(currTourItemData != null){
			guide_name1.setText("返回");
			guide_name2.setText(currTourItemData.userName);
			// Status "0" and "1" only change the certificate text, since both set the same icon.
			// Any other value leaves both the text and the icon as laid out.
			if(currTourItemData.status.equals("0")){
				user_certificate.setText(R.string.certificate_false);
				authentication_pic.setImageResource(R.drawable.authentication_white);
			}else if(currTourItemData.status.equals("1")){
				user_certificate.setText(R.string.certificate_true);
				authentication_pic.setImageResource(R.drawable.authentication_white);
			}
			
			user_age.setText(currTourItemData.age+"岁");
			// "0" selects the boy icon. Any other value, including an empty one, selects the girl
			// icon.
			if(currTourItemData.sex.equals("0")){
				sex.setImageResource(R.drawable.boy);
			}else{
				sex.setImageResource(R.drawable.girl);
			}
			city.setText(currTourItemData.cityName);
			language.setText(currTourItemData.careerNames);
			level_of_guide.setText(currTourItemData.tourType);
			guide_price.setText(currTourItemData.price+"元/每天");
			if(currTourItemData.type.equals("0")){
				guide_category.setText("当地人");
			}else if(currTourItemData.type.equals("1")){
				guide_category.setText("导游");
			}
			// The car rows are filled only when isHaveCarService is exactly 1. Any other value
			// removes both rows from the layout with GONE.
			if(currTourItemData.isHaveCarService==1){
				car_type.setText(currTourItemData.carServiceName);
				car_price.setText(currTourItemData.carServicePrice+"元/每天");
				car_license.setText(currTourItemData.carNum);
			}else{
				car_lay.setVisibility(View.GONE);
				car_price_lay.setVisibility(View.GONE);
			}
			
			instructions.setText(currTourItemData.note);
			
			Long userId = UserData.sharedUserData(this).getUserId();
			// When the logged-in user is viewing their own profile, the bottom bar is hidden.
			if(userId ==currTourItemData.userId){
				bottom_guide.setVisibility(View.GONE);
			}
		}
	}
	private void initpictrue(){
		imgIdArrayDefault = new int[]{R.drawable.default_bg_info};
		adViewPager =(ImageViewPager) findViewById(R.id.home_ad);
		
		// The banner height keeps the placeholder's aspect ratio at full screen width. For
		// example, a 720×360 image on a 1080-wide screen gives 1080*360/720 = 540. The integer
		// division truncates any fraction.
		int[] bitmapsize=ImageUtil.getBitmapWidthHeight(this, R.drawable.default_bg_info);
		int width=ScreenUtils.getScreenWidth(this);
		int height=width * bitmapsize[1] / bitmapsize[0];
		adViewPager.initViewPager(imgIdArrayDefault, width, height);
		
		// Starts empty and is filled only by a successful photo response in getSlideAD.
		adData = new ImagePagerData();
		getSlideAD();
	}
	public void getSlideAD() {
		// Asks for type 0 images belonging to this guide's userId.
		String url = API.SERVER_ROOT+"fxDemandPersonImage.do?method=query"
				+ "&userId=" +currTourItemData.userId+ "&type=" +0;
		HttpHelper.getShopDataAsyncFull(url, new HttpTask() {

			@Override
			public void run() {

				// Status 0 means a response arrived. Any other status is ignored, and the
				// placeholder banner stays.
				if (this.getStatus() == 0) {

					try {
						String ret = new String(this.getData(), "UTF-8");

						JSONObject object = new JSONObject(ret);

						final Boolean isSuccess = object.optBoolean("success");

						object.optString("message");

						JSONArray dataList = object.optJSONArray("data");

						// The banner is rebuilt only when the success flag is true, the data array
						// is non-empty, and parsing it yields at least one item.
						if (isSuccess && dataList != null
								&& dataList.length() > 0) {
							adData.getADList(dataList);
							if (adData.adItems.size() > 0) {
								reloadAdViewPager();
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	

	public void reloadAdViewPager() {
		adViewPager.reloadAdViewPager(adData);
	}
	
	/**
	 * Posts the collect request with the map from getHttpCollectHeaderMap. On success it updates
	 * the list, the button and the saved copy. On any failure it shows a toast and leaves the
	 * button enabled.
	 */
	private void GoToCollect(){
		String url = API.SERVER_ROOT
				+ "fxCareerCollection.do?method=addUserCollections";
		HttpHelper.postUrlDataFull(url, getHttpCollectHeaderMap(), new HttpTask(){
			@Override
			public void run() {
				if (this.getStatus() == 0) {
				 
					 
					// 0 means success and -1 means the server refused the request. -2, -3 and -4
					// mean the reply could not be decoded, could not be parsed as JSON, or failed
					// in some other way.
					int tmpStatus;
					try {
						String ret = new String(this.getData(), "UTF-8");

						JSONObject object = new JSONObject(ret);

						boolean isSuccess = object.optBoolean("success");

						String message = object.optString("message");
						
						if (message == null){
							message = "";
						}
						
						if (isSuccess) {
							tmpStatus = 0;
							// The key stored is the guide's userId as a string, which
							// whethercollect and onClick check. The request itself sends the
							// record id as personId.
							collectUserIdList.add(currTourItemData.userId+"");
							Toast.makeText(GuideInfoActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
							
							collect.setEnabled(false);
							collect_text.setText("已收藏");
							// The list is saved only after a successful reply, so a failed request
							// leaves no trace on the next visit.
							SaveListToStringToShare.SaveListToSP(GuideInfoActivity.this, collectUserIdList);
						} else {
							tmpStatus = -1;
							Toast.makeText(GuideInfoActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						tmpStatus = -2;
					} catch (JSONException e) {
						e.printStackTrace();
						tmpStatus = -3;
					} catch (Exception e) {
						tmpStatus = -4;
					}
					
					// Only local failures (-2 to -4) reach this toast, which appends tmpStatus to
					// a fixed text. A -1 has already shown the server's message.
					if (tmpStatus < -1) {
							Toast.makeText(GuideInfoActivity.this, "2131427382\n2131427384" + tmpStatus, 3000).show();
					}
					
				} else {
					Toast.makeText(GuideInfoActivity.this, R.string.error_network, 3000).show();
				}
			}});
	}
	private Map<String, String> getHttpCollectHeaderMap() {
		Map<String, String> params = new HashMap<String, String>();
		Long userId = UserData.sharedUserData(this).getUserId();
		params.put("userId", "" + userId);
		// The logged-in user's id and the guide record's id are both sent as decimal strings.
		params.put("personId", currTourItemData.id + "");
		return params;
	}
	
	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		} else if(v==travel_spot){
			Intent intent = new Intent(this, TravelSpotListActivity.class);
			Bundle bundle = new Bundle();
			// The spot names and ids are handed on as the raw strings held by the guide record.
			bundle.putString("spot_list", currTourItemData.areaNames);
			bundle.putString("spot_storeIdlist", currTourItemData.areaId);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v == in_to_post){
			if(Util.checkLogin(GuideInfoActivity.this)) {
				// Booking opens only for status "1". Status "0" shows a notice, and any other
				// status does nothing.
				if(currTourItemData.status.equals("1")){
					Intent intent = new Intent(this, DueToHimActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("currGuideItem", currTourItemData);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(currTourItemData.status.equals("0")){
					Toast.makeText(this, "此导游暂未认证,暂时无法预订", Toast.LENGTH_SHORT).show();
				}
			}else 
				Util.FastLogin(GuideInfoActivity.this);
		}else if(v==collect){
			if (Util.checkLogin(GuideInfoActivity.this)){
				// The request is sent only if this guide's userId is not yet in the list, so a
				// repeat tap cannot add a duplicate.
				if(!collectUserIdList.contains(currTourItemData.userId+"")){
				GoToCollect();
			}
			}else{
				Util.FastLogin(GuideInfoActivity.this);
			}
		}
	}
	
}
