/*
 * Shows a paged, filterable list of tour guides fetched from the server. On view creation it reads
 * saved coordinates and city from the "userAddressInfo" preferences. With coordinates it queries
 * guides at once; without them it starts location updates, and callback saves the coordinates,
 * GetLocation resolves and saves the city, then queries guides. getGuideList builds its query from
 * fields set by the search box, the filter screen's result and paging, and its async reply
 * replaces or extends GuidesList and hands it to the adapter. Pull-to-refresh and load-more run
 * the same query after a two-second delay, load-more with the next page.
 */
package com.soltalix.aiyou.tourguide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.soltalix.aiyou.demain.GuideItemAdapter;
import com.soltalix.aiyou.demain.TourItemData;
import com.soltalix.aiyou.demain.ToursItemClickListener;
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

@SuppressLint("InflateParams")
public class TourGuideSection extends Fragment implements View.OnClickListener,
		ToursItemClickListener, XListView.IXListViewListener, LocationAmap.CallbackLocation {
	/**
	 * Sent as pageSize, and also used by the reply handler to judge whether another page may
	 * exist.
	 */
	private static int PAGE_SIZE = 20;
	GuideItemAdapter GuidesAdapter;
	private XListView GuidesListView;

	String LatPointString;
	String LonPointString;
	private LinearLayout address;
	View contentView;
	View guidesEmptyView;
	private LayoutInflater mInflater;
	private View mHeaderView;
	LinearLayout introLayout;
	private TextView edt_address;
	private EditText message_search_edt;
	LinearLayout screen_btn;//筛选
	SharedPreferences sharedPreferences;
	
	CustomProgressDialog dialog = null;
	/**
	 * Only forwarded to the filter screen; the query's typeId parameter is filled from
	 * languageType instead.
	 */
	public String typeId = "0";

	Double LatPoint = null;
	Double LonPoint = null;
	boolean CheckOk = false;
	ArrayList<TourItemData> GuidesList = new ArrayList<TourItemData>();
	Context mContext;
	/**
	 * One-based page sent as pageNo: set to 1 by every reset query, raised by onLoadMore, and
	 * lowered again when a load-more reply fails.
	 */
	public int currentPageNo = 1;

	private Handler mHandler;
	private boolean whether_all;
	/**
	 * "2" means no sex filter: getGuideList leaves the parameter out for "2", null or empty.
	 */
	private String sex="2";
	private String cityName="";
	private String cityId="";
	private String priceServiceId="";
	private String isHaveCarService = "";
	private String carServiceId = "";
	private String languageType = "";
	String guideName = "";
	private  LocationAmap location;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("AAAAAAAAAA____onCreate");

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext must be set first, because getAddListView and LocationToGet use it for the
		// inflater and the preferences.
		mContext = getActivity();

		contentView = inflater.inflate(R.layout.tour_guide_layout, null);

		message_search_edt=(EditText) contentView.findViewById(R.id.message_search_edt);
		message_search_edt.setHint("请输入导游名字");
		// Every edit to the box starts a fresh page-1 query by guide name.
		message_search_edt.addTextChangedListener(new TextMyWatcher());

		screen_btn=(LinearLayout) contentView.findViewById(R.id.screen_btn);
		screen_btn.setOnClickListener(this);

		edt_address=(TextView) contentView.findViewById(R.id.edt_address);
		// The list and adapter must exist before LocationToGet, which may call getGuideList
		// straight away, and its reply writes to GuidesListView and GuidesAdapter.
		getAddListView();
		LocationToGet();
		return contentView;
	}

	@SuppressLint("InflateParams")
	private void getAddListView() {
		if (mInflater == null)
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		GuidesListView = (XListView) contentView
				.findViewById(R.id.guides_list);
		mHeaderView = mInflater.inflate(R.layout.viewpager_main, null);
		GuidesListView.addHeaderView(mHeaderView);

		guidesEmptyView = (View) contentView
				.findViewById(R.id.guides_message_emptyid);
		guidesEmptyView.setVisibility(View.GONE);

		// Load-more stays off until a reply shows a full page.
		GuidesListView.setPullLoadEnable(false);
		GuidesAdapter = new GuideItemAdapter(mContext);
		GuidesListView.setAdapter(GuidesAdapter);
		GuidesListView.setXListViewListener(this);

		mHandler = new Handler();
	}
	/**
	 * Loads saved coordinates, city name and cityId, shows the city, then either queries guides or
	 * waits for a location fix.
	 */
	private void LocationToGet(){
		sharedPreferences= mContext.getSharedPreferences("userAddressInfo", Context.MODE_PRIVATE);
		LatPointString = sharedPreferences.getString("LatPoint", "");
		LonPointString = sharedPreferences.getString("LonPoint", "");
		cityName=sharedPreferences.getString("city","");
		cityId=sharedPreferences.getString("cityId","");
		edt_address.setText(cityName);
		//		获取当前地址的定位信息
		if(LatPointString != ""&&LatPointString!=null){
			getGuideList(true, true,LatPointString,LonPointString, cityId, sex, priceServiceId,isHaveCarService,carServiceId,languageType,guideName);
		}else{
			// With no saved latitude, location updates start and this fragment is registered, so
			// callback continues the flow.
			location=LocationAmap.getInstance(getActivity());
			location.activate();
			location=LocationAmap.getInstance(mContext);
			location.setCallbackLocation(this);
		}
	}
	/**
	 * Rereads the coordinates callback has just saved and asks fxLocation for the matching city.
	 * If the reply has no entries, no guide query is made.
	 */
	private void GetLocation() {
		LatPointString = sharedPreferences.getString("LatPoint", "");
	    LonPointString = sharedPreferences.getString("LonPoint", "");
	 
		String url = API.SERVER_ROOT+"fxLocation.do?method=queryList"+"&lng="+LonPointString+ "&lat=" + LatPointString;

		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			public void run() {
				// Only status 0 is handled; any other status leaves the screen as it is.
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
							if (data != null && data.length() > 0) {
								
								// Only the first returned entry is used, for both the name and the
								// areaId.
								cityName=CityItemData.optCityItemDataFrom(data.getJSONObject(0)).name;
								cityId = CityItemData.optCityItemDataFrom(data.getJSONObject(0)).areaId;  
								edt_address.setText(cityName);
								sharedPreferences = TourGuideSection.this.mContext.getSharedPreferences("userAddressInfo", Context.MODE_PRIVATE);
								android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
								 editor.putString("city",cityName);
								 editor.putString("cityId",cityId);
								// The city is saved so the next LocationToGet can show it without
								// a new lookup.
								editor.commit();
								//获取导游列表数据
								getGuideList(true,true,LatPointString,LonPointString,cityId,sex,priceServiceId,isHaveCarService,carServiceId,languageType,guideName);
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
		// Location updates are stopped on pause; onSaveInstanceState and onDestroy stop them too.
		LocationAmap.getInstance(getActivity())
		   .deactivate();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		LocationAmap.getInstance(getActivity())
		   .deactivate();
		   
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
			
			GeoData.getInstance(getActivity()).isRelocation=false;
	
		LocationAmap.getInstance(getActivity()).deactivate();
	}



	/**
	 * isReset restarts at page 1 and replaces the list; refresh shows the progress dialog.
	 * Example: cityId "5", sex "2", other filters empty and page 1 give
	 * "...&lng=..&lat=..&cityId=5&pageNo=1&pageSize=20".
	 */
	public void getGuideList(final boolean isReset,final boolean refresh,String lat,String lng,String cityId,String sex,String priceServiceId,String isHaveCarService,String carServiceId,String languageType,String name) {
		String url = API.SERVER_ROOT + "fxPersonDemandInfo.do?method=query"+"&lng="+lng+"&lat="+lat;
		if(isReset){
		currentPageNo = 1;
		}
		if(cityId!=null&&!cityId.equals("")){
			url+="&cityId="+cityId;
		}
		if(sex!=null&&sex!=""&&!sex.equals("2")){
		 url+="&sex="+sex;
		}
		if(priceServiceId!=null&&priceServiceId!=""){
			 url+="&priceServiceId="+priceServiceId;
			}
		// isHaveCarService and carServiceId exclude each other: when isHaveCarService is
		// non-empty, carServiceId is not sent.
		if(isHaveCarService!=null &&isHaveCarService!=""){
			url+="&isHaveCarService="+isHaveCarService;
		}else{
			if(carServiceId!=null &&carServiceId!=""){
			url+="&carServiceId="+carServiceId;
		}}
		if(languageType!=null &&languageType!=""){
			url+="&typeId="+languageType;
		}
		if(name!=""&&name!=null){
			 // Only the name is URL-encoded; the other values are appended as they are.
			 url+="&userName="+Uri.encode(name);
		}
		if(currentPageNo>0){
			url +="&pageNo="+currentPageNo;
		}
		url += "&pageSize="+PAGE_SIZE;
	
		if(refresh){
			// The dialog is created once and reused for later refreshes.
			if(dialog==null){
				dialog = new CustomProgressDialog(getActivity(), "正在加载中",R.anim.frame);
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				
			}else{
				dialog.show();
			}
			
		}
		Log.i("url:", url);
		
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			public void run() {
				// Set only when the server reports success; it decides whether a failed load-more
				// rolls back the page.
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
							// A reset swaps in a new list object, which the adapter receives
							// below.
							if(isReset){GuidesList=new ArrayList<TourItemData>();
							}
							if (arraydata != null) {
								int lastsize = GuidesList.size();
								if (arraydata.length()>0) {
									
									for (int i = 0; i < arraydata.length(); i++) {
											 GuidesList
												.add(TourItemData
														.optTourItemDataFrom(arraydata
																.getJSONObject(i)));
									}
									
								}
								int size = GuidesList.size();
								// Decides load-more from the new total. With PAGE_SIZE 20: 20 to
								// 40 items means a full page, so load-more stays on; 40 to 40
								// means an empty page, so the "update_all" toast shows and
								// load-more turns off; 20 to 35 is a partial page and also turns
								// it off.
								if (size % PAGE_SIZE == 0
										|| size % PAGE_SIZE >= PAGE_SIZE) {
									if (size - lastsize == 0) {
										Toast.makeText(getActivity(),
												R.string.update_all, 3000)
												.show();
										GuidesListView.setPullLoadEnable(false);
									} else {
										GuidesListView.setPullLoadEnable(true);
									}
								} else {
									Toast.makeText(getActivity(),
											R.string.update_all, 3000).show();
									GuidesListView.setPullLoadEnable(false);
								}
								// With items, the adapter gets the list and this fragment as its
								// item click listener; with none, the adapter is set again on the
								// list and the empty view is shown.
								if(GuidesList.size()!=0){
									guidesEmptyView.setVisibility(View.GONE);
									for (int p = 0;p < GuidesList.size(); p ++) {
										 GuidesAdapter.setItemClickListener(TourGuideSection.this);
										 GuidesAdapter.GuidesList = GuidesList;
									}
									GuidesAdapter.notifyDataSetChanged();
								}else{
									GuidesAdapter.GuidesList = GuidesList;
									GuidesListView.setAdapter(GuidesAdapter);
									guidesEmptyView.setVisibility(View.VISIBLE);
									GuidesListView
											.setEmptyView(guidesEmptyView);
								}
								dialog.dismiss();
							}else{
								dialog.dismiss();
								Toast.makeText(getActivity(), "未获取到导游数据", 3000).show();
							}
						} else {
							dialog.dismiss();
							Toast.makeText(getActivity(), "获取导游数据失败"+message, 3000).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				// Example: a failed request for page 3 puts currentPageNo back to 2, so the next
				// onLoadMore asks for page 3 again.
				if (!loaded && !isReset) {
					currentPageNo -= 1;// 加载失败，退回当前页
				}
				// A reply that no branch above handled (a failed request or an unreadable reply)
				// still ends the loading and says so.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					Toast.makeText(getActivity(), "获取导游数据失败", 3000).show();
				}
			}
		});
	}
	/**
	 * Only afterTextChanged acts: it copies the box text into guideName and runs a page-1 query
	 * with the current filters.
	 */
	class TextMyWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			guideName=message_search_edt.getText().toString();
			getGuideList(true, true,LatPointString,LonPointString,cityId,sex,priceServiceId,isHaveCarService,carServiceId,languageType,guideName);
		}
	}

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
	
		// Compares views by identity, so only the filter button opens the filter screen.
		if (v == screen_btn) {
			// Passes the current filters to ScreenActivtiy so it can show them; results come back
			// through onActivityResult.
			Intent in = new Intent(getActivity(), ScreenActivtiy.class);
			Bundle bundle = new Bundle();
			bundle.putString("sex", sex);
			bundle.putString("typeId", typeId);
			bundle.putString("cityName", cityName);
			bundle.putString("cityId", cityId);
			bundle.putString("priceServiceId", priceServiceId);
			bundle.putString("carServiceId", carServiceId);
			bundle.putString("languageType", languageType);
			in.putExtras(bundle);
			startActivityForResult(in, 114);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The screen is recognised by result code 114; requestCode is not checked.
		if (resultCode == 114) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				whether_all=bundle.getBoolean("whether_all");
				// Bundle.getString returns null for a missing key, and getGuideList checks for
				// null before adding each parameter.
				cityName=bundle.getString("cityName");
				cityId=bundle.getString("cityId");
				sex=bundle.getString("sex");
				priceServiceId=bundle.getString("priceServiceId");
				carServiceId=bundle.getString("carServiceId");
				// With no car service chosen ("无车"), isHaveCarService becomes "0", which getGuideList
				// then sends in place of carServiceId; a chosen car clears it again.
				isHaveCarService = (carServiceId == null || carServiceId.equals("")) ? "0" : "";
				languageType=bundle.getString("languageType");
				edt_address.setText(cityName);
				// "Whether all" drops every filter but the city from this query only; the fields
				// keep the returned values, so later refreshes and load-more use them again.
				if(whether_all){
					getGuideList(true, true,LatPointString,LonPointString,cityId,"","","","","","");
				}else{
					getGuideList(true, true,LatPointString,LonPointString,cityId,sex,priceServiceId,isHaveCarService,carServiceId,languageType,guideName);}
			}
		}
		
	}

	@Override
	public void OnItemClick(TourItemData item) {
		
		// Opens the guide's detail screen, passing the tapped item as the Serializable extra
		// "guide".
		Intent intent = new Intent(getActivity(), GuideInfoActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("guide", item);
		
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

	@Override
	public void onRefresh() {
		   // After two seconds, runs a page-1 query with the dialog and stops the list indicators
		   // at once, without waiting for the reply.
		   mHandler.postDelayed(new Runnable() {  
	            @Override  
	            public void run() {  
	            	getGuideList(true,true,LatPointString,LonPointString,cityId,sex,priceServiceId,isHaveCarService,carServiceId,languageType,guideName); 
	            	onLoad();  
	            }  
	        }, 2000);
		
	}
	 /**
	  * Ends both the pull-to-refresh and load-more animations and sets the refresh-time label.
	  */
	 private void onLoad() {  
		 GuidesListView.stopRefresh();  
		 GuidesListView.stopLoadMore();  
		 GuidesListView.setRefreshTime("刚刚");  
	    }  

	@Override
	public void onLoadMore() {
		
		mHandler.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	// The page is raised before the request; getGuideList lowers it again if the load
            	// fails.
            	currentPageNo++;
            	// isReset false appends to the current list; refresh false shows no dialog.
            	getGuideList(false,false,LatPointString,LonPointString,cityId,sex,priceServiceId,isHaveCarService,carServiceId,languageType,guideName); 
            	onLoad();  
            }  
        }, 2000);
		
		
	}


	@Override
	public void callback(double geoLat, double geoLng, String address,
			String city, String district, String adCode) {
		
		// A fix with an empty or null city, or a zero coordinate, counts as no fix: location
		// updates are started again and this fragment re-registered. Otherwise the coordinates are
		// saved as strings for GetLocation to read.
		if(city==""||city==null||geoLng==0||geoLat==0){
			location=LocationAmap.getInstance(getActivity());
			location.activate();
			location=LocationAmap.getInstance(mContext);
			location.setCallbackLocation(this);
		}else {
			LatPoint = geoLat;
			LonPoint = geoLng;

			sharedPreferences= mContext.getSharedPreferences("userAddressInfo", Context.MODE_PRIVATE);
			android.content.SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putString("LatPoint",Double.toString(LatPoint));
			editor.putString("LonPoint", Double.toString(LonPoint));
			editor.commit();
			GetLocation();
		}
	}

}
