/*
 * Shows cities fetched from the server and returns the tapped city's area id and name to the
 * caller as the activity result. onCreate wires the list to an ArrayAdapter of names and starts
 * the request. The HttpTask callback parses the JSON reply and fills two collections, the cities
 * list and the adapter, in the same order, so a list position indexes both.
 */
package com.soltalix.aiyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.demain.CityItemData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择: lists the cities (fxLocation queryList) and returns the tapped one as "city_id" and
 * "city_name".
 */
public class SelCityActivity extends Activity implements View.OnClickListener {
	private ImageButton back_btn;
	private ListView cityListView;
	private View emptyView;
	/**
	 * Kept parallel to cityAdapter: entry i is the city whose name is row i, which the item click
	 * relies on.
	 */
	private final List<CityItemData> cities = new ArrayList<CityItemData>();
	private ArrayAdapter<String> cityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.travel_spot_sel_layout);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		TextView left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setText("选择城市");
		emptyView = findViewById(R.id.guides_message_emptyid);
		cityListView = (ListView) findViewById(R.id.travel_spot_list);
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		cityListView.setAdapter(cityAdapter);
		// The empty view stays shown until the reply adds names, and it remains if the request
		// fails or returns no cities.
		cityListView.setEmptyView(emptyView);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityItemData city = cities.get(position);
				Intent data = new Intent();
				data.putExtra("city_id", city.areaId);
				data.putExtra("city_name", city.name);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		getCityList();
	}

	private void getCityList() {
		HttpHelper.getUrlDataAsyncFull(API.SERVER_ROOT + "fxLocation.do?method=queryList", new HttpTask() {
			public void run() {
				// A non-zero status counts as a network failure; only a toast is shown and the
				// list stays empty.
				if (getStatus() != 0) {
					Toast.makeText(SelCityActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// The reply is read as UTF-8 JSON with success, message and data fields;
					// success false or a missing data array shows the server's message instead.
					JSONObject root = new JSONObject(new String(getData(), "UTF-8"));
					JSONArray data = root.optJSONArray("data");
					if (!root.optBoolean("success") || data == null) {
						Toast.makeText(SelCityActivity.this, root.optString("message"), Toast.LENGTH_SHORT).show();
						return;
					}
					for (int i = 0; i < data.length(); i++) {
						// Each city goes into both collections in one step, so positions stay
						// aligned.
						CityItemData city = CityItemData.optCityItemDataFrom(data.getJSONObject(i));
						cities.add(city);
						cityAdapter.add(city.name);
					}
				} catch (Exception e) {
					// A parse error keeps whatever cities were added before it, and no message is
					// shown.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		}
	}
}
