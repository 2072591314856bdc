/*
 * Shows one private-guide order passed in the intent extra "currItemData" and lets the user pick a
 * payment method and go on to pay. It reuses the guide-and-car order layout, putting the guide's
 * tour type and language name into the rank and car-type fields. Date formatting and the status
 * display are borrowed from GuideAndCarOrderActivity. The confirm button starts the pay screen
 * with the order number, and the chosen method is held in pay_way and shown by the two icons.
 */
package com.soltalix.aiyou.center;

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
import com.soltalix.aiyou.demain.PrivateTourguideItemData;

/**
 * 私人导游订单: the private-guide twin of GuideAndCarOrderActivity, on its layout.
 */
public class PrivateTourguideOrderActivity extends Activity implements View.OnClickListener {
	private ImageButton back_btn;
	private TextView order_type, sure;
	private ImageView alipay, weixin;
	/**
	 * 1 is alipay and 2 is weixin, as setPayWay draws them; it starts at 1.
	 */
	private int pay_way = 1;
	PrivateTourguideItemData currItemData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.order_guideandcar_layout);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		TextView left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getString(R.string.sure_to_buy));
		order_type = (TextView) findViewById(R.id.order_type);
		alipay = (ImageView) findViewById(R.id.alipay);
		alipay.setOnClickListener(this);
		weixin = (ImageView) findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		sure = (TextView) findViewById(R.id.sure);
		sure.setText(getString(R.string.sure_to_buy));
		sure.setOnClickListener(this);

		// The extra is required: every field below reads it directly.
		currItemData = (PrivateTourguideItemData) getIntent().getSerializableExtra("currItemData");
		((TextView) findViewById(R.id.order_num)).setText(currItemData.orderNo);
		((TextView) findViewById(R.id.people_num)).setText(currItemData.personNum + "人");
		((TextView) findViewById(R.id.phone_num)).setText(currItemData.tel);
		((TextView) findViewById(R.id.guide_rank)).setText(currItemData.tourType);
		((TextView) findViewById(R.id.car_type)).setText(currItemData.languageTypeName);
		((TextView) findViewById(R.id.time)).setText(GuideAndCarOrderActivity.getFormatedDateTime(currItemData.endtime));
		((TextView) findViewById(R.id.price)).setText(currItemData.price);
		// The shared helper gets the order status together with the confirm button and the
		// order-type label.
		GuideAndCarOrderActivity.setOrderType(currItemData.status, sure, order_type);
		// Status "5" hides the payment row; status must be non-null, since equals is called on it.
		if (currItemData.status.equals("5")) {
			((LinearLayout) findViewById(R.id.order_pay)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		} else if (v == alipay) {
			setPayWay(1);
		} else if (v == weixin) {
			setPayWay(2);
		} else if (v == sure) {
			startActivity(new Intent(this, PayDemoActivity.class).putExtra("ordercode", currItemData.orderNo));
		}
	}

	/**
	 * Stores the choice and swaps both icons so exactly one shows as on: 1 lights alipay, 2 lights
	 * weixin.
	 */
	private void setPayWay(int pay_way) {
		this.pay_way = pay_way;
		alipay.setImageResource(pay_way == 1 ? R.drawable.alipay_on : R.drawable.alipay_off);
		weixin.setImageResource(pay_way == 2 ? R.drawable.weixin_pay_on : R.drawable.weixin_pay_off);
	}
}
