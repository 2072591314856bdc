/*
 * Collects a charter-tour request on one screen: a calendar picks a date range, a wheel dialog
 * picks a departure time, a city comes back from a city-selection screen, and text fields supply
 * contact, headcount and places. The callbacks fill the shared fields start, end, days,
 * traveltime, cityId and cityName, which checkUploadInfo and getPersonalHttpHeaderMap read later.
 * Tapping the confirm view validates first, and a POST runs only when validation returns an empty
 * message. The HttpTask callback then dismisses the progress dialog, shows a toast and, on
 * success, closes the screen.
 */
package com.soltalix.aiyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.time.KCalendar;
import com.soltalix.aiyou.time.NumericWheelAdapter;
import com.soltalix.aiyou.time.OnWheelChangedListener;
import com.soltalix.aiyou.time.OnWheelClickedListener;
import com.soltalix.aiyou.time.OnWheelScrollListener;
import com.soltalix.aiyou.time.WheelView;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "ShowToast"})
public class TourCharterActivity extends Activity implements View.OnClickListener {
    private ImageButton back_btn;
    private TextView left_title_name;
    private RelativeLayout sel_time, city_sel;
    private TextView travel_time, city_name, sure;
    private EditText people_num, contact_way, start_place, end_place;
    private boolean timeScrolled = false;
    GridView car_grid_view;
    String date = null;
    List<String> list = new ArrayList<String>();
    // startTime and endTime hold the last two accepted calendar taps in tap order. start and end
    // hold the same range sorted earliest first, and stay "" until a date is tapped, which
    // checkUploadInfo reports as not chosen.
    private String startTime = null;
    private String start = "";//开始的时间
    private String endTime = null;
    private String end = "";//结束的时间
    private String currTime = "";
    // Inclusive length of the chosen range: the getGapCount result plus one, or 1 for a single
    // tapped day.
    int days = 0;
    // Created on the first submit and reused by later submits.
    CustomProgressDialog submitDialog = null;
    // Seeded from the "userAddressInfo" preferences in init and replaced when the city screen
    // returns a result.
    private String cityId = "";
    private String cityName = "";
    double carprice = 0d;
    double price = 0d;
    // Departure time as "HH:mm", set when the time dialog closes; "" means no time picked yet.
    String traveltime = "";

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.tour_charter_layout);
        init();
        inittime();
    }

    private void inittime() {
        final TextView calendar_month = (TextView) findViewById(R.id.calendar_month);
        final KCalendar calendar = (KCalendar) findViewById(R.id.calendar);
        // The header starts at the calendar's own current year and month, in the 年/月 form that the
        // date-changed listener also uses.
        calendar_month.setText(String.valueOf(calendar.getCalendarYear()) + "年" + String.valueOf(calendar.getCalendarMonth()) + "月");
        if (date != null) {
            int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
            int month = Integer.parseInt(date.substring(date.indexOf("-")
                    + 1, date.lastIndexOf("-")));
            calendar_month.setText(String.valueOf(years)
                    + "年" + String.valueOf(month) + "月");
            calendar.showCalendar(years, month);
            calendar.setCalendarDayBgColor(date,
                    R.drawable.calendar_date_focused);
        }
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            public void onCalendarClick(int row, int col, String dateFormat) {
                int month = Integer.parseInt(dateFormat.substring(
                        dateFormat.indexOf("-") + 1,
                        dateFormat.lastIndexOf("-")));

                // Tapping a day that belongs to the neighbouring month flips the page instead of
                // selecting it. The ±11 differences cover the year boundary: showing January (1)
                // and tapping a December day (12) gives 1 - 12 = -11, so lastMonth runs.
                if (calendar.getCalendarMonth() - month == 1//跨年跳转
                        || calendar.getCalendarMonth() - month == -11) {
                    calendar.lastMonth();

                } else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
                        || month - calendar.getCalendarMonth() == -11) {
                    calendar.nextMonth();

                } else {
                    currTime = Util.getSystemDataATime();
                    // Only a result of -1 or 0 accepts the tap; any other value shows the "choose
                    // today or later" toast and leaves the range unchanged.
                    int j = Util.compare_date(currTime, dateFormat);
                    if (dateFormat != null) {
                        if (j == -1 || j == 0) {
                            // Taps act as a sliding window of two. The older start loses its
                            // highlight, the previous end becomes the start and the new tap
                            // becomes the end. After taps A, B and C, only B and C stay
                            // highlighted.
                            if (startTime != null) {
                                calendar.removeCalendarDayBgColor(startTime);
                            }
                            startTime = endTime;
                            endTime = dateFormat;

                            calendar.setCalendarDayBgColor(startTime,
                                    R.drawable.calendar_date_focused);
                            calendar.setCalendarDayBgColor(endTime,
                                    R.drawable.calendar_date_focused);
                            Log.i("", startTime + "~~~~" + endTime);

                            // A null startTime means this is the first accepted tap, so the range
                            // is that single day.
                            if (startTime != null) {
                                int i = Util.compare_date(startTime, endTime);
                                // A result of -1 is taken as start before end. Any other result
                                // swaps them, so tapping the 10th and then the 8th gives start =
                                // 8th and end = 10th.
                                if (i == -1) {
                                    days = Util.getGapCount(startTime, endTime) + 1;
                                    Toast.makeText(TourCharterActivity.this, "从" + startTime + "到" + endTime + "共" + days + "天", Toast.LENGTH_LONG).show();
                                    start = startTime;
                                    end = endTime;
                                } else {
                                    days = Util.getGapCount(endTime, startTime) + 1;
                                    Toast.makeText(TourCharterActivity.this, "从" + endTime + "到" + startTime + "共" + days + "天", Toast.LENGTH_LONG).show();
                                    start = endTime;
                                    end = startTime;
                                }
                            } else {
                                days = 1;
                                Toast.makeText(TourCharterActivity.this, "从" + endTime + "到" + endTime + "共" + days + "天", Toast.LENGTH_LONG).show();
                                start = endTime;
                                end = endTime;
                            }
                        } else {
                            Toast.makeText(TourCharterActivity.this, "请选择今天或之后的时间段!", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            public void onCalendarDateChanged(int year, int month) {
                calendar_month.setText(String.valueOf(year)
                        + "年" + String.valueOf(month) + "月");
            }
        });

        ImageButton calendar_last_month = (ImageButton) findViewById(R.id.calendar_last_month);
        calendar_last_month.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calendar.lastMonth();
            }
        });

        ImageButton calendar_next_month = (ImageButton) findViewById(R.id.calendar_next_month);
        calendar_next_month.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calendar.nextMonth();
            }
        });

    }

    private void init() {
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        left_title_name = (TextView) findViewById(R.id.left_title_name);
        left_title_name.setVisibility(View.VISIBLE);
        left_title_name.setText(getResources().getString(R.string.tour_charter));
        sel_time = (RelativeLayout) findViewById(R.id.sel_time);
        sel_time.setOnClickListener(this);
        city_sel = (RelativeLayout) findViewById(R.id.city_sel);
        city_sel.setOnClickListener(this);
        travel_time = (TextView) findViewById(R.id.travel_time);
        city_name = (TextView) findViewById(R.id.city_name);
        people_num = (EditText) findViewById(R.id.people_num);
        contact_way = (EditText) findViewById(R.id.contact_way);
        start_place = (EditText) findViewById(R.id.start_place);
        end_place = (EditText) findViewById(R.id.end_place);
        sure = (TextView) findViewById(R.id.sure);
        sure.setOnClickListener(this);

        // The default city comes from saved preferences; if none is stored, cityName stays "" and
        // validation reports a missing city.
        sharedPreferences = getSharedPreferences("userAddressInfo",
                Activity.MODE_PRIVATE);
        cityName = sharedPreferences.getString("city", "");
        cityId = sharedPreferences.getString("cityId", "");
        city_name.setText(cityName);
    }

    /**
     * 弹出时间选择框
     */
    private void timePickDialog() {
        final Dialog builder = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View timepickerview = inflater.inflate(R.layout.time_picker_layout, null);
        builder.setCancelable(true);
        // setContentView is called after show so the custom picker replaces the layout that the
        // AlertDialog installs when it is shown.
        builder.show();
        builder.setContentView(timepickerview);
        final WheelView hours = (WheelView) timepickerview.findViewById(R.id.hour);
        // The hour wheel spans 0–23 and the minute wheel 0–59, and both wrap around. Minutes
        // render with two digits.
        hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        hours.setCyclic(true);

        final WheelView mins = (WheelView) timepickerview.findViewById(R.id.mins);
        mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        mins.setCyclic(true);

        // Dismissal also follows a cancel or an outside tap, so traveltime always takes whatever
        // the wheels show at that moment. For example, hour item 7 and minute item 5 give "07:05"
        // and "07点05分".
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {//关闭时间选择框
            @Override
            public void onDismiss(DialogInterface dialog) {
                traveltime = timetwo(hours.getCurrentItem() + "") + ":"
                        + timetwo(mins.getCurrentItem() + "");
                travel_time.setText("你的出行时间为:" + timetwo(hours.getCurrentItem() + "")
                        + "点" + timetwo(mins.getCurrentItem() + "") + "分");
            }
        });

        // add listeners
        addChangingListener(mins, "min");
        addChangingListener(hours, "hour");

        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        };
        hours.addChangingListener(wheelListener);
        mins.addChangingListener(wheelListener);

        // Tapping a visible row scrolls the wheel to that row with animation.
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hours.addClickingListener(click);
        mins.addClickingListener(click);

        //实现数字滚轮
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                timeScrolled = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                timeScrolled = false;
            }
        };
        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);


    }

    // Left-pads a one-character value with "0" (int 0 plus String concatenates), so "7" becomes
    // "07" and "12" is returned unchanged.
    public String timetwo(String time) {
        if (time.length() == 1) {
            time = 0 + time;
        }
        return time;
    }

    private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 105 is the request code used by gotoSelCityActivity. resultCode is not checked, and
            // any non-null result Intent overwrites both city fields.
            case 105:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    cityId = bundle.getString("city_id");
                    cityName = bundle.getString("city_name");
                    city_name.setText(cityName);
                }
                break;


            default:
                break;
        }
    }

    //提交包车信息
    private void submitTourCharterInfo() {
        String url = API.SERVER_ROOT + "fxCharterBusService.do?method=addCharterBusService";
        // The returned text lists every missing item; any non-empty text is shown in a dialog and
        // nothing is sent.
        String chkUploadMsg = checkUploadInfo();
        if (!Util.isEmpty(chkUploadMsg)) {
            showErrorMsg(chkUploadMsg);
        } else {
            // The dialog is built once, with outside touches disabled, and later submits just show
            // it again.
            if (submitDialog == null) {
                submitDialog = new CustomProgressDialog(TourCharterActivity.this, "正在提交...", R.anim.frame);
                submitDialog.show();

                submitDialog.setCanceledOnTouchOutside(false);
            } else {
                submitDialog.show();
            }
            HttpHelper.postUrlDataFull(url, getPersonalHttpHeaderMap(), new HttpTask() {
                @Override
                public void run() {
                    // INTERPLAN and SUCCESS share 0. Only the parse failures below -1 (-2, -3, -4)
                    // reach the error-code toast at the end.
                    final int INTERPLAN = 0;
                    final int SUCCESS = 0;
                    final int ERROR_HTTP = -1;
                    final int ERROR_SERVER = -2;
                    final int ERROR_JSON = -3;
                    final int ERROR_OTHER = -4;
                    int tmpStatus = INTERPLAN;
                    // A status of 0 means the connection succeeded, and only then is the body
                    // decoded as UTF-8 JSON.
                    if (getStatus() == 0) {//连接成功
                        try {
                            String retData = new String(getData(), "UTF-8");
                            JSONObject rootjson = new JSONObject(retData);
                            boolean isSuccess = rootjson.optBoolean("success");
                            String message = rootjson.optString("message");
                            if (message == null) {
                                message = "";
                            }
                            if (isSuccess) {
                                tmpStatus = SUCCESS;
                                submitDialog.dismiss();
                                Toast.makeText(TourCharterActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                submitDialog.dismiss();
                                // A reply with "success" false is marked -1. The server message is
                                // already toasted, and -1 is not below ERROR_HTTP, so no second
                                // toast appears.
                                tmpStatus = ERROR_HTTP;
                                Toast.makeText(TourCharterActivity.this, message + "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            tmpStatus = ERROR_SERVER;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tmpStatus = ERROR_JSON;
                        } catch (Exception e) {
                            tmpStatus = ERROR_OTHER;
                        }
                        // For example, a body that is not valid JSON sets -3, so the user sees the
                        // parse-error text followed by the error-code label and -3.
                        if (tmpStatus < ERROR_HTTP) {
                            submitDialog.dismiss();
                            Toast.makeText(TourCharterActivity.this, getString(R.string.error_parse_http) + "\n" + getString(R.string.error_code) + tmpStatus, 3000).show();
                        }
                    } else {
                        submitDialog.dismiss();
                        Toast.makeText(TourCharterActivity.this, getString(R.string.error_network), 3000).show();
                    }
                }
            });
        }
    }

    // Every value is sent as a string. price, status and type are fixed at "0", "0" and "2".
    // tourTime joins the start date, a space and traveltime, such as a start date followed by "
    // 07:05". A null userId becomes the text "null" through concatenation.
    private Map<String, String> getPersonalHttpHeaderMap() {
        Map<String, String> headers = new HashMap<String, String>();
        Long userId = UserData.sharedUserData(TourCharterActivity.this).getUserId();
        headers.put("userId", userId + "");
        headers.put("cityId", cityId + "");
        headers.put("personNum", people_num.getText().toString() + "");
        headers.put("tel", contact_way.getText().toString() + "");
        headers.put("price", "0");
        headers.put("tourTime", start + " " + traveltime + "");//出行时间
        headers.put("beginAddress", start_place.getText().toString() + "");
        headers.put("endAddress", end_place.getText().toString() + "");
        headers.put("beginTime", start + "");
        headers.put("endTime", end + "");
        headers.put("tourDays", days + "");
        headers.put("status", 0 + "");
        headers.put("type", 2 + "");
        return headers;
    }

    /*
     *获取图片名称
     */
    public static String getImageName(String stringList) {
        String imageName = "";
        if (!(stringList == null || stringList == "")) {
            // split drops trailing empty pieces, so "x/lygl/" yields ["x"] and returns "x".
            String str[] = stringList.split("/lygl/");
            List<String> list = Arrays.asList(str);
            imageName = list.get(list.size() - 1);
        }
        return imageName;
    }

    /*
     * 显示错误信息提示框
     *
     * @param msg
     */
    public void showErrorMsg(String msg) {
        // Shows msg in an info dialog built by AlertDialogUtil, passing null as its third
        // argument.
        AlertDialogUtil.showInfoDialog(this, msg, null);
    }

    // Each missing field adds one line, and an empty result means the form can be sent. The
    // headcount field is not checked here.
    private String checkUploadInfo() {
        StringBuffer sb = new StringBuffer();
        if (cityName.equals("")) {
            sb.append("未选择城市！\n");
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
        if (start_place.getText().toString().equals("")) {
            sb.append("未选择出发地!\n");
        }
        if (end_place.getText().toString().equals("")) {
            sb.append("未选择目的地!\n");
        }
        if (traveltime.equals("")) {
            sb.append("未选择旅行时间!\n");
        }

        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing the view against the stored references, so only views
        // registered in init reach a branch.
        if (v == back_btn) {
            finish();
        } else if (v == sel_time) {
            timePickDialog();
        } else if (v == city_sel) {
            gotoSelCityActivity();
        } else if (v == sure) {
            submitTourCharterInfo();
        }
    }

    private void gotoSelCityActivity() {
        // Uses request code 105, which onActivityResult matches to read the chosen city.
        Intent in = new Intent(TourCharterActivity.this, SelCityActivity.class);
        startActivityForResult(in, 105);
    }


}
