/*
 * Runs a booking screen for a tour guide with a car: it loads car types, guide levels and
 * languages from the server into three grids, and lets the user pick a city, a scenic spot, a sex
 * preference and a date range. onCreate binds the views in init, then starts three asynchronous
 * queries and sets up the calendar. The grid click handlers and the calendar click handler share
 * guideprice, carprice and days, and each of them recomputes the total as (guide price + car
 * price) × days. On confirm, checkUploadInfo validates the form and rebuilds the list of selected
 * languages. getPersonalHttpHeaderMap then turns that list and the selected grid ids into the POST
 * parameters. City and spot come back through onActivityResult with request codes 105 and 102.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.center.SelSpotActivity;
import com.soltalix.aiyou.demain.CarItemData;
import com.soltalix.aiyou.demain.CarItemsAdapter;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.GridItem;
import com.soltalix.aiyou.demain.GuideRankItemsAdapter;
import com.soltalix.aiyou.demain.LanguageItemData;
import com.soltalix.aiyou.demain.LanguageItemsAdapter;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.time.KCalendar;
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

/*
 * 导游车辆服务
 */
@SuppressLint({ "NewApi", "ShowToast" })
public class GuideAndCarActivity extends Activity implements View.OnClickListener {
	private ImageButton back_btn;
	private TextView left_title_name;

	private EditText num_of_travel;/* 出行人数 */
	private TextView sex_no, boy_lim, girl_lim;/* 选择性别 */

	private RelativeLayout sel_city;/* 城市选择 */
	private TextView city_name;/* 显示城市名称 */
	// Read only in inittime; while null, the calendar opens on its own default month with no day
	// highlighted.
	String date = null;
	List<String> list = new ArrayList<String>();

	private LinearLayout sel_scenic_spots;/* 景点选择 */
	private TextView spot_name;/* 景点名称 */
	// Stays empty until the spot picker returns, and checkUploadInfo reports an empty value as a
	// missing spot.
	private String areaId = "";/* 景点ID */
	private String spotNameStr = "";/* 景点名称 */
	// Starts from the cached address preferences; while empty, gotoSelScenicSpots will not open
	// the spot picker.
	private String cityId = "";/* 城市ID */
	private String cityName = "";/* 城市名称 */
	GridView car_grid_view, language_grid_view, guiderank_grid_view;/* 车辆类型,语言类型,导游等级 */
	CustomProgressDialog submitDialog = null;
	private EditText contact_way;// 联系方式
	// Sex codes used by setSexLimit and onClick: 0 for boy_lim, 1 for girl_lim, 2 for sex_no,
	// which is the default; the value is sent as the "sex" parameter.
	private int sex = 2;/* 性别 */

	public List<GridItem> languageItemsList;/* 语言类型 */
	public LanguageItemsAdapter languageItemsAdapter;
	// Holds the ids, not the names, of the selected language items; checkUploadInfo replaces it on
	// each submit attempt.
	public List<String> language_name_list = new ArrayList<String>();/* 语言类型 */

	SharedPreferences sharedPreferences;/* 缓存 */
	
	// startTime and endTime are the last two valid calendar clicks in click order; start and end
	// hold the same range ordered earliest first, and those two are what gets submitted.
	private String startTime = null;// 上一次点击的时间
	private String start = "";// 用户开始选择的时间
	private String endTime = null;// 最近一次点击的时间
	private String end = "";// 用户结束选择的时间
	private String currTime = "";

	private TextView total_price;
	private TextView sure;/* 确定按钮 */
	
	// Inclusive day count of the chosen range; it stays 0 until a date is clicked, so the total
	// shows 0.0 before that.
	int days = 0;
	// Filled with Integer.parseInt on each item's price string, so item prices from the server
	// must be whole-number strings.
	double carprice = 0, guideprice = 0;
	// For example, guide 300 and car 500 over 3 days gives 2400.0; the text "2400.0" is what
	// total_price shows and what is sent as "price".
	double price = 0;

