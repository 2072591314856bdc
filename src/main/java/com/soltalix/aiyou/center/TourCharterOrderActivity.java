/*
 * Shows a confirmation screen for one tour charter order passed in through the intent, and lets
 * the user pick a payment method and go on to pay. onCreate inflates the layout and stores the
 * activity in the static context. Then init looks up the views and bindValue fills them from the
 * order. The order status sets the label text and whether the confirm button is enabled, through
 * setOrderType and setButton, which read that static context for colors. Tapping the enabled
 * confirm button starts the payment screen with the order number.
 */
package com.soltalix.aiyou.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.soltalix.aiyou.demain.TourCharterItemData;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("ResourceAsColor")
public class TourCharterOrderActivity extends Activity implements View.OnClickListener {
	/**
	 * Static so that the static setButton can load color resources; it holds the most recently
	 * created instance of this screen, so setOrderType works only after some onCreate has run.
	 */
	private  static	Context			context;
	private ImageButton				back_btn;
	private TextView				left_title_name;
	
	private TextView				order_num;
	private TextView				order_type;
	private TextView				go_time;			//出行日期
	private TextView				phone_num;			///联系电话
	private TextView				car_type;			//用车类型
	private TextView				time;				//时间	
	private TextView				price;				//价格
	private ImageView				alipay;				//支付宝支付
	private ImageView				weixin;				//微信支付
	private	TextView				sure;	
	
	private LinearLayout			order_pay;		
	TourCharterItemData				currItemData;
	/**
	 * Set by setPayWay, 1 for Alipay and 2 for WeChat; it starts at 1, which matches the Alipay
	 * icon being the default choice.
	 */
	private int						pay_way=1;			//支付方式选择
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去掉Activity上面的标题

		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.order_tourcharter_layout);
		context=TourCharterOrderActivity.this;
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.sure_to_buy));
		init();
		bindValue();
	}
	
	private void init()
	{
		order_num=(TextView)this.findViewById(R.id.order_num);
		order_type=(TextView)this.findViewById(R.id.order_type);
		go_time=(TextView)this.findViewById(R.id.go_time);
		phone_num=(TextView)this.findViewById(R.id.phone_num);
		car_type=(TextView)this.findViewById(R.id.car_type);
		time=(TextView)this.findViewById(R.id.time);
		price=(TextView)this.findViewById(R.id.price);
		order_pay=(LinearLayout)this.findViewById(R.id.order_pay);
		
		
		alipay=(ImageView)this.findViewById(R.id.alipay);
		alipay.setOnClickListener(this);
		weixin=(ImageView)this.findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		
		sure=(TextView)this.findViewById(R.id.sure);
		sure.setText(getResources().getString(R.string.sure_to_buy));
		sure.setOnClickListener(this);
		
	
	}
	private void bindValue(){
		Intent intent = getIntent();
		// The caller must put a serializable TourCharterItemData under the key "currItemData";
		// every value shown below is read from it.
		currItemData = (TourCharterItemData) intent.getSerializableExtra("currItemData");
		order_num.setText(currItemData.orderNo);
		// tourtime is shown with hour and minute, while endtime below is shown as a date only.
		go_time.setText(getFormatedTime(currItemData.tourtime));
		phone_num.setText(currItemData.tel);
		car_type.setText(currItemData.carServiceName);
		time.setText(getFormatedDateTime(currItemData.endtime));
		price.setText(currItemData.price);
		setOrderType(currItemData.status, sure, order_type);
		// Status "5" (completed) hides the whole payment-method section, not only the confirm
		// button.
		if(currItemData.status.equals("5"))
		{
			this.order_pay.setVisibility(View.GONE);
		}
	
		
	}
	
	/**
	 * Maps the status string to a label and a button state, and only "1" (confirmed) enables the
	 * button. Values "0" and "2" to "5" disable it, and a status outside 0 to 5 leaves both views
	 * unchanged. Example: "3" shows 支付中 with a gray, disabled button.
	 */
	public static void setOrderType(String status,TextView sure,TextView ordertype){
		// 5：已完成 4:已支付 3:支付中 2:已取消1:已确认0:等待确认
		//按钮显示可以支付已支付已取消等待
		if (status.equals("5")) {
			sure.setEnabled(false);
			ordertype.setText("已完成");
			setButton(false, sure);
		} else if (status.equals("4")) {
			sure.setEnabled(false);
			ordertype.setText("已支付");
			setButton(false, sure);
		}else if (status.equals("3")) {
			sure.setEnabled(false);
			ordertype.setText("支付中");
			setButton(false, sure);
		}else if (status.equals("2")) {
			sure.setEnabled(false);
			ordertype.setText("已取消");
			setButton(false, sure);
		}else if (status.equals("1")) {
			setButton(true, sure);//可点击，替用户选择支付方式
			ordertype.setText("已确认");
		} else if (status.equals("0")) {
			setButton(false, sure);
			ordertype.setText("等待确认");
		} 
	}
	
	/**
	 * Enabled uses white text on the confirm-button style and disabled uses gray text on the white
	 * bordered background, so the look always follows the enabled flag.
	 */
	private static void setButton(boolean enabled,TextView sure) {
		if (enabled) {
			sure.setEnabled(true);
			sure.setTextColor(context.getResources().getColor(R.color.alpha_white));
			sure.setBackgroundResource(R.drawable.buttom_sure_style);
		} else {
			sure.setEnabled(false);
			sure.setTextColor(context.getResources().getColor(R.color.text_gray));
			sure.setBackgroundResource(R.drawable.textview_suregborder_white);
		}		
	}

	/**
	 * Treats dateTime as milliseconds since the epoch and formats it as year-month-day in the
	 * device's default time zone; adding test changes nothing because it is 0.
	 */
	public static String getFormatedDateTime(long dateTime) {
		final String pattern = "yyyy-MM-dd";
		final SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		long test=0L;
		return sDateFormat.format(new java.sql.Date(test + dateTime));
	}
	/**
	 * Same conversion as getFormatedDateTime but adds hours and minutes in 24-hour form.
	 */
	public static String getFormatedTime(long dateTime) {
		final String pattern = "yyyy-MM-dd HH:mm";
		final SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		long test=0L;
		return sDateFormat.format(new java.sql.Date(test + dateTime));
	}

	@Override
	public void onClick(View v) {
		if(v==back_btn){
			finish();
		}else if(v==alipay){
			setPayWay(1);
		}else if(v==weixin){
			setPayWay(2);
		}else if(v==sure){
			// The order number is handed to the payment screen under the key "ordercode".
			startActivity(new Intent(this, PayDemoActivity.class).putExtra("ordercode", currItemData.orderNo));
		}
	}
	/**
	 * 选择支付方式
	 * @param payWay
	 */
	private void setPayWay(int payWay) {
		// Highlights the chosen icon and dims the other; a value other than 1 or 2 is stored but
		// leaves both icons as they were.
		this.pay_way=payWay;
		if(payWay==1){
			alipay.setImageResource(R.drawable.alipay_on);
			weixin.setImageResource(R.drawable.weixin_pay_off);
		}else if(payWay==2){
			alipay.setImageResource(R.drawable.alipay_off);
			weixin.setImageResource(R.drawable.weixin_pay_on);
		}
	}

	

}
