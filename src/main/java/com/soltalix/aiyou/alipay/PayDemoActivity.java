/*
 * Loads a payment order string from the server for the order code passed in the intent, shows its
 * trade number and fee, pays with it through the Alipay SDK and reports the SDK's result back to
 * the server. Control runs from onCreate to getPayMessage, which fills the shared resultMsg and
 * prepaymap fields. pay(View) then calls the SDK on a worker thread and posts the result to
 * mHandler. The handler calls finishPayment, which posts the parsed result fields with the status
 * and user id, and the server's reply picks the success or failure dialog from showOverAlert. pay
 * must only run after getPayMessage has filled resultMsg, and it shows an info dialog while the
 * field is empty.
 */
package com.soltalix.aiyou.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.soltalix.aiyou.API;
import com.soltalix.aiyou.AlertDialogUtil;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDemoActivity extends FragmentActivity {
	
	/**
	 * Set to this activity in onCreate; the HTTP callbacks and dialogs use it for toasts, strings
	 * and dialog building.
	 */
	private Context mContext;
	
	TextView orderNoView;
	TextView orderDescriView;
	TextView orderPriceView;
	
	/**
	 * Taken from the intent extra "ordercode"; when it is empty no order is fetched, so resultMsg
	 * stays empty.
	 */
	String orderCode="";
	
	/**
	 * Raw order string from the server's "data" field, passed unchanged to the SDK; pay() and
	 * checkPayParams() treat empty as "no order yet".
	 */
	public  String resultMsg="";	
	/**
	 * Key/value view of resultMsg with double quotes stripped from values; setOrderInfo reads
	 * out_trade_no and total_fee from it.
	 */
	HashMap<String, String> prepaymap=new HashMap<String, String>();
	
	//alaipay status
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Receives the results that the pay and check worker threads post, so their toasts, dialogs
	 * and the server report start on the thread that owns this handler.
	 */
	private Handler mHandler = new Handler() {		
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000") ||TextUtils.equals(resultStatus, "8000")) {
					if(TextUtils.equals(resultStatus, "9000")) Toast.makeText(PayDemoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					else Toast.makeText(PayDemoActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					
					UserData  userData =UserData.sharedUserData(mContext);
					long  userId =userData.getUserId();
					// With no logged-in user, nothing is reported and no closing dialog is shown,
					// only the toast.
					if(userId != UserData.USERID_NULL){
						finishPayment(userId+"",resultInfo,resultStatus);
					}
				} else {
					Toast.makeText(PayDemoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					// Any other status skips the server and shows the failure dialog straight
					// away.
					showOverAlert(false,false);
				}
				break;
			}
			// msg.obj is the Boolean from checkAccountIfExist, shown as "true" or "false".
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayDemoActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * Tells whether the payment went through. "No" only closes the dialog; "Yes" also closes this
	 * activity.
	 */
	public void showOverAlert(boolean isGologinActivity, final boolean isFinishPayment) {
			AlertDialog.Builder  builder=new AlertDialog.Builder(this);		
			builder.setIcon(R.drawable.ipad_btn_info_over);		
			builder.setTitle(getString(R.string.alert_info));
			// The message depends only on isFinishPayment.
			builder.setMessage(isFinishPayment ? "支付成功" : "支付失败");
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{			
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(mContext.getString(R.string.yes),new DialogInterface.OnClickListener(){		
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					PayDemoActivity.this.finish();
				}
			});
			builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_alipay_main);	
		mContext=this;
		orderNoView =(TextView)findViewById(R.id.product_subject);
		orderDescriView =(TextView)findViewById(R.id.product_description);		
		orderPriceView =(TextView)findViewById(R.id.product_price);
		orderCode =getIntent().getStringExtra("ordercode");
		// Only starts the fetch when an order code is present; until its reply arrives, pay()
		// reports missing parameters.
		if(!Util.isEmpty(orderCode))	getPayMessage();		
	}
	
	
	/**
	 * Splits on every "&" and then at the first "=" in each piece, keeping quotes in the values;
	 * pieces without "=" are dropped and a repeated key keeps its last value. For example,
	 * a="1"&b=x=y gives a -> "1" with its quotes and b -> x=y.
	 */
	public HashMap<String,String> parsePayMap(String data /*eg:partner="",out_trade_no="",total_fee=""*/) {
        HashMap<String,String>  map =new HashMap<String, String>();   
        final String split ="&";
        String [] strarry = data.split(split);    
        for (int i = 0; i < strarry.length; i++){        
        	int pos = strarry[i].indexOf("=");
        	if (pos != -1){ 
        		map.put(strarry[i].substring(0, pos), strarry[i].substring(pos + 1));
        	}            
        }     
      return  map;
 }
	
	
	/**
	 * Splits at the first "=" and removes every double quote from the value only, so
	 * out_trade_no="123" becomes out_trade_no -> 123.
	 */
	public  void parseAdd2Map(String str,HashMap<String,String> map)
	{
		final String splitFlag="=";
		int pos = str.indexOf(splitFlag);
    	if (pos != -1)
    	{ 
    		map.put(str.substring(0, pos), str.substring(pos + 1).replaceAll("\"", ""));
    	}      		
	}
	
	/**
	 * Scans for "&" by hand and passes each piece to parseAdd2Map. For a="1"&b="2", the first "&"
	 * is at index 5, so a="1" is parsed and lastPos becomes 6. The search then fails, and the tail
	 * b="2" is parsed after the loop. A string with no "&" yields a single entry.
	 */
	private HashMap<String, String> parsePayMapMe(String data) {	
	     HashMap<String, String>  map =new HashMap<String, String>();	
		final String split="&";
		int pos =0;
		int lastPos=0;
		while (true)
		{			
			// The search starts at pos+1, so a "&" at index 0 is never treated as a separator.
			pos = data.indexOf(split,pos+1);
	        	if(pos==-1)  break;  
	        	String eleStr=  data.substring(lastPos, pos);
	        	parseAdd2Map(eleStr,map);	        	 
	        	lastPos=pos+1;
		}      	
		String eleStr=  data.substring(lastPos);     
		parseAdd2Map(eleStr,map);	  
		return map;
	}

	public void setOrderInfo()
	{
		orderNoView.setText(prepaymap.get("out_trade_no"));
		orderPriceView.setText(prepaymap.get("total_fee")+mContext.getString(R.string.rmb_cn));	
	}
	
	public void getPayMessage()
	{		
		String shopurl=API.SERVER_ROOT + "?ordercode=" + orderCode;
		HttpHelper.getShopDataAsyncFull(shopurl,new HttpTask(){
			public void run(){
				 // A status of 0 is taken as a completed request; any other status shows only the
				 // network error toast.
				 if(this.getStatus()==0)
					{
						int errcode=0;
						try
						{
							String message;
							String datainfo="";
							
							String jsonStr=new String(this.getData(),"UTF-8");	
							JSONObject jsonObject = new JSONObject(jsonStr);
						
							boolean isSuccess =jsonObject.optBoolean("success");
							message =jsonObject.optString("message");
							// The reply is JSON with success, message and data; data holds the
							// order string that the SDK will receive.
							datainfo =jsonObject.optString("data","");
							
							if(isSuccess)
							{							
								// A successful reply with empty data changes nothing and shows no
								// message.
								if(!Util.isEmpty(datainfo))
								{
									resultMsg=datainfo;
									prepaymap=parsePayMapMe(resultMsg);
									setOrderInfo();
								}						
							}else 	{
								Toast.makeText(mContext, "获取数据失败", 3000).show();
								// -1 marks a refusal that already has its own toast; only codes
								// below -1 (decoding, JSON or other exceptions) show the
								// parse-error toast with the code.
								errcode=-1;
							}
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
							errcode=-2;
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							errcode=-3;
						}catch (Exception e)
						{							
							errcode=-4;
						}
						
						if(errcode<-1)
						{
							Toast.makeText(mContext, mContext.getString(R.string.error_parse_http)+"\n失败代码："+errcode, 3000).show();
						}
				    }
		    		else {
		    			
						Toast.makeText(mContext, mContext.getString(R.string.error_network_http), 3000).show();
					}
					 
			   }				
		});
	}

	public void goFinishSuccess()
	{
		showOverAlert(true,true);
	}
	public void goFinishFailure()
	{
		showOverAlert(true,false);
	}
	

	public void finishPayment(String userId,String resultInfo,String resultStatus)
	{

		String shopurl=API.SERVER_ROOT;		
		// resultInfo is the SDK's result string; its fields keep their quotes here, and
		// resultStatus and userId are added after them, so they replace any same-named fields.
		HashMap<String, String> payMap =parsePayMap(resultInfo);	
		// The map is empty when resultInfo has no piece containing "=", such as an empty string;
		// then only an info dialog is shown and nothing is posted.
		if(payMap!=null&&payMap.size()>0)
		{
			
			payMap.put("resultStatus", resultStatus);
			payMap.put("userId", userId);
			HttpHelper.postUrlDataFull(shopurl,payMap,new HttpTask(){
				public void run(){
			  	   // Every branch of this callback ends in a dialog: success only when the server
			  	   // reports success, and failure for refusal, bad reply or network error.
			  	   if(this.getStatus()==0)
			    	{
						int errcode=0;
						try
						{
							String message;
							String jsonStr=new String(this.getData(),"UTF-8");	
							JSONObject jsonObject = new JSONObject(jsonStr);
						
							boolean isSuccess =jsonObject.optBoolean("success");
							
							message =jsonObject.optString("message");	
							if(message==null)message="";
							
							if(isSuccess)
							{
								goFinishSuccess();
							}else {
								
								goFinishFailure();
								Toast.makeText(mContext, mContext.getString(R.string.pay_finish_failure)+"\t "+message, 3000).show();
								errcode=-1;
							}
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
							errcode=-2;
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							errcode=-3;
						}catch (Exception e)
						{							
							errcode=-4;
						}
						
						// Codes -2 to -4 get the parse toast and the failure dialog here; -1
						// already showed both above.
						if(errcode<-1)
						{
							Toast.makeText(mContext, mContext.getString(R.string.error_parse_http)+"\n失败代码："+errcode, 3000).show();
							goFinishFailure();
						}
				    }
		    		else {		    			
						Toast.makeText(mContext, mContext.getString(R.string.error_network_http), 3000).show();
						goFinishFailure();
					}					
				}					
			});
	    } else{
	    	AlertDialogUtil.showInfoDialog(mContext,mContext.getString(R.string.pay_finish_params_null),null);
	    }
	}

	public String checkPayParams() {
		// Returns an empty string when an order string is loaded and a one-line message otherwise,
		// so callers can test it for emptiness.
		StringBuffer sb=new StringBuffer();
		if(Util.isEmpty(resultMsg))	sb.append( "未获取到正确的支付信息 ！\n");
		return  sb.toString();
	}	

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(View v) {
		if(Util.isEmpty(resultMsg))
		{
			AlertDialogUtil.showInfoDialog(mContext,mContext.getString(R.string.pay_params_null),null);		
		}else
		{		
			final String payInfo =resultMsg;

			// The SDK call runs on a separate thread, and its result string reaches the UI only
			// through mHandler with SDK_PAY_FLAG.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(PayDemoActivity.this);
					// 调用支付接口
					String result = alipay.pay(payInfo, true);// 第二个参数代表是否展示支付结果提示框

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
    public void check(View v) {
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(PayDemoActivity.this);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                // The boolean is boxed into a Boolean so that it fits in msg.obj.
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * get the sdk version. 获取SDK版本号
     * 
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * create the order info. 创建订单信息
     * 
     */
    public String getOrderInfo(String subject) {
    	
    	// Appends the charset and the 30-minute timeout to the caller's string; for the subject a,
    	// the result is a&_input_charset="utf-8"&it_b_pay="30m".
    	String orderInfo =subject;

        // 参数编码及未付款交易的超时时间（30分钟）
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";

        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
     * 
     */
    public String getOutTradeNo() {
        // The ten-character month-day-hour-minute-second stamp is joined to the random integer's
        // decimal form, which has a leading minus sign when negative. The result is cut to 15
        // characters, so five of them come from the random part.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     * @param PRIVATE_RSA
     *            签名私钥
     */
    public String sign(String content,String PRIVATE_RSA) {
        // Delegates to SignUtils with the key the caller passes in; this method holds no key of
        // its own.
        return SignUtils.sign(content, PRIVATE_RSA);
    }

    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    public String getSignType() {
        // Returned in the same quoted key="value" form as the order string fields, ready to be
        // appended after an "&".
        return "sign_type=\"RSA\"";
    }

}
