/*
 * Lets the user filter strategies by city and sort order, starting from the "cityName", "cityId"
 * and "order" intent extras. Another city is picked through SelCityActivity with request code 105.
 * Confirming returns all three values with result code 115, while back closes the screen without
 * setting a result.
 */
package com.soltalix.aiyou.strategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.SelCityActivity;

public class StrategyScreenActivtiy extends Activity implements View.OnClickListener {

	private ImageButton back_btn;
	private TextView left_title_name;
	private TextView save_change_buttom;
	private RelativeLayout city_sel;
	private TextView city_name;
	private TextView price;
	private TextView distance;
	
	
	private String cityId;
	private String cityName;
	/**
	 * Replaced by the intent's "order" extra in initBindValue, then set to "0" or "1" by the two
	 * sort buttons.
	 */
	private String order="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.strategy_screen_layout);
		// init must run first, because setSortWay and city_name use the views it looks up.
		init();
		initBindValue();
	}

	private void init() {

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.strategy_screen));
		
		save_change_buttom = (TextView) findViewById(R.id.save_change_buttom);
		save_change_buttom.setVisibility(View.VISIBLE);
		save_change_buttom.setText("确定");
		save_change_buttom.setOnClickListener(this);
		
		city_sel = (RelativeLayout) findViewById(R.id.city_sel);
		city_name = (TextView) findViewById(R.id.city_name);
		city_sel.setOnClickListener(this);
		
		price  = (TextView) findViewById(R.id.price);
		distance  = (TextView) findViewById(R.id.distance);
		price.setOnClickListener(this);
		distance.setOnClickListener(this);
		
	}

	private void initBindValue() {
		cityName = getIntent().getStringExtra("cityName");
		cityId = getIntent().getStringExtra("cityId");
		order = getIntent().getStringExtra("order");
		setSortWay(order);
		city_name.setText(cityName);
	}
	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		} else if (v == save_change_buttom) {
			sureToStrategyScreen();
		} else if(v == city_sel){
			Intent selcity = new Intent(this, SelCityActivity.class);
			startActivityForResult(selcity, 105);
		} else if(v == price){
			// The price view selects order "1" and the distance view selects "0".
			setSortWay("1");
		} else if(v == distance){
			setSortWay("0");
		}
	}


	private void sureToStrategyScreen(){
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("cityName", cityName);
		bundle.putString("cityId", cityId);
		bundle.putString("order", order);
		in.putExtras(bundle);
		// The caller reads the extras cityName, cityId and order together with result code 115.
		this.setResult(115,in);
		finish();
	}
	/**
	 * "0" gives the price view the main colour and chat border, and "1" gives them to the distance
	 * view. Any other value is stored but leaves the styles unchanged.
	 */
	private void setSortWay(String way){
		order = way+"";
		if(way.equals("0")){
			price.setTextColor(getResources().getColor(R.color.main_color));
			distance.setTextColor(getResources().getColor(R.color.alpha_white));
			price.setBackgroundResource(R.drawable.textview_border_chat);
			distance.setBackgroundResource(R.drawable.textview_border_depth);
		} else if(way.equals("1")){
			price.setTextColor(getResources().getColor(R.color.alpha_white));
			distance.setTextColor(getResources().getColor(R.color.main_color));
			price.setBackgroundResource(R.drawable.textview_border_depth);
			distance.setBackgroundResource(R.drawable.textview_border_chat);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The city picker's result code is not checked. A null reply keeps the current city, and
		// otherwise the city_id and city_name extras replace it.
		switch (requestCode) {
		case 105:
			if(data != null){
				Bundle bundle = data.getExtras();
				cityId = bundle.getString("city_id");
				cityName = bundle.getString("city_name");
				city_name.setText(cityName);
			}
			break;
		}
	}
}