	public List<GridItem> carItemsList;/* 车辆 */
	public CarItemsAdapter carItemsAdapter;
	
	public List<GridItem> guiderankItemsList;/* 导游等级 */
	public GuideRankItemsAdapter guiderankItemsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init has to run first because the grid and calendar handlers write to total_price, which
		// init binds; the three grid setups run before inittime so the calendar handler finds the
		// item lists already created.
		super.onCreate(savedInstanceState);
		// Has to be called before setContentView; Android refuses window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.guide_and_car_layout);
		this.init();
		this.initlanguage();
		this.initcar();
		this.initguidelevel();
		this.inittime();
	}

	// Guide levels use a single-choice grid whose click handler recomputes the total, and they are
	// loaded from the same car-service query as cars but with type=2.
	private void initguidelevel() {
		guiderank_grid_view = (GridView) findViewById(R.id.guiderank_gridview);
		guiderankItemsList = new ArrayList<GridItem>();
		guiderankItemsAdapter = new GuideRankItemsAdapter(GuideAndCarActivity.this, guiderankItemsList);
		guiderank_grid_view.setAdapter(guiderankItemsAdapter);
		guiderank_grid_view.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Clears every selection before marking the clicked one, so at most one guide
				// level is selected.
				for(int i = 0; i < guiderankItemsList.size(); i ++){
					guiderankItemsList.get(i).setSelect(false);
				}
				guiderankItemsList.get(position).setSelect(true);
				guideprice = Integer.parseInt(guiderankItemsList.get(position).getprice());
				// Rereads the selected car's price; if no car is selected, carprice keeps its
				// previous value.
				for(int i = 0; i < carItemsList.size(); i ++){
					if(carItemsList.get(i).isSelect()){
						carprice = Integer.parseInt(carItemsList.get(i).getprice());
					}
				}
				price = (guideprice+carprice) * days;
				total_price.setText(price + "");
				guiderankItemsAdapter.notifyDataSetChanged();
			}});
		// type=2 asks this endpoint for guide levels, while initcar asks for cars with type=0;
		// both answers are parsed with CarItemData.
		String url = API.SERVER_ROOT + "fxCarService.do?" + "method=query" + "&type=" +2;
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				// Only a zero status is handled; any other status leaves the grid empty and shows
				// no message.
				if(getStatus() == 0) {
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						// optBoolean gives false when "success" is missing, and that leads to the
						// message toast.
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");

						if (message == null)
							message = "";
						
						JSONArray data = root.optJSONArray("data");
						JSONObject obj = null;
						String car = null, Id = null, price= null;

						if (isSuccess) {
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									GridItem tempItem  = new GridItem();
									obj = data.getJSONObject(i);
									car = CarItemData.optCarItemDataFrom(obj).name;
									Id = CarItemData.optCarItemDataFrom(obj).Id;
									price = CarItemData.optCarItemDataFrom(obj).price;
									tempItem.setId(Id);
									tempItem.setName(car);
									tempItem.setprice(price);
									// The first item starts out selected, so a total can be
									// computed even if the user never touches this grid.
									if(i==0){
										tempItem.setSelect(true);
									}else{
										tempItem.setSelect(false);
									}
									guiderankItemsList.add(tempItem);
								}
								// Re-setting the adapter and then notifying makes the grid redraw
								// with the items just added.
								guiderank_grid_view.setAdapter(guiderankItemsAdapter);
								guiderankItemsAdapter.notifyDataSetChanged();
							}

						} else {
							Toast.makeText(GuideAndCarActivity.this, message, 3000).show();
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

	// Car types use a single-choice grid loaded from the car-service query with type=0; the total
	// is recomputed whenever a car is clicked.
	private void initcar() {
		car_grid_view = (GridView) findViewById(R.id.car_gridview);
		carItemsList = new ArrayList<GridItem>();
		carItemsAdapter = new CarItemsAdapter(GuideAndCarActivity.this, carItemsList);
		car_grid_view.setAdapter(carItemsAdapter);
		car_grid_view.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				for(int i = 0; i < carItemsList.size(); i ++){
					carItemsList.get(i).setSelect(false);
				}
				carItemsList.get(position).setSelect(true);
				// Takes the currently selected guide level's price so the total reflects both
				// choices.
				for(int i = 0; i < guiderankItemsList.size(); i ++){
					if(guiderankItemsList.get(i).isSelect()){
						guideprice = Integer.parseInt(guiderankItemsList.get(i).getprice());
					}
				}
				carprice = Integer.parseInt(carItemsList.get(position).getprice());
				// The total only becomes non-zero once days has been set by the calendar.
				price = (guideprice+carprice) * days;
				total_price.setText(price + "");
				carItemsAdapter.notifyDataSetChanged();
			}});
		String url = API.SERVER_ROOT + "fxCarService.do?" + "method=query" + "&type=" +0;
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				if(getStatus() == 0) {
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");

						if (message == null)
							message = "";
						
						JSONArray data = root.optJSONArray("data");
						JSONObject obj = null;
						String car = null, Id = null, price= null;

						if (isSuccess) {
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									GridItem tempItem  = new GridItem();
									obj = data.getJSONObject(i);
									car = CarItemData.optCarItemDataFrom(obj).name;
									Id = CarItemData.optCarItemDataFrom(obj).Id;
									price = CarItemData.optCarItemDataFrom(obj).price;
									tempItem.setId(Id);
									tempItem.setName(car);
									tempItem.setprice(price);
									if(i==0){
										tempItem.setSelect(true);
									}else{
										tempItem.setSelect(false);
									}
									carItemsList.add(tempItem);
								}
								car_grid_view.setAdapter(carItemsAdapter);
								carItemsAdapter.notifyDataSetChanged();
							}

						} else {
							Toast.makeText(GuideAndCarActivity.this, message, 3000).show();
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

	/* 获取语言类型 */
	private void initlanguage() {
		language_grid_view = (GridView) findViewById(R.id.language_grid_view);
		languageItemsList = new ArrayList<GridItem>();
		languageItemsAdapter = new LanguageItemsAdapter(GuideAndCarActivity.this, languageItemsList);
		language_grid_view.setAdapter(languageItemsAdapter);
		language_grid_view.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				GridItem tempItem = languageItemsList.get(position);
				// Toggling can leave no language selected; that is caught at submit by
				// checkUploadInfo.
				tempItem.setSelect(!tempItem.isSelect());
				languageItemsAdapter.notifyDataSetChanged();
			}});
		
		// Language options come from the career-type query grouped by type, and each entry is
		// parsed with LanguageItemData.
		String url = API.SERVER_ROOT + "fxCareerType.do?" + "method=queryCareerTypeByGroup";
		Log.i("url", url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				if (getStatus() == 0) {
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");

						if (message == null)
							message = "";
						
						JSONArray data = root.optJSONArray("data");
						JSONObject obj = null;
						String language = null, Id = null;

						if (isSuccess) {
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									GridItem tempItem  = new GridItem();
									obj = data.getJSONObject(i);
									language = LanguageItemData.optLanguageItemDataFrom(obj).name;
									Id = LanguageItemData.optLanguageItemDataFrom(obj).Id;
									tempItem.setId(Id);
									tempItem.setName(language);
									if(i==0){
										tempItem.setSelect(true);
									}else{
										tempItem.setSelect(false);
									}
									languageItemsList.add(tempItem);
								}
								language_grid_view.setAdapter(languageItemsAdapter);
								languageItemsAdapter.notifyDataSetChanged();
							}

						} else {
							Toast.makeText(GuideAndCarActivity.this, message, 3000).show();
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

	// Binds the form views and their click listeners, then prefills the city from the cached
	// address preferences.
	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.guide_and_car));

		num_of_travel = (EditText) findViewById(R.id.num_of_travel);

		contact_way = (EditText) findViewById(R.id.contact_way);

		sel_city = (RelativeLayout) findViewById(R.id.city_sel);
		sel_city.setOnClickListener(this);

		sel_scenic_spots = (LinearLayout) findViewById(R.id.sel_scenic_spots);
		sel_scenic_spots.setOnClickListener(this);

		city_name = (TextView) findViewById(R.id.city_name);
		spot_name = (TextView) findViewById(R.id.spot_name);

		total_price = (TextView) findViewById(R.id.total_price);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);

		this.selSexLimit();

		// Both keys default to empty, so until the user picks a city, checkUploadInfo sees the
		// city as unselected.
		sharedPreferences = getSharedPreferences("userAddressInfo",
				Context.MODE_PRIVATE);
		cityName = sharedPreferences.getString("city", "");
		cityId = sharedPreferences.getString("cityId", "");

		city_name.setText(cityName);
	}
	
	// Sets up the calendar: the month title, date selection, total price updates and the
	// previous/next month buttons.
	private void inittime() {
		final TextView calendar_month = (TextView) this
				.findViewById(R.id.calendar_month);
		final KCalendar calendar = (KCalendar) this.findViewById(R.id.calendar);

		calendar_month.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");

		if (date != null) {
			// Expects a date made of year, month and day joined by hyphens: the year is the text
			// before the first hyphen and the month is the text between the first and last
			// hyphens.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date
					.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));

			calendar_month.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
		}

		/* 选择日期 */
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			public void onCalendarClick(int row, int col, String dateFormat) {
				// The month is cut from the clicked date string the same way as above.
				int month = Integer.parseInt(dateFormat.substring(dateFormat
						.indexOf("-") + 1, dateFormat.lastIndexOf("-")));

				// A click on a day from the neighbouring month only turns the page. The -11 case
				// covers the year boundary: viewing month 1 and clicking a day of month 12 gives 1
				// − 12 = −11, which goes back a month.
				if (calendar.getCalendarMonth() - month == 1// 点击上个月的日期(含跨年)
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();

				} else if (month - calendar.getCalendarMonth() == 1 // 点击下个月的日期(含跨年)
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();

				} else {
					currTime = Util.getSystemDataATime();
					// Only compare results of -1 or 0 are accepted as a selection; any other
					// result shows the "today or later" toast.
					int j = Util.compare_date(currTime, dateFormat);
					if (dateFormat != null) {
						if (j==-1 || j==0) {
							// 清除上上次点击的日期标记
							if(startTime != null){
								calendar.removeCalendarDayBgColor(startTime);
							}
							startTime = endTime;
							endTime = dateFormat;
							calendar.setCalendarDayBgColor(startTime, R.drawable.calendar_date_focused);
							calendar.setCalendarDayBgColor(endTime, R.drawable.calendar_date_focused);
							// Orders the two dates so start is never after end. The +1 counts both
							// end days, so two adjacent days give days = 2.
							if (startTime != null) {
								int i = Util.compare_date(startTime, endTime);
								if (i == -1) {
									days = Util.getGapCount(startTime, endTime) + 1;
									Toast.makeText(GuideAndCarActivity.this, "从" + startTime + "到" + endTime + "共" + days + "天", Toast.LENGTH_LONG).show();
	
									start = startTime;
									end = endTime;
	
								} else {
									days = Util.getGapCount(endTime, startTime) + 1;
									Toast.makeText(GuideAndCarActivity.this, "从" + endTime + "到" + startTime + "共" + days + "天", Toast.LENGTH_LONG).show();
	
									start = endTime;
									end = startTime;
								}
							
							}else{
								days = 1;
								Toast.makeText(GuideAndCarActivity.this, "从" + endTime + "到" + endTime + "共" + days + "天", Toast.LENGTH_LONG).show();

								start = endTime;
								end = endTime;
							}
							// Rereads both selected prices so the total follows the new day count.
							for(int i = 0; i < guiderankItemsList.size(); i ++){
								if(guiderankItemsList.get(i).isSelect()){
									guideprice = Integer.parseInt(guiderankItemsList.get(i).getprice());
								}
							}
							for(int i = 0; i < carItemsList.size(); i ++){
								if(carItemsList.get(i).isSelect()){
									carprice = Integer.parseInt(carItemsList.get(i).getprice());
								}
							}
							price = (guideprice+carprice) * days;
							total_price.setText(price + "");
						} else {
							Toast.makeText(GuideAndCarActivity.this,"请选择今天或之后的时间段!", Toast.LENGTH_SHORT).show();
	
						}
					}
				}
			}
		});

		/* 日历跳转时间改变时触发 */
		calendar
				.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
					// Keeps the month title in step when the calendar changes page, whether from a
					// button or from a neighbouring-month click.
					public void onCalendarDateChanged(int year, int month) {
						calendar_month.setText(year + "年" + month + "月");
					}
				});

		ImageButton calendar_last_month = (ImageButton) this
				.findViewById(R.id.calendar_last_month);
		calendar_last_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});
		ImageButton calendar_next_month = (ImageButton) this
				.findViewById(R.id.calendar_next_month);
		calendar_next_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
	}

	/* 监听选择性别 */
	private void selSexLimit() {
		sex_no = (TextView) findViewById(R.id.sex_no);
		boy_lim = (TextView) findViewById(R.id.boy_lim);
		girl_lim = (TextView) findViewById(R.id.girl_lim);
		sex_no.setOnClickListener(this);
		boy_lim.setOnClickListener(this);
		girl_lim.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any returned intent with data updates the form. Choosing a
		// new city leaves the earlier spot id and spot text as they were.
		switch (requestCode) {
		/* 获取选择城市id */
		case 105:
			if (data != null) {
				Bundle cityBundle = data.getExtras();
				// The keys city_id and city_name have to match what SelCityActivity puts into its
				// result.
				cityId = cityBundle.getString("city_id");
				cityName = cityBundle.getString("city_name");

				city_name.setText(cityName);
			}
			break;
		/* 获取选择景点id */
		case 102:
			if (data != null) {
				Bundle spotBundle = data.getExtras();
				// The spot picker returns its id under spotIdStr and its display text under
				// spotNameStr.
				areaId = spotBundle.getString("spotIdStr");
				spotNameStr = spotBundle.getString("spotNameStr");
				spot_name.setText(spotNameStr);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in init and selSexLimit; clicks
		// from any other view are ignored.
		if (v == back_btn) {
			this.finish();

		} else if (v == sel_city) {
			this.gotoSelCityActivity();

		} else if (v == sel_scenic_spots) {
			this.gotoSelScenicSpots();

		} else if (v == sex_no) {
			this.setSexLimit(2);

		} else if (v == boy_lim) {
			this.setSexLimit(0);

		} else if (v == girl_lim) {
			this.setSexLimit(1);

		} else if (v == sure) {
			this.submitGuideAndCarInfo();

		}
	}

	// Stores the code first and then restyles all three options, so exactly one looks selected for
	// codes 0 to 2; any other code is stored but changes no styling.
	private void setSexLimit(int sexValue) {
		sex = sexValue;
		if (sexValue == 0) {
			this.setSel(sex_no, false);
			this.setSel(boy_lim, true);
			this.setSel(girl_lim, false);

		} else if (sexValue == 1) {
			this.setSel(sex_no, false);
			this.setSel(boy_lim, false);
			this.setSel(girl_lim, true);

		} else if (sexValue == 2) {
			this.setSel(sex_no, true);
			this.setSel(boy_lim, false);
			this.setSel(girl_lim, false);

		}
	}

	// Selected options get white text on the depth border, and unselected ones get main-color text
	// on the chat border.
	private void setSel(TextView v, boolean sel) {
		if (sel) {
			v.setTextColor(getResources().getColor(R.color.alpha_white));
			v.setBackground(getResources().getDrawable(
					R.drawable.textview_border_depth));

		} else {
			v.setTextColor(getResources().getColor(R.color.main_color));
			v.setBackground(getResources().getDrawable(
					R.drawable.textview_border_chat));
		}
	}

	/* 景点 */
	private void gotoSelScenicSpots() {
		// The spot picker needs the city id as its "cityId" extra, so it is opened only after a
		// city is known.
		if (cityId != null && !cityId.equals("")) {
			Intent in = new Intent(GuideAndCarActivity.this, SelSpotActivity.class);
			Bundle bu = new Bundle();
			bu.putString("cityId", cityId);
			in.putExtras(bu);
			startActivityForResult(in, 102);
			
		} else {
			Toast.makeText(GuideAndCarActivity.this, "请先选择城市", Toast.LENGTH_SHORT).show();
		}
	}

	/* 城市 */
	private void gotoSelCityActivity() {
		// The chosen city comes back under request code 105 in onActivityResult.
		Intent in = new Intent(GuideAndCarActivity.this, SelCityActivity.class);
		startActivityForResult(in, 105);
	}

	/* 导游服务 */
	private void submitGuideAndCarInfo() {
		// Validates first and shows all missing items in one dialog; the request is sent only when
		// checkUploadInfo returns an empty string.
		String url = API.SERVER_ROOT + "fxTourGuideAndCarService.do?" + "method=addTourGuideAndCarService";

		String chkUploadMsg = checkUploadInfo();
		if (!Util.isEmpty(chkUploadMsg)) {
			showErrorMsg(chkUploadMsg);

		} else {
			// The progress dialog is created on the first submit and reused after that; it is
			// dismissed on every branch of the response handler.
			if (submitDialog == null) {
				submitDialog = new CustomProgressDialog(GuideAndCarActivity.this, "正在提交...", R.anim.frame);
				submitDialog.show();
				submitDialog.setCanceledOnTouchOutside(false);
			} else {
				submitDialog.show();
			}
			// getPersonalHttpHeaderMap is called only after checkUploadInfo, because it reads the
			// language list that checkUploadInfo has just rebuilt.
			HttpHelper.postUrlDataFull(url, this.getPersonalHttpHeaderMap(),new HttpTask() {
				@Override
				public void run() {
					if (getStatus() == 0) {
						// Outcome codes: 0 means accepted, -1 means the server refused (its
						// message is shown), and -2, -3 and -4 mean encoding, JSON or other
						// failures.
						int tmpStatus = 0;
						try {
							String resp = new String(this.getData(), "UTF-8");
							JSONObject root = new JSONObject(resp);
							boolean isSuccess = root.optBoolean("success");
							String message = root.optString("message");

							if (message == null)
								message = "";
							if (isSuccess) {
								tmpStatus = 0;
								submitDialog.dismiss();
								Toast.makeText(GuideAndCarActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								// On success the screen closes, and the calling activity receives
								// no result.
								finish();
							} else {
								submitDialog.dismiss();
								tmpStatus = -1;
								Toast.makeText(GuideAndCarActivity.this, message+ "提交失败", Toast.LENGTH_SHORT).show();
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
						// Only the local failures (-2 and below) reach this toast, which appends
						// the numeric code to the parse error text.
						if (tmpStatus < -1) {
							submitDialog.dismiss();
							Toast.makeText(GuideAndCarActivity.this,
									getString(R.string.error_parse_http)+ "\n"+ getString(R.string.error_code)+ tmpStatus, 3000).show();
						}
					} else {
						// A non-zero request status is reported as a network error.
						submitDialog.dismiss();
						Toast.makeText(GuideAndCarActivity.this,getString(R.string.error_network), 3000).show();
					}
				}
			});
		}
	}

	// Builds the submission parameters. The selected language ids are joined by Util.listToString,
	// and the total is sent as the text shown on screen. isHaveCarService, status and type are
	// always 1, 0 and 1.
	private Map<String, String> getPersonalHttpHeaderMap() {
		Map<String, String> params = new HashMap<String, String>();

		Long userId = UserData.sharedUserData(GuideAndCarActivity.this).getUserId();
		params.put("userId", userId + "");
		params.put("areaId", areaId + ""); // 景点id
		params.put("cityId", cityId + "");// 城市
		
		params.put("personNum", num_of_travel.getText().toString());
		
		params.put("tel", contact_way.getText().toString() + "");
		params.put("sex", sex + "");
		params.put("price", total_price.getText().toString());
		String languageValues = Util.listToString(language_name_list);
		params.put("languageType", languageValues+"");
		params.put("isHaveCarService", "1");
		
		String priceServiceId = "";
		// If no guide level is selected, an empty id is sent; if several were marked, the last one
		// in the list wins. The car loop below follows the same rule.
		for(int i = 0; i < guiderankItemsList.size(); i ++){
			if(guiderankItemsList.get(i).isSelect()){
				priceServiceId = guiderankItemsList.get(i).getId();
			}
		}
		params.put("priceServiceId", priceServiceId);
		params.put("beginTime", start + "");
		params.put("endTime", end + "");
		params.put("tourDays", days + "");
		params.put("status","0");
		params.put("type","1");
		
		String carServiceId = "";
		for(int i = 0; i < carItemsList.size(); i ++){
			if(carItemsList.get(i).isSelect()){
				carServiceId = carItemsList.get(i).getId();
			}
		}
		params.put("carServiceId", carServiceId);
		return params;
	}

	// Returns the text after the last "/lygl/" separator, so "a/lygl/b.jpg" gives "b.jpg". A
	// string without the separator comes back whole, and a trailing separator yields the part
	// before it, because split drops trailing empty strings.
	public static String getImageName(String stringList) {
		String imageName;

		if (stringList == null || stringList == "") {
			imageName = "";

		} else {
			String[] arr = stringList.split("/lygl/");
			List<String> list = Arrays.asList(arr);
			imageName = list.get(list.size() - 1);
		}

		return imageName;
	}

	public void showErrorMsg(String msg) {
		// Shows the message in an information dialog built by AlertDialogUtil with no extra action
		// attached.
		AlertDialogUtil.showInfoDialog(GuideAndCarActivity.this, msg, null);
	}

	/**
	 * 检查提交信息,返回缺失项的提示
	 */
	private String checkUploadInfo() {
		// Besides validating, this rebuilds the selected-language id list that
		// getPersonalHttpHeaderMap sends, so it has to run before each submit.
		language_name_list = new ArrayList<String>();
		for(int i = 0; i < languageItemsList.size(); i ++){
			if(languageItemsList.get(i).isSelect()){
				language_name_list.add(languageItemsList.get(i).getId());
			}
		}
		// Each missing item adds one line, and an empty result means the form is complete; only
		// the city name is checked here, not the city id.
		StringBuffer sb = new StringBuffer();
		if (num_of_travel.getText().toString().equals(""))
			sb.append("未输入出行人数！\n");
		if(cityName.equals(""))
			sb.append("未选择城市！\n");
		if(areaId.equals(""))
			sb.append("未选择景点!\n");
		if (contact_way.getText().toString().equals(""))
			sb.append("未输入联系方式!\n");
		if (Util.listToString(language_name_list).equals(""))
			sb.append("未选择语言!\n");
		// start and end are empty until the first valid calendar click, after which both are
		// always set.
		if(start.equals(""))
			sb.append("未选择开始时间!\n");
		if(end.equals(""))
			sb.append("未选择结束时间!\n");
		return sb.toString();
	}
}
