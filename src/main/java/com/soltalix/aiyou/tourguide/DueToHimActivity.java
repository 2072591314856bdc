/*
 * Books a tour guide, optionally with car service, for a date range picked on a calendar. onCreate
 * reads the TourItemData passed in the intent, then init wires the form and inittime wires the
 * calendar. Calendar taps update the shared start, end and days fields and the displayed price;
 * setCarNeedMeth reprices when the car option changes. The confirm button validates the form, then
 * posts the fields built by getPersonalHttpHeaderMap to one of two endpoints chosen by whetherCar.
 * On success a dialog is shown that closes the activity.
 */
package com.soltalix.aiyou.tourguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.AlertDialogUtil;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.TourItemData;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.time.KCalendar;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DueToHimActivity extends Activity implements View.OnClickListener {

	private ImageButton back_btn;
	private TextView left_title_name;

	private TextView travel_time;
	private TextView car_type;
	private TextView no_car;
	private LinearLayout car_lay;
	private EditText people_num;
	private EditText contact_way;
	
	private TextView total_price;
	private TextView sure;

	TourItemData currGuideItem;
	CustomProgressDialog submitDialog = null;

	private boolean timeChanged = false;
	private boolean timeScrolled = false;
	/**
	 * When set, inittime opens the calendar on this date's month and highlights it; the text
	 * before the first '-' is read as the year and the text between the first and last '-' as the
	 * month.
	 */
	String date = null;
	List<String> list = new ArrayList<String>();
	/**
	 * startTime and endTime hold the last two tapped dates in tap order. start and end hold the
	 * same pair ordered by Util.compare_date, and only they are validated and submitted.
	 */
	private String startTime = null;
	private String start ="";
	private String endTime = null;
	private String end = "";
	private String currTime = "";
	/**
	 * Length of the chosen range with both ends counted; it is 0 until a date is accepted, so any
	 * price computed before then is 0.
	 */
	int days = 0;
	
	/**
	 * 1 includes car service and 0 excludes it; the value picks the price formula, the submit
	 * endpoint and the extra car fields.
	 */
	private int whetherCar = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.due_to_him_layout);
		// Must be read before init, which uses it to decide whether the car option is shown.
		currGuideItem=(TourItemData) getIntent().getSerializableExtra("currGuideItem");
		init();
		// Runs after init because the calendar handler writes to total_price, which init looks up.
		inittime();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.due_to_him));
		
		travel_time = (TextView) findViewById(R.id.travel_time);
		
		car_type =(TextView) findViewById(R.id.car_type);
		car_type.setOnClickListener(this);
		no_car = (TextView) findViewById(R.id.no_car);
		no_car.setOnClickListener(this);
		
		car_lay = (LinearLayout) findViewById(R.id.car_lay);
		people_num = (EditText) findViewById(R.id.people_num);
		contact_way = (EditText) findViewById(R.id.contact_way);
		
		total_price = (TextView) findViewById(R.id.total_price);
		sure = (TextView) findViewById(R.id.sure);
		sure.setText("下一步");
		sure.setOnClickListener(this);
		
		
		if(currGuideItem != null) {
			// Only an item with isHaveCarService == 1 shows its car service name; otherwise the
			// car row is hidden and whetherCar is set to 0.
			if(currGuideItem.isHaveCarService == 1) {
				car_type.setText(currGuideItem.carServiceName);
			} else {
				car_lay.setVisibility(View.GONE);
				whetherCar = 0;
			}
		}
	}

	private void inittime() {
		final TextView calendar_month = (TextView) findViewById(R.id.calendar_month);
		final KCalendar calendar = (KCalendar) findViewById(R.id.calendar);
		calendar_month.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
		if (date != null) {
			int years = Integer.parseInt(date.substring(0,
					date.indexOf("-")));
			int month = Integer
					.parseInt(date.substring(date.indexOf("-") + 1,
							date.lastIndexOf("-")));
			calendar_month.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,
					R.drawable.calendar_date_focused);
		}
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// A tap on a day from the adjacent month only pages the calendar and selects
				// nothing. The difference of 11 covers the year edge: showing month 1 and tapping
				// month 12 gives 1 - 12 = -11 and goes back, while showing 12 and tapping 1 goes
				// forward.
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1,
						dateFormat.lastIndexOf("-")));

				if (calendar.getCalendarMonth() - month == 1// 跨年跳转
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();

				} else if (month - calendar.getCalendarMonth() == 1 // 跨年跳转
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();

				} else {
					currTime = Util.getSystemDataATime();
					// A compare_date result of -1 or 0 against the current time accepts the tap;
					// any other result shows the warning below.
					int j = Util.compare_date(currTime, dateFormat);
					if (dateFormat != null) {
						if (j == -1 || j == 0) {
							// Selection slides over the last two taps. On the first tap start is
							// null and the end is A. A second tap makes A the start and B the end.
							// A third tap clears A's highlight, makes B the start and C the end.
							if(startTime != null) {
								calendar.removeCalendarDayBgColor(startTime);
							}
							startTime = endTime;
							endTime = dateFormat;
							calendar.setCalendarDayBgColor(startTime, R.drawable.calendar_date_focused);
							calendar.setCalendarDayBgColor(endTime,	R.drawable.calendar_date_focused);
							Log.i("", startTime + "~~~~"+ endTime);
							if(startTime != null) {
								// Days count both ends, so a gap count of 3 gives 4 days. A result
								// of 0 or 1 goes to the else branch, which swaps the pair so start
								// is the earlier date.
								int i = Util.compare_date(startTime,	endTime);
								if(i == -1) {
									//得到间隔天数
									days=1 + Util.getGapCount(startTime,endTime);
									Toast.makeText(DueToHimActivity.this,
											"从"+startTime+"到"+endTime+"共"+days+"天", Toast.LENGTH_LONG)
											.show();
									start = startTime;
									end = endTime;
								} else {
									days=1 + Util.getGapCount(endTime, startTime);
									Toast.makeText(DueToHimActivity.this,
											"从"+endTime+"到"+startTime+"共"+days+"天", Toast.LENGTH_LONG)
											.show();
									start = endTime;
									end = startTime;
								}
							} else {
								// First accepted tap: a one-day range on that date.
								days = 1;
								Toast.makeText(DueToHimActivity.this,
										"从"+endTime+"到"+endTime+"共"+days+"天", Toast.LENGTH_SHORT)
										.show();
								start = endTime;
								end = endTime;
							}
							// The daily price is multiplied by days, adding the daily car price
							// when whetherCar is 1; both must be integer strings. For example, a
							// price of 300 plus a car price of 200 over 3 days shows "1500.0"
							// because the result is stored as a double.
							if(whetherCar == 0) {
								double price= (Integer.parseInt(currGuideItem.price))*days;
								total_price.setText(price + "");
							} else if(whetherCar == 1){
								double price= (Integer.parseInt(currGuideItem.price)+Integer.parseInt(currGuideItem.carServicePrice))*days;
								total_price.setText(price + "");
							}
							
						} else {
							Toast.makeText(DueToHimActivity.this,
									"请选择今天或之后的时间段!", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		});
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
					@Override
					public void onCalendarDateChanged(int year, int month) {
						// Keeps the month header in step whenever the calendar pages, whether by
						// arrows or by tapping an adjacent-month day.
						calendar_month.setText(year + "年" + month + "月");
					}
				});
		ImageButton calendar_last_month = (ImageButton) findViewById(R.id.calendar_last_month);
		calendar_last_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.lastMonth();

			}
		});
		ImageButton calendar_next_month = (ImageButton) findViewById(R.id.calendar_next_month);
		calendar_next_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		if(v == back_btn) {
			finish();
		} else if(v == car_type) {
			// The car and no-car options both go through setCarNeedMeth, so pricing and
			// highlighting stay in one place.
			setCarNeedMeth(1);
		} else if(v == no_car) {
			setCarNeedMeth(0);
		} else if(v == sure) {
			submitPrivateTourGuideInfo(whetherCar);
		}
	}

	/**
	 * Shows the order-confirmed layout in a dialog that cannot be cancelled; OK dismisses it and
	 * closes the activity. setContentView comes after show() so the custom layout replaces the one
	 * AlertDialog installs when first shown.
	 */
	private void showTip() {
		final Dialog builder = new AlertDialog.Builder(this).create();
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.sure_order_layout, null);
		builder.setCancelable(true);
		builder.show();
		builder.setCancelable(false);
		builder.setContentView(textEntryView);

        TextView btnOK = (TextView)textEntryView.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	builder.dismiss();
            	finish();
            }
        });
	}
	
	/**
	 * Stores the choice, reprices with the current days (giving 0.0 before any date is accepted),
	 * and swaps text colour and border so the chosen option gets the depth style.
	 */
	private void setCarNeedMeth(int i) {
		whetherCar = i;
		if(whetherCar == 1){
			double price= (Integer.parseInt(currGuideItem.price)+Integer.parseInt(currGuideItem.carServicePrice))*days;
			total_price.setText(price + "");
			car_type.setTextColor(getResources().getColor(R.color.alpha_white));
			no_car.setTextColor(getResources().getColor(R.color.main_color));
			car_type.setBackgroundResource(R.drawable.textview_border_depth);
			no_car.setBackgroundResource(R.drawable.textview_border_chat);
		} else if (whetherCar == 0) {
			double price= (Integer.parseInt(currGuideItem.price))*days;
			total_price.setText(price + "");
			no_car.setTextColor(getResources().getColor(R.color.alpha_white));
			car_type.setTextColor(getResources().getColor(R.color.main_color));
			no_car.setBackgroundResource(R.drawable.textview_border_depth);
			car_type.setBackgroundResource(R.drawable.textview_border_chat);
		} 
	}

	private void submitPrivateTourGuideInfo(int whetherCar) {
		String url = API.SERVER_ROOT;
		if(whetherCar == 0) {
			url += "fxPrivateTourGuide.do?method=addPrivateTourGuide";
		} else if(whetherCar == 1) {
			url += "fxTourGuideAndCarService.do?method=addTourGuideAndCarService";
		}
		// Validation runs before any dialog or request, so missing input only shows the collected
		// messages.
		String chkUploadMsg = checkUploadInfo();
		if (!Util.isEmpty(chkUploadMsg)) {
			showErrorMsg(chkUploadMsg);
		} else {

			// The progress dialog is created on the first submit and reused after that.
			if (submitDialog == null) {
				submitDialog = new CustomProgressDialog(this, "正在提交...",
						R.anim.frame);
				submitDialog.show();
				submitDialog.setCanceledOnTouchOutside(false);
			} else {
				submitDialog.show();
			}

			HttpHelper.postUrlDataFull(url,	getPersonalHttpHeaderMap(),new HttpTask() {
				@Override
				public void run() {
					// A status of 0 leads to response parsing; any other status dismisses the
					// dialog and shows a network error.
					if (getStatus() == 0) {
						int tmpStatus = 0;
						String resp = null;
						try {
							// The reply is UTF-8 JSON. When success is true the confirmation
							// dialog is shown; otherwise the server message is toasted before the
							// failure text and the method returns, so -1 never reaches the check
							// below.
							resp = new String(getData(), "UTF-8");
							JSONObject root = new JSONObject(resp);
							
							boolean isSuccess = root.optBoolean("success");
							String message = root.optString("message");
							if(message == null){
								message = "";
							}
							
							if (isSuccess) {
								tmpStatus = 0;
								submitDialog.dismiss();
								showTip();
							} else {
								submitDialog.dismiss();
								tmpStatus = -1;
								Toast.makeText(DueToHimActivity.this,  message+"提交失败", Toast.LENGTH_SHORT)
										.show();
								return;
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

						// Only parse failures reach here: -2 encoding, -3 malformed JSON, -4
						// anything else; the code is appended to the error text.
						if (tmpStatus < -1) {
							submitDialog.dismiss();
							Toast.makeText(
									DueToHimActivity.this,
									getString(R.string.error_parse_http) + "\n"
											+ getString(R.string.error_code)
											+ tmpStatus, 3000).show();
						}
					} else {
						submitDialog.dismiss();
						Toast.makeText(DueToHimActivity.this,getString(R.string.error_network), 3000).show();
					}
				}
			});
		}

	}

	/**
	 * Collects the booking fields sent with the request: user, guide, location, party size, the
	 * displayed total, phone, dates, days and type. Car bookings also carry isHaveCarService and
	 * carServiceId.
	 */
	private Map<String, String> getPersonalHttpHeaderMap() {
		Map<String, String> params = new HashMap<String, String>();
		Long userId=UserData.sharedUserData(this).getUserId();
		params.put("userId", "" + userId);
		
		
		params.put("personId",currGuideItem.id+"");

		
		params.put("cityId",currGuideItem.cityId+"");
		params.put("areaId",currGuideItem.areaId+"");
		params.put("personNum",people_num.getText().toString());
		

		// Sends the text currently shown, so it reflects the last repricing, for example "1500.0".
		params.put("price", total_price.getText().toString());

		
		params.put("tel",contact_way.getText().toString()+"");
		
		params.put("sex", currGuideItem.sex+"");

		params.put("languageType", currGuideItem.typeId+"");
	
		// Put without string concatenation, so a null field stays null in the map instead of
		// becoming "null".
		params.put("priceServiceId", currGuideItem.priceServiceId);
		
		params.put("beginTime", start+"");

		params.put("endTime", end+"");

		params.put("tourDays", days+"");
		
		params.put("status","1");
		
		params.put("type", whetherCar+"");
		
		if(whetherCar == 1) {
			params.put("isHaveCarService","1");
			params.put("carServiceId",currGuideItem.carServiceId);
		}
		return params;
		
	}

	public void showErrorMsg(String msg) {
		AlertDialogUtil.showInfoDialog(this, msg, null);
	}

	/**
	 * Collects every missing field, one message per line, and returns an empty string when all
	 * four are filled. start and end stay empty until a date tap is accepted.
	 */
	private String checkUploadInfo() {
		StringBuffer sb = new StringBuffer();
		if (people_num.getText().toString().equals("")) {
			sb.append("未输入出行人数！\n");
		}
		if (contact_way.getText().toString().equals("")) {
			sb.append("未输入联系方式!\n");
		}
		if (start.equals("")) {
			sb.append("未选择开始时间!\n");
		}
		if (end.equals("")) {
			sb.append("未选择结束时间!\n");
		}
		return sb.toString();
	}
}
