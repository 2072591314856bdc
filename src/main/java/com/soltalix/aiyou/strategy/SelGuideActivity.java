/*
 * Shows a paged list of guides for the scene passed in the intent under "scene", fetched from the
 * server using that scene's coordinates and area id. onCreate wires the title bar, then
 * getGuideListView builds the list and adapter and asks for page 1. Pull-to-refresh restarts at
 * page 1 and load-more moves to the next page, both after a 2 second delay. The shared GuidesList
 * and currentPageNo are updated inside the request callback, which hands the list to the adapter
 * and turns load-more on or off. Tapping a guide opens GuideInfoActivity with that item under
 * "guide".
 */
package com.soltalix.aiyou.strategy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.GuideItemAdapter;
import com.soltalix.aiyou.demain.SceneItemData;
import com.soltalix.aiyou.demain.TourItemData;
import com.soltalix.aiyou.demain.ToursItemClickListener;
import com.soltalix.aiyou.map.LocationAmap;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.tourguide.GuideInfoActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SelGuideActivity extends Activity implements XListView.IXListViewListener,
		ToursItemClickListener, View.OnClickListener {
	/**
	 * Used both as the pageSize query parameter and to judge whether the last reply filled a whole
	 * page.
	 */
	private static int PAGE_SIZE = 20;
	private LinearLayout address;
	CustomProgressDialog dialog = null;
	private Handler mHandler;
	private LocationAmap location;
	private TextView edt_address;
	GuideItemAdapter GuidesAdapter;
	private XListView GuidesListView;
	private ImageButton back_btn;
	private TextView left_title_name;
	private EditText message_search_edt;
	LinearLayout screen_btn;
	SharedPreferences sharedPreferences;
	private LayoutInflater mInflater;
	private View mHeaderView;

	public String typeId = "0";
	String LatPointString;
	String LonPointString;
	Double LatPoint = null;
	Double LonPoint = null;

	View guidesEmptyView;
	LinearLayout introLayout;
	SceneItemData currSceneItemData;

	boolean CheckOk = false;
	ArrayList<TourItemData> GuidesList = new ArrayList<TourItemData>();

	/**
	 * Page numbers start at 1. onLoadMore raises this before it sends the request, a reset sets it
	 * back to 1, and a failed non-reset load lowers it again.
	 */
	public int currentPageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sel_guide_layout);
		ExitApplication.getInstance().addActivity(this);
		currSceneItemData = (SceneItemData) getIntent().getSerializableExtra(
				"scene");
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.guide));

		getGuideListView();
	}

	private void getGuideListView() {
		GuidesListView = (XListView) findViewById(R.id.guides_list);

		guidesEmptyView = findViewById(R.id.guides_message_emptyid);
		guidesEmptyView.setVisibility(View.GONE);
		// Load-more stays off until a reply shows that a full page came back.
		GuidesListView.setPullLoadEnable(false);

		GuidesAdapter = new GuideItemAdapter(this);
		GuidesListView.setAdapter(GuidesAdapter);
		// 每次加载20条数据
		GuidesListView.setXListViewListener(this);
		// currSceneItemData must be non-null here because its fields are read directly, so the
		// "scene" extra is required.
		getGuideList(true, true, currSceneItemData.lat, currSceneItemData.lng,
				currSceneItemData.id);

		// Used only by onRefresh and onLoadMore to delay their requests.
		mHandler = new Handler();
	}

	/**
	 * isReset restarts at page 1 and replaces the list, and refresh shows the blocking progress
	 * dialog. For example, lat "30.1", lng "120.2", id "5" on page 1 gives
	 * ...method=query&lng=120.2&lat=30.1&areaId=5&pageNo=1&pageSize=20.
	 */
	public void getGuideList(final boolean isReset, final boolean refresh,
			String lat, String lng, String id) {
		String url = API.SERVER_ROOT + "fxPersonDemandInfo.do?method=query"
				+ "&lng=" + lng + "&lat=" + lat;
		if (isReset) {
			currentPageNo = 1;
		}
		if (id != null && !id.equals("")) {
			url += "&areaId=" + id;
		}
		if (currentPageNo > 0){
			url += "&pageNo=" + currentPageNo;
		}
		url += "&pageSize=" + PAGE_SIZE;

		if (refresh) {
			// The dialog is built once and shown again on later refreshes. Load-more passes
			// refresh=false and never creates it.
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
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				boolean loaded = false;
				// Only status 0 is handled here. Any other status leaves the list as it is, and
				// the dialog is closed at the end.
				if (getStatus() == 0) {
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						// optBoolean yields false when "success" is missing, so such a reply
						// counts as a failure.
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null) {
							message = "";
						}
						JSONArray arraydata = root.optJSONArray("data");
						if (isSuccess) {
							loaded = true;
							if (isReset) {
								// A reset swaps in a fresh list instead of clearing the old one.
								// The adapter is pointed at the new list further down.
								GuidesList = new ArrayList<TourItemData>();
							}
							if (arraydata != null) {
								int lastsize = GuidesList.size();
								if (arraydata.length() > 0) {
									for (int i = 0; i < arraydata.length(); i++) {
										GuidesList
												.add(TourItemData
														.optTourItemDataFrom(arraydata
																.getJSONObject(i)));
									}
								}
								// A remainder means the last page came back short. For example, 45
								// items gives 45 % 20 = 5, so everything is loaded and load-more
								// is turned off. With 40 items the remainder is 0, and the choice
								// rests on whether this reply added anything.
								int size = GuidesList.size();
								if(size % PAGE_SIZE != 0 && size % PAGE_SIZE < PAGE_SIZE){
									Toast.makeText(
											SelGuideActivity.this,
											R.string.update_all,
											3000).show();
									GuidesListView.setPullLoadEnable(false);
								} else {
									if(size - lastsize == 0){
										Toast.makeText(
												SelGuideActivity.this,
												R.string.update_all,
												3000).show();
										GuidesListView.setPullLoadEnable(false);
									} else{
										GuidesListView.setPullLoadEnable(true);
									}
								}
								if (GuidesList.size() != 0) { 
									 guidesEmptyView.setVisibility(View.GONE);
									 // The adapter gets this activity as its click listener and
									 // the same list object this activity appends to.
									 for (int p = 0; p < GuidesList.size(); p++) {
									 GuidesAdapter
									 .setItemClickListener(SelGuideActivity.this);
									 GuidesAdapter.GuidesList =
									 GuidesList;
											} 
									GuidesAdapter.notifyDataSetChanged();
									 } else { GuidesAdapter.GuidesList =
									 GuidesList;
									 // For an empty result the adapter is set again and the empty
									 // view replaces the list.
									 GuidesListView.setAdapter(GuidesAdapter);
									 guidesEmptyView.setVisibility(View.VISIBLE); 
									 GuidesListView.setEmptyView( guidesEmptyView);
									 }
									dialog.dismiss();
							} else {
								dialog.dismiss();
								Toast.makeText(SelGuideActivity.this,
										"未获取到导游数据", 3000).show();
							}
						} else {
							dialog.dismiss();
							Toast.makeText(SelGuideActivity.this,
									"获取导游数据失败" + message, 3000).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Puts back the page that onLoadMore added. For example, if page 3 fails the
				// number returns to 2, so the next load-more asks for page 3 again.
				if (!loaded && !isReset) {
					currentPageNo -= 1;// 加载失败，退回当前页
				}
				// A reply that no branch above handled (a failed request or an unreadable reply)
				// still ends the loading and says so.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					Toast.makeText(SelGuideActivity.this, "获取导游数据失败", 3000).show();
				}
			}
		});
	}

	/**
	 * The whole TourItemData goes to the detail screen as a Serializable extra.
	 */
	@Override
	public void OnItemClick(TourItemData item) {
		Intent intent = new Intent(SelGuideActivity.this,
				GuideInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("guide", item);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// onLoad runs right after the request is sent, so the pull header stops before the reply
		// arrives. The progress dialog covers the wait instead.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getGuideList(true, true, currSceneItemData.lat,
						currSceneItemData.lng, currSceneItemData.id);
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		GuidesListView.stopRefresh();
		GuidesListView.stopLoadMore();
		GuidesListView.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// The page number is raised first so that getGuideList asks for the next page. No dialog
		// is shown for this request.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPageNo++;
				getGuideList(false, false, currSceneItemData.lat,
						currSceneItemData.lng, currSceneItemData.id);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		}
	}

}
