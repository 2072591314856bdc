/*
 * Lists the scenic spots for one city and returns the ones the user has checked. onCreate reads
 * cityId from the intent and requests spots near the last saved coordinates. The async callback
 * fills spotList, hands it to SpotItemAdapter and shows an empty view when nothing came back. The
 * confirm button walks the list view's checked positions, joins the matching ids and names with
 * Util.listToString and returns them under result code 102.
 */
package com.soltalix.aiyou.center;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.SpotItemAdapter;
import com.soltalix.aiyou.demain.SpotItemData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelSpotActivity extends Activity implements View.OnClickListener {
	private ImageButton back_btn;// 返回/退出按钮
	private TextView save_change_buttom,left_title_name;
	/**
	 * City whose spots are requested, taken from the launching intent's "cityId" extra.
	 */
	private String cityId;
	View guidesEmptyView;
	ListView spotListView;

	/**
	 * The same list object is handed to the adapter, and onClick reads list-view positions as
	 * indexes into it.
	 */
	ArrayList<SpotItemData> spotList = new ArrayList<SpotItemData>();
	SpotItemAdapter spotItemAdapter;

	/**
	 * Coordinates kept as stored strings and sent unparsed; empty when none were saved.
	 */
	String LatPointString,LonPointString;
	SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.sel_spot_layout);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.spot_name));

		save_change_buttom = (TextView) findViewById(R.id.save_change_buttom);
		save_change_buttom.setText("确定");
		save_change_buttom.setVisibility(View.VISIBLE);
		save_change_buttom.setOnClickListener(this);

		init();
		// Read after init, so the adapter exists before the request callback can fill it.
		cityId = getIntent().getStringExtra("cityId");
		getSpotList(cityId);
	}

	private void init() {
		spotListView = (ListView) findViewById(R.id.spot_list);

		spotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				spotListView.getCheckedItemPositions().get(position);
			}
		});

		guidesEmptyView = findViewById(R.id.guides_message_emptyid);
		guidesEmptyView.setVisibility(View.GONE);

		spotItemAdapter = new SpotItemAdapter(this);
		spotListView.setAdapter(spotItemAdapter);
	}
	
	public void getSpotList(String cityId) {
		// Reads the last location saved under "userAddressInfo"; missing keys yield "", so the
		// request still goes out with empty lng and lat.
		sharedPreferences = getSharedPreferences("userAddressInfo", MODE_PRIVATE);
		LatPointString = sharedPreferences.getString("LatPoint", "");
		LonPointString = sharedPreferences.getString("LonPoint", "");
		// cityId is appended unencoded; a missing extra becomes the text "null".
		String url = API.SERVER_ROOT+"fxLocation.do?method=querySpot"
				+"&cityId=" + cityId
				+"&lng=" + LonPointString
				+"&lat=" + LatPointString;

		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@Override
			public void run() {
				if (getStatus() == 0) {

					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						message = (message == null) ? "" : message;
						JSONArray arraydata = root.optJSONArray("data");

						if (isSuccess) {
							// A successful reply without a data array only toasts, and spotList
							// keeps whatever it held.
							if (arraydata != null) {
								if (arraydata.length() > 0) {
									for (int i = 0; i < arraydata.length(); i++) {
										// Each reply is appended to spotList without clearing it
										// first.
										spotList.add(SpotItemData
												.optSpotItemDataFrom(arraydata
														.getJSONObject(i)));
									}
								}
								if (spotList.size() != 0) {
									guidesEmptyView.setVisibility(View.GONE);
									for (int p = 0; p < spotList
											.size(); p++) {
										spotItemAdapter.spotList = spotList;
									}
									spotItemAdapter.notifyDataSetChanged();
								} else {
									// With no spots the adapter is set again, and the empty view
									// is made visible and attached so it shows in place of rows.
									spotItemAdapter.spotList = spotList;
									spotListView.setAdapter(spotItemAdapter);
									guidesEmptyView
											.setVisibility(View.VISIBLE);
									spotListView
											.setEmptyView(guidesEmptyView);
								}
							} else {
								Toast.makeText(SelSpotActivity.this,
										"未获取到景点数据", 3000).show();
							}
						} else {
							Toast.makeText(SelSpotActivity.this,
									"获取景点数据失败" + message, 3000).show();
						}
					} catch (final UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (final JSONException e) {
						e.printStackTrace();
					} catch (final Exception e) {
						e.printStackTrace();
					}


				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		} else if (v == save_change_buttom) {
			List<String> spot_id_list = new ArrayList<String>();
			List<String> spot_name_list = new ArrayList<String>();
			for (int i = 0; i < spotItemAdapter.getCount(); i++) {

				SparseBooleanArray check = spotListView.getCheckedItemPositions();
				// SparseBooleanArray.get returns false for positions never checked, so unchecked
				// rows are skipped.
				boolean checked = check.get(i);
				if (checked) {
					spot_id_list.add(spotList.get(i).spotId);
					spot_name_list.add(spotList.get(i).spotName);
				}
			}
			Intent in = new Intent();
			Bundle bu = new Bundle();
			// Both strings come from lists built in the same pass, so the nth id and the nth name
			// belong to the same spot; with nothing checked both lists are empty.
			bu.putString("spotIdStr", Util.listToString(spot_id_list));
			bu.putString("spotNameStr", Util.listToString(spot_name_list));
			in.putExtras(bu);
			// The caller must match result code 102 to read spotIdStr and spotNameStr.
			setResult(102, in);
			finish();
		}
	}

}
