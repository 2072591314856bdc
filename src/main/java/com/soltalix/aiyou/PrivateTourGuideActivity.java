/*
 * Collects and submits a private tour guide booking. The guide-rank and language grids are filled
 * from two asynchronous server queries. A calendar picks an inclusive date range, child activities
 * pick the city and the scenic spot, and text views set a sex limit. The shown total is the
 * selected rank's integer per-day price times `days`, recomputed whenever the rank or the range
 * changes. On submit, `checkUploadInfo` must run before `getPersonalHttpHeaderMap`, because it
 * rebuilds `language_name_list`, which the parameter map then reads.
 */
package com.soltalix.aiyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.center.SelSpotActivity;
import com.soltalix.aiyou.demain.CarItemData;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.GridItem;
import com.soltalix.aiyou.demain.GuideRankItemsAdapter;
import com.soltalix.aiyou.demain.LanguageItemData;
import com.soltalix.aiyou.demain.LanguageItemsAdapter;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.time.KCalendar;
import com.soltalix.aiyou.time.KCalendar.OnCalendarClickListener;
import com.soltalix.aiyou.time.KCalendar.OnCalendarDateChangedListener;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view this class handles directly (back, city, spot, the three sex options and submit)
 * routes through the single `onClick` below; the grid views and calendar use their own listeners.
 */
@SuppressLint({ "NewApi", "ShowToast" })
public class PrivateTourGuideActivity extends Activity implements OnClickListener{
	private ImageButton back_btn;
	private TextView left_title_name;
	private EditText num_of_travel;

	private TextView sex_no;
	private TextView boy_lim;
	private TextView girl_lim;
	private EditText contact_way;
	GridView guiderank_grid_view;
	public List<GridItem> guiderankItemsList;
	public GuideRankItemsAdapter guiderankItemsAdapter;
	GridView language_grid_view;
	public List<GridItem> languageItemsList;
	public LanguageItemsAdapter languageItemsAdapter;


	private RelativeLayout sel_city;
	private LinearLayout sel_scenic_spots;
	private TextView total_price;
	private int sex =2;  
	
