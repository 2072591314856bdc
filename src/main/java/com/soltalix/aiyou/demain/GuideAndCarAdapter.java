/*
 * Binds guide-and-car orders to list rows and lets the user cancel or pay each one. getView reuses
 * a row's needsHolder, which fills in the order number, end date, price and status label. The
 * holder enables the cancel button only for status "0" and the pay button only for status "1".
 * Cancel opens a confirmation dialog, then posts the order id to the server; on success the order
 * is marked status "2" and its row is relabelled. Pay opens GuideAndCarOrderActivity with the
 * order in the intent's bundle. The static fields hold the fragment and the open dialog, which the
 * holder's static helpers read.
 */
package com.soltalix.aiyou.demain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.center.GuideAndCarFragment;
import com.soltalix.aiyou.center.GuideAndCarOrderActivity;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideAndCarAdapter extends BaseAdapter {
	/**
	 * Shared by every adapter instance; the dialog's OK and Cancel buttons dismiss whichever
	 * dialog this field holds at the moment of the tap.
	 */
	static Dialog builder;
	/**
	 * Static, so each new adapter overwrites it, and every holder's button colours, dialog and
	 * toasts go through the fragment most recently passed to a constructor; its getActivity()
	 * supplies the context for inflation and toasts.
	 */
	static GuideAndCarFragment mContext;
	public ArrayList<GuideAndCarItemData> guideAndCarList = new ArrayList<GuideAndCarItemData>();
	GuideAndCarItemClickListener listener;
	
	public GuideAndCarAdapter(GuideAndCarFragment mcontext){
		this.mContext = mcontext;
	}

	@Override
	public int getCount() {
		return guideAndCarList.size();
	}

	@Override
	public Object getItem(int position) {
		return guideAndCarList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, then asks the list view to redraw.
	 */
	public void setItems(ArrayList<GuideAndCarItemData> itemslist) {
		this.guideAndCarList = itemslist;
		this.notifyDataSetChanged();
	}
	
	public void setItemClickListener(GuideAndCarItemClickListener listener){
		this.listener=listener;
	}

	/**
	 * Caches one row's views; a recycled row keeps its holder in the row's tag, so the same holder
	 * is rebound to different orders over time.
	 */
	static class needsHolder {
		GuideAndCarItemData data;
		public TextView order_id;
		public TextView order_type;
		public TextView time;
		public TextView money;
		public TextView cancel;
		public TextView pay;
		public LinearLayout pay_lay;
		public float dp;
		
		public static needsHolder createFrom(View convertView) {
			needsHolder holder = new needsHolder();
			holder.order_id = (TextView) convertView.findViewById(R.id.order_id);
			holder.order_type = (TextView) convertView.findViewById(R.id.order_type);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.cancel = (TextView) convertView.findViewById(R.id.cancel);
			holder.pay = (TextView) convertView.findViewById(R.id.pay);
			holder.pay_lay = (LinearLayout) convertView.findViewById(R.id.pay_lay);
			
			return holder;
		}
		/**
		 * Every view is set on each call, since the row may last have shown another order. The
		 * order is also stored as order_type's tag, and the cancel callback compares against it to
		 * tell whether the row still shows that order.
		 */
		public void bindData(final Context mContext,final GuideAndCarItemData item) {
			
			data = item;
			order_type.setTag(item);
			order_id.setText(data.orderNo);//订单号
			time.setText(getFormatedDateTime(data.endtime));//日期
			money.setText(new StringBuilder().append(data.price).toString());//价格
			setOrderType(data.status,pay_lay,order_type);
			// Reads the holder's data field when clicked, so it acts on the order bound at that
			// moment; data.id, not orderNo, is what reaches the server.
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showTips(data.id+"",pay_lay,order_type,data);// 提示取消
				}
			});
			
			pay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,GuideAndCarOrderActivity.class);
					Bundle bundle =new Bundle();
					bundle.putSerializable("currItemData", item);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			// Status "0" makes only cancel active and "1" makes only pay active; any other status
			// disables both, e.g. "2" after a cancel.
			if (data.status.equals("0")) {
				setButton(true, cancel);
			} else{
				setButton(false, cancel);
			}
			if (data.status.equals("1")) {
				setButton(true, pay);
			} else{
				setButton(false, pay);
			}
		}

		/**
		 * true gives an enabled button in the main colour with the buttom_wstyle background; false
		 * gives a disabled gray button with a white bordered background.
		 */
		private static void setButton(boolean b, TextView v) {
			if(b) {
				v.setEnabled(true);
				v.setTextColor(mContext.getResources().getColor(R.color.main_color));
				v.setBackgroundResource(R.drawable.buttom_wstyle);
			} else {
				v.setEnabled(false);
				v.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				v.setBackgroundResource(R.drawable.textview_gborder_white);
			}
		}
		/**
		 * The orderNo parameter actually receives the order id as text, and it is passed on
		 * unchanged to the cancel request.
		 */
		static void showTips(final String orderNo, final LinearLayout pay_lay, final TextView order_type,final GuideAndCarItemData data) {
			builder= new AlertDialog.Builder(mContext.getActivity())
			.create();
	
			View textEntryView = LayoutInflater.from(mContext.getActivity()).inflate(
			R.layout.sure_cancel_layout, null);
			builder.setCancelable(true);//点击外部取消
			builder.show();
			// The custom layout is set after show() because AlertDialog installs its own content
			// when first shown, which would replace a view set earlier.
			builder.setContentView(textEntryView);
			TextView btnOK = (TextView) textEntryView.findViewById(R.id.dialog_ok);
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();

					gotoCancelOrder(orderNo,  pay_lay, order_type, data);// 提示取消
				}
			});
			TextView btnCancel = (TextView) textEntryView.findViewById(R.id.dialog_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					builder.dismiss();
				}
			});
		}
	/**
	 * 取消订单
	 */
