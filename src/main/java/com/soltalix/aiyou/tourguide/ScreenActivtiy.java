/*
 * Shows a filter screen for city, sex, guide rank, car and languages, and returns the chosen
 * values to the activity that started it. onCreate first restores sex and city from the launching
 * Intent. It then builds three grids, each filled from a server query through HttpHelper. The rank
 * and car grids allow one choice each; the language grid allows many. Confirming packs every
 * selection into an Intent with result code 114, and picking a city goes through SelCityActivity
 * and comes back in onActivityResult.
 */
package com.soltalix.aiyou.tourguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.SelCityActivity;
import com.soltalix.aiyou.demain.CarItemData;
import com.soltalix.aiyou.demain.CarItemsAdapter;
import com.soltalix.aiyou.demain.GridItem;
import com.soltalix.aiyou.demain.GuideRankItemsAdapter;
import com.soltalix.aiyou.demain.LanguageItemData;
import com.soltalix.aiyou.demain.LanguageItemsAdapter;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.TypeChange;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenActivtiy extends Activity implements View.OnClickListener{
	private ImageButton back_btn;
	private TextView left_title_name;
	private TextView save_change_buttom;
	private RelativeLayout city_sel;
	private TextView city_name;
	/**
	 * Both start empty, but init overwrites them with the Intent extras, which are null if the
	 * caller omitted them; onActivityResult replaces them after a city is picked.
	 */
	private String cityId = "",cityName="";
	private TextView sex_no;
	private TextView boy_lim;
	private TextView girl_lim;
	/**
	 * Holds one of SEXNO, SEXBOY or SEXGIRL and is the value sureToScreen sends back; sex_ only
	 * holds the raw string read from the Intent.
	 */
	private int sex = ScreenActivtiy.SEXNO;
	private String sex_="2";
	
	private TextView all;
	
	/**
	 * Codes for the sex filter: 2 means no restriction and matches the default "2" held in sex_.
	 */
	private static final int SEXNO =2;
	private static final int SEXBOY =0;
	private static final int SEXGIRL =1;
	
	GridView guiderank_grid_view;
	public List<GridItem> guiderankItemsList;
	public GuideRankItemsAdapter guiderankItemsAdapter;
	
	GridView car_grid_view;
	public List<GridItem> carItemsList;
	public CarItemsAdapter carItemsAdapter;
	
	GridView language_grid_view;
	public List<GridItem> languageItemsList;
	public LanguageItemsAdapter languageItemsAdapter;
	public List<String> language_name_list = new ArrayList<String>();
	SharedPreferences sharedPreferences;
	/**
	 * Toggled only by setAll and returned as "whether_all"; it changes the look of the all button
	 * but not the selection in any grid.
	 */
	private boolean whether_all = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView adds content, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);     
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.screen_layout);
		// init runs first because it wires the header and sex views and restores the passed-in
		// state; each grid loader then attaches its adapter before its request, so a late response
		// only has to append items.
		init();
		initlanguage();
		initcar();
		initguidelevel();
	}
	private void init()
	{
		back_btn = (ImageButton) findViewById(R.id.back_btn);//返回按钮
		back_btn.setOnClickListener(this);
		
		left_title_name = (TextView) findViewById(R.id.left_title_name);//列表名字
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.screen));
		
		save_change_buttom = (TextView) findViewById(R.id.save_change_buttom);//确定按钮
		save_change_buttom.setVisibility(View.VISIBLE);
		save_change_buttom.setText("确定");
		save_change_buttom.setOnClickListener(this);
		
		city_sel = (RelativeLayout) findViewById(R.id.city_sel);//城市选择框
		city_sel.setOnClickListener(this);
		
		city_name = (TextView) findViewById(R.id.city_name);//城市名字框
		
		sex_no = (TextView) findViewById(R.id.sex_no);//性别不限
		boy_lim = (TextView) findViewById(R.id.boy_lim);//男生
		girl_lim = (TextView) findViewById(R.id.girl_lim);//女生
		sex_no.setOnClickListener(this);
		boy_lim.setOnClickListener(this);
		girl_lim.setOnClickListener(this);
		
		all= (TextView) findViewById(R.id.all);//全选
		all.setOnClickListener(this);
		
		sex_ = getIntent().getStringExtra("sex");
		cityName = getIntent().getStringExtra("cityName");
		cityId = getIntent().getStringExtra("cityId");
		
		// setSexLimit stores this value even when it is not 0, 1 or 2; in that case no sex button
		// is highlighted, but the value is still returned on confirm.
		sex = TypeChange.stringToInt(sex_);
		setSexLimit(sex);
		city_name.setText(cityName);
	}
	private void initguidelevel()
	{
		guiderank_grid_view = (GridView)findViewById(R.id.guiderank_gridview);
		guiderankItemsList = new ArrayList<GridItem>();
		guiderankItemsAdapter = new GuideRankItemsAdapter(this, guiderankItemsList);
		guiderank_grid_view.setAdapter(guiderankItemsAdapter);
		guiderank_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Clearing every item before marking the tapped one keeps at most one rank
				// selected, which sureToScreen relies on when it reads the selected id.
				for(int i=0;i<guiderankItemsList.size();i++)
				{
					guiderankItemsList.get(i).setSelect(false);
				}
					guiderankItemsList.get(position).setSelect(true);
				guiderankItemsAdapter.notifyDataSetChanged();
			}
			
		});
		
		// type=2 on the fxCarService query fills the rank grid, and the same endpoint with type=0
		// fills the car grid.
		String url = API.SERVER_ROOT + "fxCarService.do?method=query"
				+"&type="+2;
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {

			@SuppressLint("ShowToast")
			@Override
			public void run() {
					// Only status 0 is parsed; any other status is ignored without a message and
					// leaves the grid empty.
					if (getStatus() == 0) {
						String resp;
						try {
							resp = new String(getData(), "UTF-8");
							JSONObject root = new JSONObject(resp);
							// When success is false, the server message is shown in a toast; when
							// success is true but there is no data array, nothing changes.
							Boolean isSuccess = root.optBoolean("success");
							String message = root.optString("message");
							message = message == null ? "" : message;
							
							JSONArray data = root.optJSONArray("data");
							if (isSuccess) {
								if(data != null)
								{
									for(int i=0;i<data.length();i++)
									{
										GridItem tempItem = new GridItem();
										// Each field re-parses the same JSON object with
										// CarItemData.optCarItemDataFrom, so rank entries carry a
										// name, Id and price just like car entries.
										String car = CarItemData.optCarItemDataFrom(data.getJSONObject(i)).name;
										String Id = CarItemData.optCarItemDataFrom(data.getJSONObject(i)).Id;
										String price = CarItemData.optCarItemDataFrom(data.getJSONObject(i)).price;
										tempItem.setId(Id);
										tempItem.setName(car);
										tempItem.setprice(price);
										// The first entry returned starts selected, so after a
										// non-empty load one rank is already chosen; for example,
										// with three entries only index 0 is marked.
										if(i == 0)
										{
											tempItem.setSelect(true);
										}else
										{
											tempItem.setSelect(false);
										}
										guiderankItemsList.add(tempItem);
									}
									// Setting the adapter again and then notifying makes the grid
									// redraw with the newly appended items.
									guiderank_grid_view.setAdapter(guiderankItemsAdapter);
									guiderankItemsAdapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(ScreenActivtiy.this, message, 3000).show();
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
	private void initcar()
	{
		car_grid_view = (GridView)findViewById(R.id.car_gridview);
		carItemsList = new ArrayList<GridItem>();
		carItemsAdapter = new CarItemsAdapter(this, carItemsList);
		car_grid_view.setAdapter(carItemsAdapter);
		car_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				for(int i=0;i<carItemsList.size();i++)
				{
					carItemsList.get(i).setSelect(false);
				}
					carItemsList.get(position).setSelect(true);
					carItemsAdapter.notifyDataSetChanged();
			}
			
		});
		
		// type=0 selects the car entries for this grid.
		String url = API.SERVER_ROOT + "fxCarService.do?method=query"
				+"&type="+0;
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {

			@SuppressLint("ShowToast")
			@Override
			public void run() {
					if (getStatus() == 0) {
						String resp;
						try {
							resp = new String(getData(), "UTF-8");
							JSONObject root = new JSONObject(resp);
							Boolean isSuccess = root.optBoolean("success");
							String message = root.optString("message");
							message = message == null ? "" : message;
							
							JSONArray data = root.optJSONArray("data");
							if (isSuccess) {
								if(data != null)
								{
									for(int i=0;i<data.length();i++)
									{
										GridItem tempItem = new GridItem();
										String car = CarItemData.optCarItemDataFrom(data.getJSONObject(i)).name;
										String Id = CarItemData.optCarItemDataFrom(data.getJSONObject(i)).Id;
										String price = CarItemData.optCarItemDataFrom(data.getJSONObject(i)).price;
										tempItem.setId(Id);
										tempItem.setName(car);
										tempItem.setprice(price);
										if(i == 0)
										{
											tempItem.setSelect(true);
										}else
										{
											tempItem.setSelect(false);
										}
										carItemsList.add(tempItem);
									}
									// A "无车" entry with an empty id is appended after the server
									// items, so choosing it makes sureToScreen send an empty
									// carServiceId, the same as when nothing is selected.
									GridItem no_car = new GridItem();
									no_car.setId("");
									no_car.setName("无车");
									no_car.setSelect(false);
									carItemsList.add(no_car);
									car_grid_view.setAdapter(carItemsAdapter);
									carItemsAdapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(ScreenActivtiy.this, message, 3000).show();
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
	private void initlanguage()
	{
		language_grid_view = (GridView)findViewById(R.id.language_grid_view);
		languageItemsList = new ArrayList<GridItem>();
		languageItemsAdapter = new LanguageItemsAdapter(this, languageItemsList);
		language_grid_view.setAdapter(languageItemsAdapter);
		language_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// 多选：点击切换选中状态
				GridItem tempItem = languageItemsList.get(position);
				tempItem.setSelect(!tempItem.isSelect());

				languageItemsAdapter.notifyDataSetChanged();
			}
		});
		
		// Languages come from the grouped career-type query, and each entry's Id, not its display
		// name, is what gets returned.
		String url = API.SERVER_ROOT + "fxCareerType.do?method=queryCareerTypeByGroup";
		Log.i("url", url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {

			@SuppressLint("ShowToast")
			@Override
			public void run() {
					if (getStatus() == 0) {
						String resp;
						try {
							resp = new String(getData(), "UTF-8");
							JSONObject root = new JSONObject(resp);
							Boolean isSuccess = root.optBoolean("success");
							String message = root.optString("message");
							message = message == null ? "" : message;
							
							JSONArray data = root.optJSONArray("data");
							if (isSuccess) {
								if(data != null)
								{
									for(int i=0;i<data.length();i++)
									{
										GridItem tempItem = new GridItem();
										String language = LanguageItemData.optLanguageItemDataFrom(data.getJSONObject(i)).name;
										String Id = LanguageItemData.optLanguageItemDataFrom(data.getJSONObject(i)).Id;
										tempItem.setId(Id);
										tempItem.setName(language);
										// As in the other grids the first language starts
										// selected, but because this grid toggles freely the user
										// can deselect it and leave no language chosen.
										if(i == 0)
										{
											tempItem.setSelect(true);
										}else
										{
											tempItem.setSelect(false);
										}
										languageItemsList.add(tempItem);
									}
									language_grid_view.setAdapter(languageItemsAdapter);
									languageItemsAdapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(ScreenActivtiy.this, message, 3000).show();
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
	public void onClick(View v) {
		// Views are matched by identity against the fields assigned in init.
		if(v == back_btn)
		{
			finish();
		}
		else if(v == save_change_buttom)
		{
			sureToScreen();
		}
		else if(v == city_sel)//城市选择器
		{
			Intent selcity = new Intent(ScreenActivtiy.this,SelCityActivity.class);
			// Request code 105 must match the case in onActivityResult that reads the picked city
			// back.
			startActivityForResult(selcity, 105);
		}
		else if(v == sex_no) //性别不限
		{
			setSexLimit(ScreenActivtiy.SEXNO);
		}
		else if(v == boy_lim)//男生
		{
			setSexLimit(ScreenActivtiy.SEXBOY);
		}
		else if(v == girl_lim)//女生
		{
			setSexLimit(ScreenActivtiy.SEXGIRL);
		}
		else if(v == all)
		{
			setAll();
		}
	}
	/**
	 * Flips whether_all and applies the same selected and unselected styles that setSel uses:
	 * alpha_white text on the depth border when on, main_color text on the chat border when off.
	 */
	private void setAll() {
		if(whether_all)
		{
			all.setTextColor(this.getResources().getColor(R.color.main_color));
			all.setBackgroundResource(R.drawable.textview_border_chat);
			whether_all = false;
		}else{
			all.setTextColor(this.getResources().getColor(R.color.alpha_white));
			all.setBackgroundResource(R.drawable.textview_border_depth);
			whether_all = true;
		}
		
		
	}
	/**
	 * Builds the result from the current selections; every value is put as a string except
	 * whether_all.
	 */
	private void sureToScreen() {
		Intent in = new Intent();//创建一个intent
		Bundle bundle = new Bundle();
		bundle.putBoolean("whether_all", whether_all);
		bundle.putString("cityName", cityName);
		bundle.putString("cityId", cityId);
		bundle.putString("sex", sex+"");
		
		String priceServiceId = "";
		// The loop keeps the id of the last selected item; since the click handler leaves at most
		// one selected, this is that item's id, or "" if none is selected.
		for(int i=0;i<guiderankItemsList.size();i++)
		{
			if(guiderankItemsList.get(i).isSelect())
			{
				priceServiceId = guiderankItemsList.get(i).getId();
			}
		}
		// Appending "" turns a null id into the text "null" instead of passing null.
		bundle.putString("priceServiceId", priceServiceId+"");
		
		String carServiceId = "";
		for(int i=0;i<carItemsList.size();i++)
		{
			if(carItemsList.get(i).isSelect())
			{
				carServiceId = carItemsList.get(i).getId();
			}
		}
		bundle.putString("carServiceId", carServiceId+"");
		
		// The list is rebuilt on each confirm so repeated taps do not pile up ids; the selected
		// Ids are joined in grid order by Util.listToString.
		language_name_list = new ArrayList<String>();
		for(int i=0;i<languageItemsList.size();i++)
		{
				if (languageItemsList.get(i).isSelect())
				language_name_list.add(languageItemsList
									.get(i).getId());
		}
		bundle.putString("languageType", Util.listToString(language_name_list)+"");
		
		in.putExtras(bundle);
		// Callers must check result code 114; the Intent carries whether_all, cityName, cityId,
		// sex, priceServiceId, carServiceId and languageType.
		setResult(114, in); //返回码114
		finish();
	}
	/**
	 * Records the choice and restyles all three sex buttons, so exactly one looks selected for
	 * codes 0, 1 and 2.
	 */
	private void setSexLimit(int i) {
		sex = i;
		if(i==ScreenActivtiy.SEXBOY)
		{
			setSel(sex_no,false);
			setSel(boy_lim,true);
			setSel(girl_lim,false);
		}
		else if(i==ScreenActivtiy.SEXGIRL)
		{
			setSel(sex_no,false);
			setSel(boy_lim,false);
			setSel(girl_lim,true);
		}
		else if(i==ScreenActivtiy.SEXNO)
		{
			setSel(sex_no,true);
			setSel(boy_lim,false);
			setSel(girl_lim,false);
		}
	}
	@SuppressLint("NewApi")
	private void setSel(TextView v,boolean sel)
	{
		// Selected style is alpha_white text on the depth border; unselected style is main_color
		// text on the chat border.
		if(sel)
		{
			v.setTextColor(this.getResources().getColor(R.color.alpha_white));
			v.setBackgroundResource(R.drawable.textview_border_depth);
		}else{
			v.setTextColor(this.getResources().getColor(R.color.main_color));
			v.setBackgroundResource(R.drawable.textview_border_chat);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 105 is handled, and resultCode is not checked, so any returned Intent
		// updates the city.
		switch (requestCode) {
		
		case 105:// 选择城市传回来的信息
			// If the picker finishes without an Intent, data is null and the previous city is
			// kept; a missing "city_id" key sets cityId to null.
			if (data != null) {
				Bundle bundle = data.getExtras(); // 城市选择页回传的数据
				cityId = bundle.getString("city_id");// 获取上传的数据
				cityName = bundle.getString("city_name");// 获取上传的数据
				city_name.setText(cityName);
		}
		
		break;
		}
	}
}
