/*
 * Fills a list view with charter orders. Each row shows the order number, end date and price, a
 * status label, and cancel and pay buttons that are enabled only for the matching status. Cancel
 * opens a confirm dialog and then posts the order id to the server; on success it marks the order
 * cancelled and updates the row if it still shows that order. Pay starts TourCharterOrderActivity
 * with the serialized order. The fragment and the dialog are held in static fields, which the
 * static helper methods use.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.center.TourCharterFragment;
import com.soltalix.aiyou.center.TourCharterOrderActivity;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TourCharterAdapter  extends BaseAdapter{
	public ArrayList<TourCharterItemData> tourcharterList = new ArrayList<TourCharterItemData>();
	TourCharterItemClickListener listener;
	/**
	 * One shared dialog. A new showTips call replaces it, and its buttons dismiss whichever dialog
	 * was stored last.
	 */
	static Dialog builder;
	/**
	 * Static because the static holder methods need the fragment's activity for dialogs, toasts
	 * and resources. It always holds the fragment passed to the most recent constructor.
	 */
	static TourCharterFragment mContext;
	public TourCharterAdapter(TourCharterFragment tourCharterFragment){
		mContext = tourCharterFragment;
	}
	@Override
	public int getCount() {
		return tourcharterList.size();
	}

	@Override
	public Object getItem(int position) {
		return tourcharterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setItems(ArrayList<TourCharterItemData> releasedInformationItems) {
		tourcharterList = releasedInformationItems;
		notifyDataSetChanged();
	}
	public void setItemClickListener(TourCharterItemClickListener userReleasedProjectInformationActivity) {
		listener = userReleasedProjectInformationActivity;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TourCharterItemData item = tourcharterList.get(position);
		needsHolder holder;
		if (convertView == null) {
			// Inflation uses the fragment's activity, so the fragment must be attached when the
			// list is drawn.
			convertView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.private_tourguide_item,
					null);
			holder = needsHolder.createFrom(convertView);
			convertView.setTag(holder);
		} else {

			holder = (needsHolder) convertView.getTag();
		}
		// The handler is set again on every bind so that recycled rows report their current order.
		// A listener must be set before rows are tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnItemClick(item);
			}
		});
		holder.bindData(mContext.getActivity(), item);
		return convertView;
	}
	static class needsHolder {
		public TextView order_id;
		public TextView time;
		public TextView money;
		public TextView cancel;
		public TextView pay;
		public TextView order_type;
		public float dp;
		public LinearLayout pay_lay;
		TourCharterItemData data;
		public static needsHolder createFrom(View convertView) {
			needsHolder holder = new needsHolder();
			holder.order_id = (TextView) convertView.findViewById(R.id.order_id);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.cancel = (TextView) convertView.findViewById(R.id.cancel);
			holder.pay = (TextView) convertView.findViewById(R.id.pay);
			holder.order_type = (TextView) convertView.findViewById(R.id.order_type);
			holder.pay_lay = (LinearLayout) convertView.findViewById(R.id.pay_lay);
			return holder;
		}
		public void bindData(Context mContext, final TourCharterItemData item) {
			this.data = item;
			// The tag records which order this row shows now. The cancel callback compares against
			// it before changing the views, because the row may have been recycled while the
			// request was running.
			order_type.setTag(item);
			order_id.setText(data.orderNo);
			time.setText(getFormatedDateTime(data.endtime));
			money.setText(data.price+"");
			setOrderType(data.status, pay_lay, order_type);
			// The id, not orderNo, is what ends up posted as the order to cancel.
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showTips(data.id+"", pay_lay, order_type, data);
				}
			});
			// The whole order is passed to the next screen as a Serializable under the key
			// currItemData.
			pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,TourCharterOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("currItemData", item);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			// Cancel is enabled only while the status is "0", and pay only while it is "1". Every
			// other status disables both buttons.
			if(data.status.equals("0")){
				setButton(true, cancel);
			}else{
				setButton(false, cancel);
			}
			if(data.status.equals("1")){
				setButton(true, pay);
			}else{
				setButton(false, pay);
			}
		}
		/**
		 * Enabled buttons get the main color and the button background; disabled ones get gray
		 * text and a bordered white background.
		 */
		private static void setButton(boolean b,TextView v) {
			if(b){
				v.setEnabled(true);
				v.setTextColor(mContext.getResources().getColor(R.color.main_color));
				v.setBackgroundResource(R.drawable.buttom_wstyle);
			}else{
				v.setEnabled(false);
				v.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				v.setBackgroundResource(R.drawable.textview_gborder_white);
			}
		}
		/**
		 * The content view is set after show() because an AlertDialog installs its own layout when
		 * it is first shown, which would replace a view set earlier.
		 */
		static void showTips(final String orderNo,final LinearLayout pay_lay,final TextView order_type,final TourCharterItemData data) {

			builder = new AlertDialog.Builder(mContext.getActivity()).create();
			View textEntryView = LayoutInflater.from(mContext.getActivity()).inflate(
					R.layout.sure_cancel_layout, null);
			builder.setCancelable(true);
			builder.show();
			builder.setContentView(textEntryView);
			TextView btnOK = (TextView) textEntryView.findViewById(R.id.dialog_ok);
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.dismiss();
					gotoCancelOrder(orderNo, pay_lay, order_type, data);
				}
			});
			TextView btnCancel = (TextView) textEntryView.findViewById(R.id.dialog_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
		}
		/**
		 * Posts the id as the only form field to the charter cancel method. The HttpTask's run
		 * method handles the reply.
		 */
		private static void gotoCancelOrder(String orderNo,final LinearLayout pay_lay,final TextView order_type,final TourCharterItemData data) {
			String url = API.SERVER_ROOT +"fxCharterBusService.do?method=cancel";
			HttpHelper.postUrlDataFull(url,getHttpHeaderPictrueMap(orderNo), new HttpTask() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					
					// Outcome codes: 0 success, -1 server said no, -2 bad encoding, -3 bad JSON,
					// -4 any other exception. Only codes below -1 produce the parse-error toast.
					int tmpStatus = -2;
					// A non-zero task status skips parsing and shows the network error toast.
					if (getStatus() == 0) {
						try {
							String resp = new String(getData(), "UTF-8");
							JSONObject root = new JSONObject(resp);

							boolean isSuccess = root.optBoolean("success");
							root.optString("message");

							if (isSuccess) {
								tmpStatus = 0;
								// On success the order keeps its new status for later binds; the
								// views change only while they still show this order.
								data.status = "2";
								if (order_type.getTag() == data) {
									pay_lay.setVisibility(View.GONE);
									order_type.setText("已取消");
								}
								Toast.makeText(mContext.getActivity(), "删除订单成功", 3000).show();
							} else {
								Toast.makeText(mContext.getActivity(), "删除订单失败", 3000).show();
								tmpStatus = -1;
							}
						} catch (UnsupportedEncodingException e) {
							tmpStatus = -2;
							e.printStackTrace();
						} catch (JSONException e) {
							tmpStatus = -3;
							e.printStackTrace();
						} catch (Exception e) {
							tmpStatus = -4;
						}

						// For example, malformed JSON leaves tmpStatus at -3, and the toast shows
						// the parse error, a newline, then the error code string followed by -3.
						if (tmpStatus < -1) {
							Toast.makeText(mContext.getActivity(),
									mContext.getActivity().getString(R.string.error_parse_http) + "\n"
											+mContext.getActivity().getString(R.string.error_code) + tmpStatus, 3000).show();
						}

					} else {
						Toast.makeText(mContext.getActivity(), mContext.getActivity().getString(R.string.error_network), 3000)
								.show();
					}

				}
			});
		}
		private static Map<String, String> getHttpHeaderPictrueMap(String id) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);			
			return params;
		}
		/**
		 * Formats epoch milliseconds in the device's default time zone. An endtime of 0, which the
		 * parser leaves when endTime is absent, formats as the epoch date in that zone.
		 */
		public static String getFormatedDateTime(long dateTime){
	        String pattern = "yyyy-MM-dd";       
	        SimpleDateFormat sDateFormat    =   new SimpleDateFormat(pattern);       
	        String  date    =    sDateFormat.format(new java.sql.Date(dateTime));
	        return date;  
	    }
		/**
		 * Maps status "0" through "5" to a label. The pay area is visible only for "0" and "1".
		 * Any other value changes nothing, so a recycled row keeps whatever the previous bind set.
		 */
		public static void setOrderType(String status,LinearLayout pay_lay,TextView ordertype) {

			if(status.equals("5")){
				pay_lay.setVisibility(View.GONE);
				ordertype.setVisibility(View.VISIBLE);
				ordertype.setText("已完成");
			}else if(status.equals("4")){
				pay_lay.setVisibility(View.GONE);
				ordertype.setVisibility(View.VISIBLE);
				ordertype.setText("已支付");
			}else if(status.equals("3")){
				pay_lay.setVisibility(View.GONE);
				ordertype.setVisibility(View.VISIBLE);
				ordertype.setText("支付中");
			}else if(status.equals("2")){
				pay_lay.setVisibility(View.GONE);
				ordertype.setVisibility(View.VISIBLE);
				ordertype.setText("已取消");
			}else if(status.equals("1")){
				pay_lay.setVisibility(View.VISIBLE);
				ordertype.setVisibility(View.VISIBLE);
				ordertype.setText("已确认");
			}else if(status.equals("0")){
				pay_lay.setVisibility(View.VISIBLE);
				ordertype.setVisibility(View.VISIBLE);
				ordertype.setText("等待确认");
			}
		}
	}
}