private static void gotoCancelOrder(final String orderNo,final LinearLayout pay_lay, final TextView order_type, final GuideAndCarItemData data) {
	
		// Posts a single id parameter to the cancel method; the response is handled later in the
		// task's run().
		String url = API.SERVER_ROOT + "fxTourGuideAndCarService.do?method=cancel";
		HttpHelper.postUrlDataFull(url, getHttpHeaderPictrueMap(orderNo),
				new HttpTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						// A task status of 0 is treated as a received response; any other status
						// shows only the network error toast.
						if (getStatus() == 0) {
								String str;		
								// Result code: 0 success, -1 server refused, -2 bad encoding, -3
								// unparsable JSON, -4 any other exception. Only codes below -1 add
								// the parse-error toast with the code appended, e.g. ending in -3
								// for malformed JSON.
								int tmpStatus = 0;
								try {
									str = new String(getData(), "UTF-8");
									JSONObject root = new JSONObject(str);
									boolean isSuccess = root.optBoolean("success");
									root.optString("message");
									if (isSuccess) {
										tmpStatus = 0;
										// The order keeps its new status for later binds; the
										// views change only while they still show this order.
										data.status = "2";
										if (order_type.getTag() == data) {
											pay_lay.setVisibility(View.GONE);
											order_type.setText("已取消");
										}
										Toast.makeText(mContext.getActivity(),"删除订单成功",3000).show();
									} else {
										Toast.makeText(mContext.getActivity(),"删除订单失败",3000).show();
										tmpStatus = -1;
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									tmpStatus = -2;
								} catch (JSONException e){
									e.printStackTrace();
									tmpStatus = -3;
								} catch (Exception e){
									tmpStatus = -4;
								}
								if (tmpStatus < -1 ) {//show msg
									String err = mContext.getActivity().getString(R.string.error_parse_http) + "\n"
											+ mContext.getActivity().getString(R.string.error_code) + tmpStatus;
									Toast.makeText(mContext.getActivity(), err, 3000).show();									
								} 
							} else {
								Toast.makeText(mContext.getActivity(),mContext.getActivity().getString(R.string.error_network),3000).show();
							}
						}
				});
	}
private static Map<String, String> getHttpHeaderPictrueMap(String orderNo) {
	Map<String, String> params = new HashMap<String, String>();
	params.put("id", orderNo);
	return params;
}
/**
 * Formats a millisecond timestamp as yyyy-MM-dd in the device's default time zone. For example, 0
 * is 1970-01-01 in UTC, so an order without endTime, whose endtime stays 0, shows the epoch day in
 * local time (1969-12-31 west of UTC).
 */
public static String getFormatedDateTime(long dateTime){
	String pattern = "yyyy-MM-dd";
	SimpleDateFormat sDateFormat    =   new SimpleDateFormat(pattern);    
	java.util.Date    date=new java.util.Date(dateTime);    		
    String dateString = sDateFormat.format(date);    
    return dateString;
}
/**
 * 改变状态文字
 * @param status
 * @param pay_lay
 * @param ordertype
 */
public static void setOrderType(String status,LinearLayout pay_lay,TextView ordertype) {
	// Statuses "2" to "5" hide the pay/cancel bar and show a closed-state label, while "0" and "1"
	// keep the bar visible. An unlisted status changes nothing, so a recycled row keeps the bar
	// and label of the order it showed before.
	if (status.equals("5")) {
		pay_lay.setVisibility(View.GONE);
		ordertype.setVisibility(View.VISIBLE);
		ordertype.setText("已完成");
	}else if (status.equals("4")) {
		pay_lay.setVisibility(View.GONE);
		ordertype.setVisibility(View.VISIBLE);
		ordertype.setText("已支付");
	}else if (status.equals("3")) {
		pay_lay.setVisibility(View.GONE);
		ordertype.setVisibility(View.VISIBLE);
		ordertype.setText("支付中");
	}else if (status.equals("2")) {
		pay_lay.setVisibility(View.GONE);
		ordertype.setVisibility(View.VISIBLE);
		ordertype.setText("已取消");
	}else if (status.equals("1")) {
		pay_lay.setVisibility(View.VISIBLE);
		ordertype.setVisibility(View.VISIBLE);
		ordertype.setText("已确认");
	}else if (status.equals("0")) {
		pay_lay.setVisibility(View.VISIBLE);
		ordertype.setVisibility(View.VISIBLE);
		ordertype.setText("等待确认");
	}
}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GuideAndCarItemData item = guideAndCarList.get(position);
		
		needsHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.private_tourguide_item, null);
			
			holder = needsHolder.createFrom(convertView);
			convertView.setTag(holder);
		} else {
			holder = (needsHolder) convertView.getTag();
		}

		
		// A new row-click listener is set on every bind so it reports the order now at this
		// position, not the one a recycled row showed before.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnItemClick(item);
			}
		});
		// The holder receives the fragment's activity as its Context, and the pay button starts
		// the order screen from it.
		holder.bindData(mContext.getActivity(),item);
		return convertView;
	}



}
