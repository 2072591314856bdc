/*
 * Shows one scenic spot's details and a paged list of nearby spots fetched from the server. The
 * spot arrives in the launching Intent as a serialized SceneItemData under "scene", with a
 * "cityId" string. onCreate binds the views, fills in the text and builds the image carousel from
 * the spot's image string. It then requests page 1 of nearby spots. Pull-to-refresh and load-more
 * both go back through getSpotList, whose async reply shares currentPageNo and the item list.
 * Tapping a nearby spot opens another instance of this same screen.
 */
package com.soltalix.aiyou.strategy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.soltalix.aiyou.demain.AroundSceneSpotItemAdapter;
import com.soltalix.aiyou.demain.AroundSceneSpotItemClickListener;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.ImagePagerData;
import com.soltalix.aiyou.demain.SceneItemData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.tourguide.ImageViewPager;
import com.soltalix.aiyou.util.ImageUtil;
import com.soltalix.aiyou.util.ScreenUtils;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, the adapter's item taps and the XListView refresh and load-more
 * callbacks.
 */
public class ScenerySpotInfoActivity extends Activity implements
		View.OnClickListener, AroundSceneSpotItemClickListener, XListView.IXListViewListener {

	private TextView mContentText;
	private LinearLayout mShowMore;
	private ImageView mImageSpread;
	private ImageView mImageShrinkUp;
	private TextView spread_text;
	/**
	 * Of these states, only SHRINK_UP_STATE and SPREAD_STATE are ever assigned; onClick toggles
	 * between them.
	 */
	private static final int SHOW_CONTENT_NONE_STATE = 0;
	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;
	/**
	 * Descriptions of this many lines or fewer show no expand toggle; longer ones are clipped to
	 * this many lines.
	 */
	private static final int CONTENT_DESC_MAX_LINE = 2;
	/**
	 * Each instance keeps its own state, including ones opened from OnItemClick.
	 */
	private int mState = SHRINK_UP_STATE;
	private LinearLayout guide_sel;
	
	private TextView scenic_spot_name;
	private TextView tickets;
	private TextView open_time;
	
	/**
	 * Read from the Intent and passed on unchanged to every nearby-spot request and to the screens
	 * opened from the list.
	 */
	private String cityId;
	private ImageButton btn_back;
	private int[] imgIdArrayDefault;
	CustomProgressDialog dialog = null;
	/**
	 * Static, so every instance of this screen shares it; initpictrue overwrites it with the
	 * current spot's images.
	 */
	static List<String> SpotpictrueList = new ArrayList<String>();
	ImageViewPager adViewPager;
	ImagePagerData adData;

	private XListView AroundSceneSpotListView;
	AroundSceneSpotItemAdapter AroundSceneSpotAdapter;
	View sceneSpotEmptyView;

	/**
	 * Holds every page loaded so far. A reset replaces it with a new list, and the adapter is then
	 * pointed at that new list.
	 */
	ArrayList<SceneItemData> AroundSceneSpotItemDataList = new ArrayList<SceneItemData>();
	
	private Handler mHandler;
	/**
	 * 1-based page number sent to the server; load-more raises it before the request and a failed
	 * load-more lowers it again.
	 */
	public int currentPageNo = 1;
	private static int PAGE_SIZE = 20;
	SceneItemData currSceneItemData;
	
	ArrayList<ImagePagerData.ImagePagerItemData> adItems = new ArrayList<ImagePagerData.ImagePagerItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.scenespot_info_layout);
		
		// Order matters: initView must find the views before initbindView fills them. initbindView
		// reads currSceneItemData, which initpictrue and initaround both use.
		initView();
		initbindView();
		initpictrue();
		initaround();
	}

	private void initView() {
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		mContentText = (TextView) findViewById(R.id.text_content);
		spread_text = (TextView) findViewById(R.id.spread_text);
		mShowMore = (LinearLayout) findViewById(R.id.show_more);
		mShowMore.setOnClickListener(this);
		mImageSpread = (ImageView) findViewById(R.id.spread);
		mImageShrinkUp = (ImageView) findViewById(R.id.shrink_up);
		
		scenic_spot_name = (TextView) findViewById(R.id.scenic_spot_name);
		tickets = (TextView) findViewById(R.id.tickets);
		open_time = (TextView) findViewById(R.id.open_time);
		
		guide_sel = (LinearLayout) findViewById(R.id.guide_sel);
		guide_sel.setOnClickListener(this);
		
	}
	
	private void initbindView() {
		
		cityId = getIntent().getStringExtra("cityId");
		// The Intent must carry "scene", because its fields are read straight away.
		currSceneItemData = (SceneItemData) this.getIntent().getSerializableExtra("scene");
		mContentText.setText(currSceneItemData.des);
		
		scenic_spot_name.setText(currSceneItemData.name);
		tickets.setText(currSceneItemData.diliveryMoney);
		open_time.setText(currSceneItemData.businessHoursBegin+"~"+currSceneItemData.businessHoursEnd);

		// Posted so that it runs after layout, when getLineCount reflects the wrapped text rather
		// than 0.
		mContentText.post(new Runnable() {
			@Override
			public void run() {
				// With the maximum of 2, a 2-line text hides the toggle, while a 5-line text is
				// clipped to 2 lines and offers expanding.
				if (mContentText.getLineCount() < CONTENT_DESC_MAX_LINE + 1) {
					mShowMore.setVisibility(View.GONE);
				} else {
					mShowMore.setVisibility(View.VISIBLE);
					spread_text.setText("展开");
					mContentText.setMaxLines(CONTENT_DESC_MAX_LINE);
					mContentText.requestLayout();
					mImageShrinkUp.setVisibility(View.GONE);
					mImageSpread.setVisibility(View.VISIBLE);
					mState = SHRINK_UP_STATE;
				}
			}
		});
	}
	
	private void initaround(){
		
		AroundSceneSpotListView = (XListView) findViewById(R.id.around_scenespot_list);
		AroundSceneSpotListView.setFocusable(false);
		
		sceneSpotEmptyView = findViewById(R.id.around_scenespot_emptyid);
		sceneSpotEmptyView.setVisibility(View.GONE);
		
		// Load-more stays off until a reply shows that a full page came back.
		AroundSceneSpotListView.setPullLoadEnable(false);
		AroundSceneSpotAdapter = new AroundSceneSpotItemAdapter(this);
		AroundSceneSpotListView.setAdapter(AroundSceneSpotAdapter);
		AroundSceneSpotListView.setXListViewListener(this);
		getSpotList(true, true, cityId, currSceneItemData.lng, currSceneItemData.lat);
		
		// Created after the first request is sent, but before any refresh or load-more callback
		// can use it.
		mHandler = new Handler();

	}
	
	private void initpictrue(){
		
		imgIdArrayDefault = new int[] { R.drawable.default_bg_info };

		adViewPager = (ImageViewPager) findViewById(R.id.home_ad);
		
		int[] bitmapsize = ImageUtil.getBitmapWidthHeight(
				this, R.drawable.default_bg_info);
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// Keeps the default image's aspect ratio at full screen width: a 640x320 image on a
		// 1080-wide screen gives a height of 320*1080/640 = 540.
		int viewPagerHeight = bitmapsize[1] * screenWidth
				/ bitmapsize[0];

		adViewPager.initViewPager(imgIdArrayDefault,
				screenWidth, viewPagerHeight);
		
		//图片轮播
		SpotpictrueList = Util.StringToList(currSceneItemData.image);
		// The pager keeps the default image unless the spot lists at least one picture.
		adData = new ImagePagerData();
		if(SpotpictrueList.size()>0){
			for(int i=0;i<SpotpictrueList.size();i++){
				ImagePagerData.ImagePagerItemData iagePagerItem = new ImagePagerData.ImagePagerItemData();
				iagePagerItem.imageName = SpotpictrueList.get(i);
				adItems.add(iagePagerItem);
			}
		}
		adData.adItems = adItems;
		if (adData.adItems.size() > 0)
			adViewPager.reloadAdViewPager(adData);
	}

	@Override
	public void onClick(View v) {
		
		if (v == btn_back) {
			finish();
		} else if(v==guide_sel){
			gotoSelGuideList();
		} else if (v == mShowMore) {
			// Each tap flips between a 2-line clip and unlimited lines, swapping the arrow icons
			// and the label to match.
			if (mState == SPREAD_STATE) {
				spread_text.setText("展开");
				mContentText.setMaxLines(CONTENT_DESC_MAX_LINE);
				mContentText.requestLayout();
				mImageShrinkUp.setVisibility(View.GONE);
				mImageSpread.setVisibility(View.VISIBLE);
				mState = SHRINK_UP_STATE;
			} else if(mState == SHRINK_UP_STATE) {
				spread_text.setText("收起");
				mContentText.setMaxLines(Integer.MAX_VALUE);
				mContentText.requestLayout();
				mImageShrinkUp.setVisibility(View.VISIBLE);
				mImageSpread.setVisibility(View.GONE);
				mState = SPREAD_STATE;
			}
		}
	}
	
	private void gotoSelGuideList(){
		
		Intent intent = new Intent(this, SelGuideActivity.class);
		Bundle bundle = new Bundle();  
		bundle.putSerializable("scene", currSceneItemData);  
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * isReset restarts at page 1 and makes the reply replace the list rather than append to it.
	 * refresh shows the progress dialog, creating it once and reusing it after that. lng and lat
	 * are appended as they are.
	 */
	public void getSpotList(final boolean isReset,boolean refresh, String cityId, String lng, String lat) {
		String url = API.SERVER_ROOT + "fxLocation.do?method=querySpot";
		url += "&cityId=" + cityId;
		url += "&lng=" + lng;
		url += "&lat=" + lat;
		
		if (isReset) 
			currentPageNo = 1;
		if(currentPageNo > 0)
		{
			url += "&pageNo=" + currentPageNo;
		}
		
		url += "&pageSize=" + PAGE_SIZE;
		if (refresh) {
			if (dialog == null) {
				dialog = new CustomProgressDialog(this, "正在加载中",
						R.anim.frame);
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			} else {
				dialog.show();
			}
		}
		Log.i("url:", url);

		// The reply is handled in HttpTask.run. A status of 0 means the request succeeded, and the
		// body is decoded as UTF-8 JSON with "success", "message" and "data".
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				// Stays false unless the server answered success, so that a failed load-more can
				// step the page number back.
				boolean loaded = false;
				if (this.getStatus() == 0) {

					try {
						String resp = new String(this.getData(), "UTF-8");

						JSONObject root = new JSONObject(resp);

						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");

						if (message == null)
							message = "";
						
						JSONArray arraydata = root.optJSONArray("data");

						if (isSuccess) {
							loaded = true;
							if (isReset) {
								AroundSceneSpotItemDataList = new ArrayList<SceneItemData>();
							}
							if (arraydata != null) 
							{
								int lastsize = AroundSceneSpotItemDataList.size();
								if (arraydata.length() > 0) {
									for (int i = 0; i < arraydata.length(); i++) {
										AroundSceneSpotItemDataList.add(SceneItemData
												.optSceneItemDataFrom(arraydata
														.getJSONObject(i)));
									}
								}
								int size = AroundSceneSpotItemDataList.size();
								// A size that is not a multiple of 20 means the last page was
								// short. For example, 45 items gives 45 % 20 = 5, so there is
								// nothing more to load.
								if (size % PAGE_SIZE != 0 && size % PAGE_SIZE < PAGE_SIZE) {
									Toast.makeText(ScenerySpotInfoActivity.this,
										R.string.update_all,
										3000).show();
									AroundSceneSpotListView.setPullLoadEnable(false);
								}else
								{
									// A size that is an exact multiple of 20 still ends paging if
									// this reply added nothing. For example, going from 40 items
									// to 40 turns load-more off, while going from 20 to 40 keeps
									// it on.
									if (size - lastsize == 0) {
										Toast.makeText(
												ScenerySpotInfoActivity.this,
												R.string.update_all,
												3000).show();
										AroundSceneSpotListView.setPullLoadEnable(false);
									}else 
									{
										AroundSceneSpotListView.setPullLoadEnable(true);
									}
								}
								if (AroundSceneSpotItemDataList.size() != 0) {
									sceneSpotEmptyView.setVisibility(View.GONE);
									for (int p = 0; p < AroundSceneSpotItemDataList.size(); p++) {
										AroundSceneSpotAdapter.setItemClickListener(ScenerySpotInfoActivity.this);
										AroundSceneSpotAdapter.AroundSceneSpotItemDataList = AroundSceneSpotItemDataList;
									}
									AroundSceneSpotAdapter.notifyDataSetChanged();
									// Resizes the list to fit its rows, since it sits inside the
									// scrolling details layout.
									Util.setListViewHeight(AroundSceneSpotListView);
								} else {
									// An empty result still gives the adapter the new empty list,
									// so that earlier rows disappear before the empty view is
									// shown.
									AroundSceneSpotAdapter.AroundSceneSpotItemDataList = AroundSceneSpotItemDataList;
									AroundSceneSpotListView.setAdapter(AroundSceneSpotAdapter);
									sceneSpotEmptyView.setVisibility(View.VISIBLE);
									AroundSceneSpotListView.setEmptyView(sceneSpotEmptyView);
								}
								dialog.dismiss();
							} else {
								dialog.dismiss();
								Toast.makeText(ScenerySpotInfoActivity.this, 
										"未获取到附近景点数据", 
										3000).show();
							}
						} else {
							dialog.dismiss();
							Toast.makeText(ScenerySpotInfoActivity.this, 
									"获取附近景点数据失败"+ message,
									3000).show();
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Example: load-more raised the page from 2 to 3; if that request fails, the page
				// goes back to 2, so the next attempt asks for page 3 again.
				if (!loaded && !isReset) {
					currentPageNo -= 1;// 加载失败，退回当前页
				}
				// A reply that no branch above handled (a failed request or an unreadable reply)
				// still ends the loading and says so.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					Toast.makeText(ScenerySpotInfoActivity.this, "获取附近景点数据失败", 3000).show();
				}
			}
		});

	}

	/**
	 * Opens a new copy of this screen for the tapped spot and passes the same cityId on, so its
	 * own nearby list uses the same city.
	 */
	@Override
	public void OnItemClick(SceneItemData item) {
		
		Intent intent = new Intent(this, ScenerySpotInfoActivity.class);
		Bundle bundle = new Bundle();  
		bundle.putSerializable("scene", item);
		bundle.putString("cityId", cityId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Waits one second, then reloads page 1 with the dialog showing. onLoad then ends the pull
	 * header straight away, without waiting for the reply.
	 */
	@Override
	public void onRefresh() {
		
		mHandler.postDelayed(new Runnable() {
			public void run() {
				
				getSpotList(true, true, cityId, currSceneItemData.lng, currSceneItemData.lat);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		
		mHandler.postDelayed(new Runnable() {
			public void run() {
				
				// The page number is raised before the request goes out; the reply lowers it again
				// if the load fails.
				currentPageNo++;
				getSpotList(false, false, cityId, currSceneItemData.lng, currSceneItemData.lat);
				onLoad();
			}
		}, 1000);
	}
	
	/**
	 * Stops both the refresh and load-more indicators and sets the shown refresh-time label.
	 */
	private void onLoad() {
		
		AroundSceneSpotListView.stopRefresh();
		AroundSceneSpotListView.stopLoadMore();
		AroundSceneSpotListView.setRefreshTime("刚刚");
	}

}
