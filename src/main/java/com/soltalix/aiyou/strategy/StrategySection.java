/*
 * Shows a paged, searchable list of scenic spots for one city, loaded from the server around a
 * stored position. On view creation it reads coordinates and city from the "spotAddressInfo"
 * preferences and loads at once. When they are absent it starts LocationAmap and waits for
 * callback, which saves the coordinates and calls GetLocation; GetLocation resolves the city and
 * then calls getSpotList. Pull-to-refresh, load-more, search edits and the filter screen's result
 * all reload through getSpotList. These paths share the fields cityId, order, name and
 * currentPageNo.
 */
package com.soltalix.aiyou.strategy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.CityItemData;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.SceneItemClickListener;
import com.soltalix.aiyou.demain.SceneItemData;
import com.soltalix.aiyou.demain.ScenerySpotItemAdapter;
import com.soltalix.aiyou.map.GeoData;
import com.soltalix.aiyou.map.LocationAmap;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 导游
 */
@SuppressLint("InflateParams")
public class StrategySection extends Fragment implements OnClickListener,
		XListView.IXListViewListener,
		LocationAmap.CallbackLocation, SceneItemClickListener {

	View contentView;
	Context mContext;
	LinearLayout screen_btn, introLayout;
	private XListView ScenerySpotListView;
	private View mHeaderView;
	private LinearLayout address;
	private EditText message_search_edt;
	ScenerySpotItemAdapter scenerySpotAdapter;
	private LayoutInflater mInflater;
	private Handler mHandler;
	/**
	 * Sent as pageSize and also used to tell the last page: a total that is not a multiple of it
	 * means the server ran out of items.
	 */
	private static int PAGE_SIZE = 20;
	private LocationAmap location;
	SharedPreferences sharedPreferences;
	String LatPointString;
	String LonPointString;
	View ScenerySpotEmptyView;
	CustomProgressDialog dialog = null;
	public String typeId = "0";
	Double LatPoint = null;
	Double LonPoint = null;
	private TextView edt_address;
	boolean CheckOk = false;
	/** 导游列表 **/
	ArrayList<SceneItemData> scenerySpotsList = new ArrayList<SceneItemData>();
	/**
	 * Reset loads set it back to 1, onLoadMore raises it before fetching, and getSpotList lowers
	 * it again when an appended page fails.
	 */
	public int currentPageNo = 1;// 当前页码 默认从1开始

	private String sex = "2"; // 性别
	private String cityName = "";
	private String cityId = "";
	/**
	 * Sent as the "orders" parameter; the filter screen can replace it, as it can cityId and
	 * cityName.
	 */
	private String order = "0";
	/**
	 * Holds the search box text, which is sent URI-encoded as the "name" parameter.
	 */
	private String name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("AAAAAAAAAA____onCreate");
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		contentView = inflater.inflate(R.layout.strategy_layout, null);
		// Keeps the keyboard hidden when the screen opens, even though the search field is
		// present.
		getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		message_search_edt = (EditText) contentView.findViewById(R.id.message_search_edt);
		message_search_edt.setHint("请输入景点名");
		// Every edit of the search text reloads the list from page 1 (see TextMyWatcher).
		message_search_edt.addTextChangedListener(new TextMyWatcher());
		
		screen_btn = (LinearLayout) contentView.findViewById(R.id.screen_btn);
		screen_btn.setOnClickListener(this);
		edt_address = (TextView) contentView.findViewById(R.id.edt_address);
		// 景点列表
		getSpotListView();
		// 定位
		LocationToGet();
		return contentView;
	}

	@SuppressLint("InflateParams")
	private void getSpotListView() {

		ScenerySpotListView = (XListView) contentView
				.findViewById(R.id.scenery_spot_list);
		ScenerySpotEmptyView = contentView
				.findViewById(R.id.scenery_spot_emptyid);
		ScenerySpotEmptyView.setVisibility(View.GONE);

		// Load-more stays off until a loaded page shows that more items may follow.
		ScenerySpotListView.setPullLoadEnable(false);
		scenerySpotAdapter = new ScenerySpotItemAdapter(mContext);// 新建景点列表适配器
		ScenerySpotListView.setAdapter(scenerySpotAdapter);// 设置景点列表适配器
		ScenerySpotListView.setXListViewListener(this);
		// onRefresh and onLoadMore post their delayed work to this handler, so it must exist
		// before the list can call them.
		mHandler = new Handler();
	}

	private void LocationToGet() {
		// 初始化定位数据
		sharedPreferences = mContext.getSharedPreferences(
				"spotAddressInfo", Activity.MODE_PRIVATE);

		// These values were cached by an earlier callback and GetLocation run.
		LatPointString = sharedPreferences.getString("LatPoint", "");
		LonPointString = sharedPreferences.getString("LonPoint", "");
		cityName = sharedPreferences.getString("city", "");
		cityId = sharedPreferences.getString("cityId", "");
		edt_address.setText(cityName);
		// With no cached latitude or city id, the list waits for a position fix, and callback
		// continues the chain; otherwise the first page loads from the cached values.
		if (LatPointString == "" || LatPointString == null || cityId == "") {
			LocationAmap.getInstance(getActivity()).activate();
			location = LocationAmap.getInstance(mContext);// 得到一个地图位置类对象
			location.setCallbackLocation(this);
		} else {
			getSpotList(true, true, cityId, LonPointString, LatPointString,
					order, name);
		}
	}

	/**
	 * 坐标定位
	 */
	private void GetLocation(String lng, String lat) {
		// Longitude and latitude go into the query as given; the server replies with matching
		// cities in "data".
		String url = API.SERVER_ROOT + "fxLocation.do?method=queryList"
				+ "&lng=" + lng + "&lat=" + lat;
		Log.i("url", url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			public void run() {
				// Status 0 is treated as a received reply; any other status does nothing, so
				// neither the city nor the list updates.
				if (getStatus() == 0) {
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null) {
							message = "";
						}
						JSONArray data = root.optJSONArray("data");

						if (isSuccess) {
							// data[0]
							if (data != null && data.length() > 0) {
								// The first city in the reply is taken as the current one: its
								// name for display and its areaId as the city id.
								cityName = CityItemData.optCityItemDataFrom(
										data.getJSONObject(0)).name;
								cityId = CityItemData.optCityItemDataFrom(
										data.getJSONObject(0)).areaId;
								edt_address.setText(cityName);

								// Saving the city lets the next onCreateView skip geolocation and
								// load straight away.
								sharedPreferences = mContext
										.getSharedPreferences("spotAddressInfo",
												Activity.MODE_PRIVATE);
								Editor editor = sharedPreferences.edit();
								editor.putString("city", cityName);
								editor.putString("cityId", cityId);
								editor.commit();
								// Loads page 1 for the resolved city using the same coordinates.
								getSpotList(true, true, cityId, lng, lat,
										order, name);
							}
						} else {
							Toast.makeText(getActivity(), message, 3000).show();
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

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
		// Location updates are stopped whenever the fragment leaves the screen, is saved or is
		// destroyed.
		LocationAmap.getInstance(getActivity()).deactivate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		LocationAmap.getInstance(getActivity()).deactivate();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GeoData.getInstance(getActivity()).isRelocation = false;
		LocationAmap.getInstance(getActivity()).deactivate();
	}

	/**
	 * 获取目的地景点列表
	 */
	public void getSpotList(final boolean isReset, final boolean refresh, String cityId,
			String lng, String lat, String order, String name) {
		// Example with no search name: cityId 5, lng 116.3, lat 39.9 and order "0" give
		// fxLocation.do?method=querySpot&cityId=5&lng=116.3&lat=39.9&pageNo=1&orders=0&pageSize=20.
		String url = API.SERVER_ROOT + "fxLocation.do?method=querySpot"
				+ "&cityId=" + cityId + "&lng=" + lng + "&lat=" + lat;
		if (isReset) {
			currentPageNo = 1;
		}
		if (currentPageNo > 0) {
			url += "&pageNo=" + currentPageNo;
		}
		if (name != "" && name != null) {
			// Only the name is encoded, because it is free text and may contain Chinese
			// characters; the other values are appended unchanged.
			url += "&name=" + Uri.encode(name);
		}
		if (order != "" && order != null) {
			url += "&orders=" + order;
		}
		url += "&pageSize=" + PAGE_SIZE;

		// One progress dialog is created on first use and reused after that; only refresh loads
		// show it, so load-more runs without it.
		if (refresh) {
			if (dialog == null) {
				dialog = new CustomProgressDialog(getActivity(), "正在加载中",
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
			public void run() {
				// Records whether the server reported success, so a failed page append can undo
				// its page increment below.
				boolean loaded = false;
				if (getStatus() == 0) {
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null) {
							message = "";
						}
						JSONArray arraydata = root.optJSONArray("data");

						if (isSuccess) {
							loaded = true;

							// A reset starts a fresh list object; the adapter is handed that
							// object further down.
							if (isReset) {
								scenerySpotsList = new ArrayList<SceneItemData>();
							}

							if (null != arraydata) {
								// The size before appending lets the code count how many items
								// this page added.
								int lastsize = scenerySpotsList.size();
								if (arraydata.length() > 0) {
									for (int i = 0; i < arraydata.length(); i++) {
										scenerySpotsList
												.add(SceneItemData.optSceneItemDataFrom(arraydata
														.getJSONObject(i)));
									}
								}
								int size = scenerySpotsList.size();

								// A short page marks the end. Example: 20 items plus 7 new ones
								// gives 27, and 27 % 20 = 7, so load-more turns off. At 40 after
								// 20, load-more stays on; if the total stayed at 40, nothing new
								// arrived and it also turns off. An empty result (0) turns it off
								// through the second branch.
								if (size % PAGE_SIZE != 0
										&& size % PAGE_SIZE < PAGE_SIZE) {
									Toast.makeText(getActivity(), R.string.update_all, 3000).show();
									ScenerySpotListView.setPullLoadEnable(false);
								} else {
									if (size - lastsize == 0) {
										Toast.makeText(getActivity(), R.string.update_all, 3000).show();
										ScenerySpotListView.setPullLoadEnable(false);
									} else {
										ScenerySpotListView.setPullLoadEnable(true);
									}
								}

								if (scenerySpotsList.size() != 0) {
									ScenerySpotEmptyView.setVisibility(View.GONE);
									// The adapter gets this fragment as its click listener and
									// shares this list object, so notifyDataSetChanged shows the
									// appended items.
									for (int p = 0; p < scenerySpotsList.size(); p++) {
										scenerySpotAdapter
												.setItemClickListener(StrategySection.this);
										scenerySpotAdapter.scenerySpotsList = scenerySpotsList;
									}
									scenerySpotAdapter.notifyDataSetChanged();
								} else {
									// An empty result resets the adapter on the list and switches
									// the list to its empty view.
									scenerySpotAdapter.scenerySpotsList = scenerySpotsList;
									ScenerySpotListView.setAdapter(scenerySpotAdapter);
									ScenerySpotEmptyView.setVisibility(View.VISIBLE);
									ScenerySpotListView.setEmptyView(ScenerySpotEmptyView);
								}

								dialog.dismiss();
							} else {
								dialog.dismiss();
								Toast.makeText(getActivity(), "未获取到导游数据", 3000)
										.show();
							}

						} else {
							dialog.dismiss();
							Toast.makeText(getActivity(),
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
				// Example: onLoadMore moved the page from 2 to 3; if page 3 fails, this returns it
				// to 2 so the next load-more asks for page 3 again.
				if (!loaded && !isReset) {
					currentPageNo -= 1;// 加载失败，退回当前页
				}
				// A reply that no branch above handled (a failed request or an unreadable reply)
				// still ends the loading and says so.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					Toast.makeText(getActivity(), "获取景点数据失败", 3000).show();
				}
			}
		});
	}

	// 隐藏或显示介绍布局
	public void hideIntroLayout(boolean isHide) {
		if (isHide) {
			introLayout.setVisibility(View.GONE);
		} else {
			introLayout.setVisibility(View.VISIBLE);
		}
	}

	public WindowManager getSystemService(String windowService) {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Opens the filter screen with the current city and order, using request code 115.
		if (v == screen_btn) {
			Intent in = new Intent(getActivity(), StrategyScreenActivtiy.class);
			Bundle bundle = new Bundle();
			bundle.putString("cityName", cityName);
			bundle.putString("cityId", cityId);
			bundle.putString("order", order);
			in.putExtras(bundle);
			startActivityForResult(in, 115);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The filter screen's reply is recognised by result code 115. Its city and order replace
		// the current ones, and page 1 reloads with the stored coordinates.
		if (resultCode == 115 && data != null) {
			Bundle bundle = data.getExtras();
			cityId = bundle.getString("cityId");
			cityName = bundle.getString("cityName");
			order = bundle.getString("order");
			edt_address.setText(cityName);
			getSpotList(true, true, cityId, LonPointString, LatPointString,
					order, name);
		}
	}

	/**
	 * 点击景点的回调函数
	 */
	@Override
	public void OnItemClick(SceneItemData item) {
		// The detail screen receives the tapped item and the current city id.
		Intent intent = new Intent(getActivity(),
				ScenerySpotInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("scene", item);
		bundle.putString("cityId", cityId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The reload starts after 2000 ms. onLoad then stops the pull indicator as soon as the
		// request is sent, not when its reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSpotList(true, true, cityId, LonPointString, LatPointString,
						order, name);
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		// Ends both the refresh and load-more indicators and sets the refresh time label to "just
		// now".
		ScenerySpotListView.stopRefresh();
		ScenerySpotListView.stopLoadMore();
		ScenerySpotListView.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page advances before the request and is rolled back in getSpotList if the
				// page fails; refresh is false, so no progress dialog shows.
				currentPageNo++;
				getSpotList(false, false, cityId, LonPointString,
						LatPointString, order, name);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void callback(double geoLat, double geoLng, String address,
			String city, String district, String adCode) {

		// A usable fix needs a city name and non-zero coordinates. They are saved as strings, then
		// GetLocation is called with longitude first to resolve the city.
		if (city != "" && city != null && geoLng != 0 && geoLat != 0) {
			LatPoint = geoLat;
			LonPoint = geoLng;
			// 初始化定位数据
			sharedPreferences = mContext.getSharedPreferences(
					"spotAddressInfo", Activity.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();

			LatPointString = Double.toString(LatPoint);
			LonPointString = Double.toString(LonPoint);
			editor.putString("LatPoint", LatPointString);
			editor.putString("LonPoint", LonPointString);
			editor.commit();
			GetLocation(LonPointString, LatPointString);
		} else {
			// Without a usable fix, location is activated again and this fragment re-registers to
			// wait for the next one.
			LocationAmap.getInstance(getActivity()).activate();
			location = LocationAmap.getInstance(mContext);// 得到一个地图位置类对象
			location.setCallbackLocation(this);
		}
	}
	
	class TextMyWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the whole current text and reloads page 1 with it, so each typed character
			// sends its own request.
			name = message_search_edt.getText().toString();
			getSpotList(true, true, cityId, LonPointString,
					LatPointString, order, name);
		}
		
	}
}
