/*
 * List adapter for private tour-guide orders. It binds each PrivateTourguideItemData to a recycled
 * row through a needsHolder and runs the row's cancel and pay actions. The hosting fragment and
 * the confirm dialog sit in static fields shared by all instances, and the static helpers read
 * them to get the activity and its resources. The status string picks the row's label, whether the
 * pay area shows, and whether cancel or pay is enabled. Cancel asks for confirmation, posts the
 * order id, and on success marks the item as status "2".
 */
package com.soltalix.aiyou.demain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.center.PrivateTourguideFragment;
import com.soltalix.aiyou.center.PrivateTourguideOrderActivity;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateTourguideAdapter extends BaseAdapter{

	/**
	 * Because this field is static, the fragment given to the most recently built adapter is the
	 * one that every static helper and dialog uses.
	 */
	static PrivateTourguideFragment mContext;
	public ArrayList<PrivateTourguideItemData> privateTourguideList = new ArrayList<PrivateTourguideItemData>();
	 PrivateTourguideItemClickListener listener;
	/**
	 * Only one dialog reference is kept, and each showTips call replaces it.
	 */
	static Dialog  builder;

	public PrivateTourguideAdapter(PrivateTourguideFragment mContext) {
		super();
		PrivateTourguideAdapter.mContext = mContext;
	}

	@Override
	public int getCount() {
		return privateTourguideList.size();
	}

	@Override
	public Object getItem(int position) {
		return privateTourguideList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Stores the caller's list itself, not a copy, then asks the list view to redraw.
	 */
	public void setItems(ArrayList<PrivateTourguideItemData> releasedInformationItems) {
		this.privateTourguideList = releasedInformationItems;
		notifyDataSetChanged();
	}
	
	public void setItemClickListener(PrivateTourguideItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PrivateTourguideItemData item = privateTourguideList.get(position);
		needsHolder holder;
		// A new row is inflated only when convertView is null; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.private_tourguide_item, null);
			holder = needsHolder.createFrom(convertView);
			convertView.setTag(holder);
		} else {
			holder = (needsHolder) convertView.getTag();
		}
		// The click listener is attached again on every bind, so a recycled row reports the item
		// it now shows. setItemClickListener must be called before the first tap, because listener
		// is used without a null check.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.OnItemClick(item);
			}
		});
		holder.bindData(mContext.getActivity(), item);
		return convertView;
	}
	
	/**
	 * Caches one row's views together with the item that row last bound.
	 */
	static class needsHolder {
		 PrivateTourguideItemData data;// 需求数据
	     public TextView order_id;//订单号
	     public TextView order_type;//订单状态
	     public TextView time;
	     public TextView money;//费用
	     public TextView cancel,pay;//取消,支付
	     public LinearLayout pay_lay;
	     public float dp;

	     
	     public static needsHolder createFrom(View convertView) {
				needsHolder holder = new needsHolder();
				holder.order_id= (TextView) convertView.findViewById(R.id.order_id);
				holder.order_type=(TextView) convertView.findViewById(R.id.order_type);
				holder.time=(TextView) convertView.findViewById(R.id.time);
				holder.money=(TextView) convertView.findViewById(R.id.money);
				holder.cancel=(TextView) convertView.findViewById(R.id.cancel);
				holder.pay=(TextView) convertView.findViewById(R.id.pay);
				holder.pay_lay=(LinearLayout) convertView.findViewById(R.id.pay_lay);
				return holder;
			}
			public void bindData(final Context mContext,final PrivateTourguideItemData item) {
				this.data = item;
				// Tagging the status view with the bound item lets the cancel callback check later
				// whether this row still shows the same order.
				order_type.setTag(item);
			
				order_id.setText(data.orderNo);
				
				// endtime is the epoch-millisecond "time" of the endTime object, or 0 when that
				// object was absent; 0 formats as the epoch day.
				time.setText(getFormatedDateTime(data.endtime));
				money.setText(data.price+"");

				Log.i("订单号:",data.orderNo);
				setOrderType(data.status,pay_lay,order_type);
				
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The order's numeric id, not orderNo, is sent as the cancel request's id.
						showTips(data.id+"",pay_lay,order_type,data);
					}
				});
				pay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PrivateTourguideOrderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("currItemData", item);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				// Cancel is enabled only for status "0", and pay only for status "1"; any other
				// status disables both buttons.
				if(data.status.equals("0")){
					setButton(true,cancel);
				}else{
					setButton(false,cancel);	
				}
				if(data.status.equals("1")){
					setButton(true,pay);
				}else{
					setButton(false,pay);	
				}
			}
			/**
			 * Formats milliseconds as year-month-day, using a new SimpleDateFormat on each call
			 * with the default locale and time zone.
			 */
			public static String getFormatedDateTime(long dateTime) {
		        String pattern = "yyyy-MM-dd";
		        SimpleDateFormat sDateFormat = null;

		        sDateFormat = new SimpleDateFormat(pattern);
		        return sDateFormat.format(new Date(dateTime));
		    }
		
	}

	/**
	 * Enabled buttons get main_color text and the buttom_wstyle background. Disabled buttons get
	 * text_gray text and the textview_gborder_white background, and they stop taking clicks.
	 */
	private static void setButton(boolean is,TextView button){
		if(is){
			button.setEnabled(true);
			button.setTextColor(mContext.getResources().getColor(R.color.main_color));
			button.setBackgroundResource(R.drawable.buttom_wstyle);
		}else{
			button.setEnabled(false);
			button.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			button.setBackgroundResource(R.drawable.textview_gborder_white);
		}
	}
	/**
	 * Builds a confirm dialog from sure_cancel_layout. The OK button dismisses it and starts the
	 * cancel request; the other button only dismisses it.
	 */
	static void showTips(final String orderNo, final LinearLayout pay_lay,final TextView order_type,final PrivateTourguideItemData data){
		
		builder = new AlertDialog.Builder(mContext.getActivity()).create();
		View textEntryView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.sure_cancel_layout, null);
       
        builder.setCancelable(true);
        builder.show();
        // The custom layout is set after show() and replaces the AlertDialog's own content.
        builder.setContentView(textEntryView);
        
        TextView btnOK=(TextView) textEntryView.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				builder.dismiss();
 				gotoCancelOrder(orderNo,pay_lay,order_type,data);
 			}
 		});
        
        TextView btnCancel=(TextView) textEntryView.findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				builder.dismiss();
 			}
 		});
	}
	
	private static void gotoCancelOrder(final String orderNo, final LinearLayout pay_lay,final TextView order_type,final PrivateTourguideItemData data) {
		
		// The cancel endpoint gets one form field, "id", built by getHttpHeaderPictrueMap.
		String url = API.SERVER_ROOT+"fxPrivateTourGuide.do?method=cancel";

		Map<String, String> params = getHttpHeaderPictrueMap(orderNo);
		HttpHelper.postUrlDataFull(url, params, new HttpTask() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				// Result codes: 0 is success, -1 means the server refused, -2 a bad encoding, -3
				// bad JSON, and -4 any other exception. Only codes below -1 show the parse-error
				// toast with the code appended; for example, malformed JSON shows code -3.
				int tmpStatus = 0;
				// A task status of 0 is treated as a received response; any other status shows the
				// network-error toast.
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
							// This is an identity check. A recycled row that now shows another
							// order carries a different tag and is left unchanged.
							if (order_type.getTag() == data) {
								pay_lay.setVisibility(View.GONE);
								order_type.setText("已取消");
							}
							Toast.makeText(mContext.getActivity(),"删除订单成功", 3000).show();
						} else {
							Toast.makeText(mContext.getActivity(),"删除订单失败", 3000).show();
							tmpStatus = -1;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						tmpStatus = -2;
					} catch (JSONException e) {
						e.printStackTrace();
						tmpStatus = -3;
					} catch (Exception e) {
						tmpStatus = -4;
					}
					if (tmpStatus < -1) {
						Toast.makeText(
								mContext.getActivity(),
								mContext.getActivity().getString(R.string.error_parse_http)+"\n"
								+mContext.getActivity().getString(R.string.error_code)
											+ tmpStatus, 3000).show();
					}
				} else {

					Toast.makeText(
							mContext.getActivity(),
							mContext.getActivity().getString(
									R.string.error_network), 3000).show();

				}
			}
		});

	}
	/**
	 * Wraps the id as the single "id" request parameter.
	 */
	private static Map<String, String> getHttpHeaderPictrueMap(String id) {
		Map<String, String> params = new HashMap<String, String>();
	    params.put("id", id);
		return params;
	}
	
	/**
	 * Maps the status codes "0" to "5" to fixed labels. "0" and "1" show the pay area, while "2"
	 * to "5" hide it. Any other value leaves both views as they were, including whatever a
	 * recycled row showed before.
	 */
	public static void setOrderType(String status,LinearLayout pay_lay,TextView ordertype){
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
