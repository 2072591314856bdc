/*
 * Lists guide spots passed in as two string extras. Util.StringToList turns these into a name list
 * and a store id list, which must line up by position. An empty name list shows the empty view and
 * never attaches the adapter; otherwise the adapter gets the names. Tapping an item finds its
 * position by name and opens TravelSpotInfoActivity with the store id at that position.
 */
package com.soltalix.aiyou.tourguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.TravelSpotItemAdapter;
import com.soltalix.aiyou.demain.TravelSpotItemClickListener;
import com.soltalix.aiyou.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TravelSpotListActivity extends Activity implements View.OnClickListener, TravelSpotItemClickListener {
	private ImageButton back_btn;
	private TextView left_title_name;
	
	ListView TravelSpotListView;
	View guidesEmptyView;
	TravelSpotItemAdapter travelSpotAdapter;
	
	List<String> spotList = new ArrayList<String>();
	List<String> spot_storeIdlist = new ArrayList<String>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.travel_spot_sel_layout);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText("导游景点");
		
		TravelSpotListView = (ListView) findViewById(R.id.travel_spot_list);
		guidesEmptyView = (View) findViewById(R.id.guides_message_emptyid);
		// Hidden until the name list is known to be empty.
		guidesEmptyView.setVisibility(View.GONE);
		
		
		spotList = Util.StringToList(getIntent().getStringExtra("spot_list"));
		spot_storeIdlist = Util.StringToList(getIntent().getStringExtra("spot_storeIdlist"));
		
		travelSpotAdapter = new TravelSpotItemAdapter(this);
		if(spotList.size() == 0){
			guidesEmptyView.setVisibility(View.VISIBLE);
			TravelSpotListView.setEmptyView(guidesEmptyView);
		}
		else{
			
			travelSpotAdapter.spotList =  spotList;
			TravelSpotListView.setAdapter(travelSpotAdapter);
			travelSpotAdapter.notifyDataSetChanged();
		}
		

		// The loop sets the same listener once per spot, so with no spots no listener is set.
		for(int i = 0; i < spotList.size(); i++)
		{
			travelSpotAdapter.setItemClickListener(this);  
		}
	}

	
	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		}
	}
	
	
	@Override
	public void OnItemClick(String item) {
		Intent intent = new Intent(TravelSpotListActivity.this, TravelSpotInfoActivity.class);
		int j = 0;
		// Scans the whole list, so with duplicate names the last match wins. An unknown name
		// leaves j at 0 and opens the first spot's store.
		for(int i = 0; i < spotList.size(); i++)
		{
			if(spotList.get(i).equals(item)){
				j = i;
			}
		}
        Bundle bundle=new Bundle();
        // spot_storeIdlist must have an entry at index j, or get throws IndexOutOfBoundsException.
        bundle.putString("storeId", spot_storeIdlist.get(j));
        //将Bundle传入intent里面
        intent.putExtras(bundle);
	    startActivity(intent);
	}
}
