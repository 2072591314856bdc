/*
 * Shows one guide-and-car order taken from the "currItemData" intent extra, sets its status label,
 * and lets the user pick a pay method and go on to payment. onCreate inflates the layout, then
 * init looks up the views, then bindValue fills them. That order matters because bindValue writes
 * into the fields that init sets. The static setOrderType turns a status code into a label and
 * sets the confirm button's state. The confirm button is enabled only for status "1", and clicking
 * it starts PayDemoActivity with the order number.
 */
package com.soltalix.aiyou.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.alipay.PayDemoActivity;
import com.soltalix.aiyou.demain.GuideAndCarItemData;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint({ "ResourceAsColor", "SimpleDateFormat" })
public class GuideAndCarOrderActivity extends Activity implements View.OnClickListener {
	
	private TextView left_title_name;
	private TextView order_num ;
	private TextView people_num ;
	private TextView phone_num ;
	private TextView guide_rank ;
	private TextView car_type ;
	private TextView time ;
	private TextView price ;
	private TextView sure ;
	private LinearLayout order_pay ;
	private TextView order_type ;
	private ImageView alipay ;
	private ImageView weixin ;
	// Holds 1 when the alipay icon is highlighted and 2 when the weixin icon is, as written by
	// setPayWay; it starts at 1.
	private int pay_way = 1 ;
	private ImageButton back_btn ;
	GuideAndCarItemData currItemData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with the ExitApplication singleton before the layout is set.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.order_guideandcar_layout);
		
		back_btn = (ImageButton)this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		left_title_name = (TextView)this.findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.sure_to_buy));
		// init must come first, because bindValue writes into the views that init looks up.
		init();
		bindValue() ;
	}
	
	private void init() {
		order_num = (TextView)this.findViewById(R.id.order_num);
		people_num = (TextView)this.findViewById(R.id.people_num);
		phone_num = (TextView)this.findViewById(R.id.phone_num);
		guide_rank = (TextView)this.findViewById(R.id.guide_rank);
		car_type = (TextView)this.findViewById(R.id.car_type);
		time = (TextView)this.findViewById(R.id.time);
		price = (TextView)this.findViewById(R.id.price);
		order_pay = (LinearLayout)this.findViewById(R.id.order_pay);
		order_type = (TextView)this.findViewById(R.id.order_type);
		alipay = (ImageView)this.findViewById(R.id.alipay);
		alipay.setOnClickListener(this);
		weixin = (ImageView)this.findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		sure = (TextView)this.findViewById(R.id.sure);
		sure.setText(getResources().getString(R.string.sure_to_buy));
		sure.setOnClickListener(this);
	}
	
	private void bindValue() {
		
		Intent intent = getIntent();
		// The extra must be present; if it is absent this gives null and the field reads below
		// throw NullPointerException.
		currItemData = (GuideAndCarItemData)intent.getSerializableExtra("currItemData");
		
		order_num.setText(currItemData.orderNo);
		people_num.setText(currItemData.personNum+"人");
		phone_num.setText(currItemData.tel);
		guide_rank.setText(currItemData.tourType);
		car_type.setText(currItemData.carServiceName);
		// endtime is shown as a date only, with no time of day, through getFormatedDateTime.
		time.setText(getFormatedDateTime(currItemData.endtime));
		price.setText(currItemData.price);

		setOrderType(currItemData.status, sure, order_type);
		// A finished order ("5") also hides the payment method row, on top of the disabled button
		// that setOrderType sets.
		if(currItemData.status.equals("5")) {
			order_pay.setVisibility(View.GONE);
		}
		
	}
	// Matches the status string against "0" to "5". Only "1" enables the confirm button, and "0"
	// and "2" to "5" disable it. Any other value leaves both the label and the button as they
	// were. A null status throws, because equals is called on it.
	public static void setOrderType (String status,TextView sure,TextView ordertype) {
		if(status.equals("5")) { 
			sure.setEnabled(false);
			ordertype.setText("已完成");
			
			setButton(false,sure);
			
		}else if(status.equals("4")) {
			sure.setEnabled(false);
			ordertype.setText("已支付");
			setButton(false,sure);
		}else if(status.equals("3")) {
			sure.setEnabled(false);
			ordertype.setText("支付中");
			setButton(false,sure);
		}else if(status.equals("2")) {
			sure.setEnabled(false);
			ordertype.setText("已取消");
			setButton(false,sure);
		}else if(status.equals("1")) {
			setButton(true,sure);
			ordertype.setText("已确认");
		}else if(status.equals("0")) {
			setButton(false,sure);
			ordertype.setText("等待确认");
		}
	}
	
	// Sets the enabled flag, text colour and background together, so the button's look always
	// matches whether it can be pressed.
	private static void setButton(boolean enabled, TextView sure) {
		if(enabled) {
			sure.setEnabled(true);
			sure.setTextColor(sure.getResources().getColor(R.color.alpha_white));
			sure.setBackgroundResource(R.drawable.buttom_sure_style);
		} else {
			sure.setEnabled(false);
			sure.setTextColor(sure.getResources().getColor(R.color.text_gray));
			sure.setBackgroundResource(R.drawable.textview_suregborder_white);
		}
	}



	// Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone. For example,
	// 86400000 gives 1970-01-02 under UTC, while a zone behind UTC gives 1970-01-01.
	public static String getFormatedDateTime(long dateTime){
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		long t = 0 + dateTime;
		
		return sDateFormat.format(new Date(t));
	} 

	@Override
	public void onClick(View v) {
		if(v == back_btn) {
			this.finish();
		}else if(v == alipay) {
			setPayWay(1);
		}else if(v == weixin) {
			setPayWay(2);
		}else if(v==sure){
			// A disabled view does not deliver clicks, so this runs only for status "1". The order
			// number is passed under the key "ordercode".
			startActivity(new Intent(this, PayDemoActivity.class).putExtra("ordercode", currItemData.orderNo));
		}
		
	}
	// Any value other than 1 or 2 is stored but leaves both icons unchanged.
	private void setPayWay (int pay_way) {
		this.pay_way = pay_way;
		if(pay_way == 1) {
			alipay.setImageResource(R.drawable.alipay_on);
			weixin.setImageResource(R.drawable.weixin_pay_off);
		} else if(pay_way == 2) {
			alipay.setImageResource(R.drawable.alipay_off);
			weixin.setImageResource(R.drawable.weixin_pay_on);
		}
	}


}