	private String date=null;
	List<String> list = new ArrayList<String>();
	// `startTime` and `endTime` are the last two accepted calendar taps, in tap order, and mark
	// the highlighted cells; `start` and `end` hold the same range sorted ascending and are what
	// gets submitted and validated.
	private String startTime = null;
	private String start="";
	private String endTime = null;
	private String end="";
	private String currTime = "";
	// Inclusive day count of the chosen range; it stays 0 until a date is tapped, so a rank picked
	// first shows a total of 0.0.
	int days=0;
	// Built lazily on the first submit and reused for later submits.
	CustomProgressDialog submitDialog = null;
	private TextView 	city_name;
	private String areaId = "";
	private TextView 	spot_name;//景点名称
	private String 	spotNameStr = "";//景点名称
	private String cityId = "";
	private String cityName = "";
	// Holds the ids, not the names, of the selected languages; `checkUploadInfo` replaces it on
	// each submit.
	public List<String> language_name_list		= new ArrayList<String>();
	SharedPreferences sharedPreferences;
	private TextView	sure;//立即预订
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.private_tourguide_layout);
		// `init` runs first because it binds `total_price` and the other views that the grid and
		// calendar listeners write to.
		init();
		initlanguage();
		inittime();
		initguidelevel();
	}

	private void initguidelevel(){
		guiderank_grid_view = (GridView) findViewById(R.id.guiderank_gridview);
		guiderankItemsList = new ArrayList<GridItem>();
		guiderankItemsAdapter = new GuideRankItemsAdapter(this, guiderankItemsList);
		guiderank_grid_view.setAdapter(guiderankItemsAdapter);
		guiderank_grid_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Guide ranks are single-select: all flags are cleared before the tapped one is
				// set.
				for(int i=0;i<guiderankItemsList.size();i++){
					guiderankItemsList.get(i).setSelect(false);
				}
					guiderankItemsList.get(position).setSelect(true);
					// Example: price "300" with a 3-day range gives 900.0, shown as "900.0"; that
					// text is later sent as the price.
					double price=Integer.parseInt(guiderankItemsList.get(position).getprice())*days;
					total_price.setText(price+"");
					
					guiderankItemsAdapter.notifyDataSetChanged();
				
			}
		});
		// The list starts empty and is filled when this query returns; a non-zero status from
		// HttpHelper is ignored, leaving the grid empty.
		String url = API.SERVER_ROOT + "fxCarService.do?method=query"+"&type="+2;
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				if(getStatus() == 0){
					String resp;
					try {
						resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						message = ((message == null) ? "" : message);
						JSONArray data = root.optJSONArray("data");
						if (isSuccess) {
							if(data!=null){
								for(int i=0;i<data.length();i++){
									GridItem tempItem = new GridItem();
									String car=CarItemData.optCarItemDataFrom(data.getJSONObject(i)).name;
									String Id=CarItemData.optCarItemDataFrom(data.getJSONObject(i)).Id;
									String price=CarItemData.optCarItemDataFrom(data.getJSONObject(i)).price;
									tempItem.setId(Id);
									tempItem.setName(car);
									tempItem.setprice(price);
									
									// The first rank is preselected, so a rank id is sent even if
									// the user never taps the grid, as long as the server returned
									// at least one item.
									if (i == 0) {
										tempItem.setSelect(true);
									} else {
										tempItem.setSelect(false);
									}
									guiderankItemsList.add(tempItem);
								}
								// Setting the adapter again and notifying makes the grid redraw
								// with the items added above.
								guiderank_grid_view.setAdapter(guiderankItemsAdapter);
								guiderankItemsAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(PrivateTourGuideActivity.this, message,3000).show();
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
	
	private void initlanguage(){
		language_grid_view = (GridView) findViewById(R.id.language_grid_view);
		languageItemsList = new ArrayList<GridItem>();
		languageItemsAdapter = new LanguageItemsAdapter(this, languageItemsList);
		language_grid_view.setAdapter(languageItemsAdapter);

		language_grid_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// Languages are multi-select: each tap only flips the tapped item's flag.
				GridItem tempItem = languageItemsList.get(position);
				tempItem.setSelect(!tempItem.isSelect());
				languageItemsAdapter.notifyDataSetChanged();
			}
		});
		String url = API.SERVER_ROOT + "fxCareerType.do?method=queryCareerTypeByGroup";
		Log.i("url", url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				if(getStatus() == 0){
					String resp;
					try {
						resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						message = ((message == null) ? "" : message);
						JSONArray data = root.optJSONArray("data");
						if (isSuccess) {
							if(data!=null){
								for(int i=0;i<data.length();i++){
									GridItem tempItem = new GridItem();
									String language=LanguageItemData.optLanguageItemDataFrom(data.getJSONObject(i)).name;
									String Id=LanguageItemData.optLanguageItemDataFrom(data.getJSONObject(i)).Id;
									tempItem.setId(Id);
									tempItem.setName(language);

									// The first language starts selected, so the language check
									// passes unless the user deselects everything.
									if (i == 0) {
										tempItem.setSelect(true);
									} else {
										tempItem.setSelect(false);
									}
									languageItemsList.add(tempItem);
								}
								language_grid_view.setAdapter(languageItemsAdapter);
								languageItemsAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(PrivateTourGuideActivity.this, message,3000).show();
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
	private void inittime(){
		final TextView calendar_month = (TextView) findViewById(R.id.calendar_month);
		final KCalendar calendar = (KCalendar) findViewById(R.id.calendar);
		calendar_month.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
		// Expects a "year-month-day" string: the month is the text between the first and the last
		// dash.
		if(date!=null){
			int years = Integer.parseInt(date.substring(0,date.indexOf("-")));
			int month=Integer.parseInt(date.substring(date.indexOf("-")+1,date.lastIndexOf("-")));
			calendar_month.setText(years+"年"+month+"月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
		}
		
		calendar.setOnCalendarClickListener(new OnCalendarClickListener() {

			public void onCalendarClick(int row, int col, String dateFormat) {
				// Month of the tapped cell, taken from between the first and last dash of
				// `dateFormat`.
				int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-")+1,dateFormat.lastIndexOf("-")));
				
				// A tapped cell from the neighbouring month flips the page instead of selecting
				// it. The ±11 cases cover the year wrap. Example: January (1) is shown and a
				// December day is tapped, so 1 - 12 = -11 and `lastMonth` runs.
				if(calendar.getCalendarMonth() - month==1//跨年跳转方法不好，月份相差为11
						||calendar.getCalendarMonth() - month==-11){
					calendar.lastMonth();
				}else if(month - calendar.getCalendarMonth()==1
						||month - calendar.getCalendarMonth()==-11){
					calendar.nextMonth();
				}else {
					currTime = Util.getSystemDataATime();
					// A tap counts only when `compare_date` returns -1 or 0 against the current
					// system time; any other result shows the "choose today or later" toast and
					// leaves the range unchanged.
					int j = Util.compare_date(currTime, dateFormat);
					if (dateFormat!=null) {
						if (j == -1 || j == 0) {
							// Keeps a sliding window of the last two taps: the older start loses
							// its highlight, the previous end becomes the start, and the new tap
							// becomes the end.
							if(startTime!=null){
								calendar.removeCalendarDayBgColor(startTime);
							}
							startTime = endTime;
							endTime = dateFormat;
							calendar.setCalendarDayBgColor(startTime, R.drawable.calendar_date_focused);
							calendar.setCalendarDayBgColor(endTime, R.drawable.calendar_date_focused);
							// The two taps may come in either order; each branch orders them so
							// `start` is the earlier date. Adding 1 to the gap counts both ends,
							// so a gap of 2 between taps gives 3 days.
							if(startTime!=null){
								int i = Util.compare_date(startTime, endTime);
								if (i == -1) {//由小到大选择
									days=Util.getGapCount(startTime, endTime)+1;
									Toast.makeText(PrivateTourGuideActivity.this,
											"从"+startTime+"到"+endTime+"共"+days+"天",
											Toast.LENGTH_SHORT).show();

									start=startTime;
									end=endTime;
								} else {
									days=Util.getGapCount(endTime, startTime)+1;
									Toast.makeText(PrivateTourGuideActivity.this,
											"从"+endTime+"到"+startTime+"共"+days+"天",
											Toast.LENGTH_SHORT).show();

									start=endTime;
									end=startTime;
								}
							}else{
								days=1;
								Toast.makeText(PrivateTourGuideActivity.this,
										"从"+endTime+"到"+endTime+"共"+days+"天",
										Toast.LENGTH_SHORT).show();
								start=endTime;
								end=endTime;
							}
							// The total is recomputed with the currently selected rank, so
							// changing the dates after picking a rank keeps the price in step.
							for(int i=0;i<guiderankItemsList.size();i++){
								if(guiderankItemsList.get(i).isSelect()){
									double price=days*Integer.parseInt(guiderankItemsList.get(i).getprice());
									total_price.setText(price+"");
								}
							}
						} else {
							Toast.makeText(PrivateTourGuideActivity.this, "请选择今天或之后的时间段!",Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		//监听月份切换
		calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				calendar_month.setText(year+"年"+month+"月");
			}
		});
		
		ImageButton calendar_last_month = (ImageButton) findViewById(R.id.calendar_last_month);
		calendar_last_month.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				calendar.lastMonth();
			}
		});
		
		ImageButton calendar_next_month = (ImageButton) findViewById(R.id.calendar_next_month);
		calendar_next_month.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				calendar.nextMonth();
			}
		});
	}
	
	private void init(){
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.private_tourguide));
		num_of_travel = (EditText) findViewById(R.id.num_of_travel);
		contact_way = (EditText) findViewById(R.id.contact_way);
		sel_city = (RelativeLayout) findViewById(R.id.city_sel);
		sel_city.setOnClickListener(this);
		sel_scenic_spots = (LinearLayout) findViewById(R.id.sel_scenic_spots);
		sel_scenic_spots.setOnClickListener(this);
		language_grid_view = (GridView) findViewById(R.id.language_grid_view);
		total_price = (TextView) findViewById(R.id.total_price);
		city_name = (TextView) findViewById(R.id.city_name);
		spot_name = (TextView) findViewById(R.id.spot_name);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		selSexLimit();
		// City defaults come from the "userAddressInfo" preferences; if they are missing, both are
		// "", which blocks the spot picker and fails the city check.
		sharedPreferences = getSharedPreferences("userAddressInfo",  
				Context.MODE_PRIVATE);
		cityName = sharedPreferences.getString("city", "");
		cityId = sharedPreferences.getString("cityId", "");
		city_name.setText(cityName);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 105 is the city picker and 102 the spot picker, matching the codes passed to
		// `startActivityForResult`. A null `data` keeps the previous values; `resultCode` is not
		// checked.
		switch(requestCode)
		{
			case 105:
				if(data!=null){
					Bundle bundle = data.getExtras();
					cityId = bundle.getString("city_id");
					cityName = bundle.getString("city_name");
					city_name.setText(cityName);
				}
				break;
			case 102:
				if (data!=null) {
					Bundle bundle = data.getExtras();
					areaId = bundle.getString("spotIdStr");//景点Id
					spotNameStr = bundle.getString("spotNameStr");//景点名称
					spot_name.setText(spotNameStr);
				}
				break;
			default:
				break;
		}
	}
	
	private void selSexLimit(){
		sex_no = (TextView) findViewById(R.id.sex_no);
		boy_lim = (TextView) findViewById(R.id.boy_lim);
		girl_lim = (TextView) findViewById(R.id.girl_lim);
		sex_no.setOnClickListener(this);
		boy_lim.setOnClickListener(this);
		girl_lim.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		} else if (v == sel_city){
			gotoSelCityActivity();
		}else if(v == sel_scenic_spots){
			// The spot picker needs a city id to list spots, so it opens only once a city is
			// known.
			if(cityId !=null && !cityId.equals("")){
				Intent in = new Intent(this,SelSpotActivity.class);
				Bundle bu=new Bundle();
				bu.putString("cityId", cityId);
				in.putExtras(bu);
				startActivityForResult(in, 102);
			}else{
				Toast.makeText(PrivateTourGuideActivity.this, "请先选择城市", Toast.LENGTH_SHORT).show();
			}
		}else if(v == sex_no){
			setSexLimit(2);
		}else if(v ==boy_lim){
			setSexLimit(0);
		}else if(v ==girl_lim){
			setSexLimit(1);
		}else if(v == sure){
			submitPrivateTourGuideInfo();
		}
	}
	
	// Codes are 0 for male only, 1 for female only, 2 for no limit. sex starts at 2, so an order
	// with no option tapped carries no limit.
	private void setSexLimit(int sexValue) {
		sex = sexValue;	
		if(sexValue == 0){
			setSel(sex_no,false);
			setSel(boy_lim,true);
			setSel(girl_lim,false);
		} else if(sexValue== 1){
			setSel(sex_no,false);
			setSel(boy_lim,false);
			setSel(girl_lim,true);
		} else if(sexValue== 2){
			setSel(sex_no,true);
			setSel(boy_lim,false);
			setSel(girl_lim,false);
		}
	}
	
	// Selected options get white text on the "depth" border; unselected ones use the main colour
	// on the "chat" border.
	private void setSel(TextView v,boolean sel){
		if(sel){
			v.setTextColor(getResources().getColor(R.color.alpha_white));
			v.setBackgroundResource(R.drawable.textview_border_depth);
		} else {
			v.setTextColor(getResources().getColor(R.color.main_color));
			v.setBackgroundResource(R.drawable.textview_border_chat);
		}
	}

	private void gotoSelCityActivity(){
		Intent in = new Intent(this,SelCityActivity.class);
		startActivityForResult(in,105);
	}
	
	private void submitPrivateTourGuideInfo(){
		String url = API.SERVER_ROOT + "fxPrivateTourGuide.do?method=addPrivateTourGuide";
		// An empty message means every required field is filled; otherwise all problems are shown
		// together in one dialog.
		String chkUploadMsg = checkUploadInfo();	
		if (!Util.isEmpty(chkUploadMsg)) {   
			showErrorMsg(chkUploadMsg);	
		} else {
			// The dialog is created once with the frame animation and then reshown, so repeated
			// submits don't stack new dialogs.
			if (submitDialog == null) {
				submitDialog = new CustomProgressDialog(PrivateTourGuideActivity.this, "正在提交...",
						R.anim.frame);
				submitDialog.show();
				submitDialog.setCanceledOnTouchOutside(false);
			} else {
				submitDialog.show();
			}
			HttpHelper.postUrlDataFull(url, getPersonalHttpHeaderMap(), new HttpTask() {
				public void run() {
					if(getStatus() == 0){
						String resp;					
						int tmpStatus;
						try {
							resp = new String(getData(), "UTF-8");
							JSONObject root = new JSONObject(resp);
							boolean isSuccess = root.optBoolean("success");
							String message = root.optString("message");
							message = ((message == null) ? "" : message);
							// On success the activity closes right after the toast; on a
							// server-side failure it stays open so the user can correct the form
							// and resubmit.
							if (isSuccess) {
								tmpStatus = 0;
								submitDialog.dismiss();
								Toast.makeText(PrivateTourGuideActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								submitDialog.dismiss();
								tmpStatus = -1;								
								Toast.makeText(PrivateTourGuideActivity.this, message + "提交失败",Toast.LENGTH_SHORT).show();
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
						// Codes below -1 are local failures (-2 encoding, -3 JSON, -4 anything
						// else). -1 has already shown the server's own message, so only these
						// codes get the generic parse error with the code appended.
						if(tmpStatus < -1){
							submitDialog.dismiss();
							Toast.makeText(PrivateTourGuideActivity.this, getString(R.string.error_parse_http) +"\n"+ getString(R.string.error_code)+ tmpStatus,3000).show();
						}
					} else {
						// A non-zero status from HttpHelper is reported as a network error, and
						// the dialog is dismissed so the form can be used again.
						submitDialog.dismiss();
						Toast.makeText(PrivateTourGuideActivity.this, getString(R.string.error_network),3000).show();
					}
				}});
			
		}
	}
	
	
	// Builds the booking fields passed to `postUrlDataFull`; several values are read straight from
	// the views, so they reflect whatever is on screen at submit time.
	private Map<String,String> getPersonalHttpHeaderMap(){

		Map<String, String> params = new HashMap<String, String>();

		Long userId=UserData.sharedUserData(this).getUserId();
		params.put("userId",userId+"");
		params.put("cityId",cityId+"");
		params.put("areaId",areaId+"");
		params.put("personNum",num_of_travel.getText().toString());
		params.put("price",total_price.getText().toString());
		params.put("tel",contact_way.getText().toString()+"");
		params.put("sex",sex+"");
		// Relies on `checkUploadInfo` having just refilled `language_name_list` with the selected
		// language ids.
		params.put("languageType",Util.listToString(language_name_list)+"");
		String priceServiceId="";
		// Takes the id of the selected rank; it stays "" if no rank is selected.
		for(int i=0;i<guiderankItemsList.size();i++){
			if(guiderankItemsList.get(i).isSelect()){
				priceServiceId=guiderankItemsList.get(i).getId();
			}
		}
		params.put("priceServiceId",priceServiceId);
		params.put("beginTime", start+"");
		params.put("endTime", end+"");
		params.put("tourDays", days+"");

		// Both `status` and `type` are always sent as "0" for this form.
		params.put("status","0");
		params.put("type","0");
		return params;
	}
	// Returns the part after the last "/lygl/" separator, e.g. "x/lygl/a.jpg" gives "a.jpg".
	// Without a separator, the whole string is returned. Because `split` drops trailing empty
	// strings, "x/lygl/" gives "x". Null input returns "".
	public static String getImageName(String stringList){
		String imageName="";
		if(stringList!=null&&stringList!=""){
			String [] arr = stringList.split("/lygl/"); 
			List<String> list = Arrays.asList(arr);
			imageName=list.get(list.size()-1);//获得list最后一个元素
		}
		return imageName;

	}
	public void showErrorMsg(String msg) {
		AlertDialogUtil.showInfoDialog(PrivateTourGuideActivity.this, msg, null);
	}
	
	private String checkUploadInfo() {
		// Rebuilds the selected language ids on every call, so deselections made since the last
		// submit are honoured.
		language_name_list = new ArrayList<String>();
		for(int i=0;i<languageItemsList.size();i++){
			if(languageItemsList.get(i).isSelect()){
				language_name_list.add(languageItemsList.get(i).getId());
			}
		}
		// Every failed check appends its own line, so the user sees all missing fields at once,
		// not just the first.
		StringBuffer sb = new StringBuffer();
		if(num_of_travel.getText().toString().equals("")){
			sb.append("未输入出行人数！\n");	
		}
		if(cityName.equals("")){
			sb.append("未选择城市！\n");	
		}
		if(areaId.equals("")){
			sb.append("未选择景点!\n");
		}
		if(contact_way.getText().toString().equals("")){
			sb.append("未输入联系方式!\n");
		}
		// If no language is selected, the list is empty; this check treats an empty `listToString`
		// result as "no language chosen".
		if(Util.listToString(language_name_list).equals("")){
			sb.append("未选择语言!\n");
		}
		// `start` and `end` are set together by the calendar, so both messages appear together
		// until a date is tapped.
		if(start.equals("")){
			sb.append("未选择开始时间!\n");
		}
		if(end.equals("")){
			sb.append("未选择结束时间!\n");
		}
		return sb.toString();	
	}


}
