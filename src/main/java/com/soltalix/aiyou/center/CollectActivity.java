/*
 * Shows the collected guides of the user id taken from UserData as a paged, pull-to-refresh list.
 * onCreate sets up the XListView, adapter and empty view, then loads page 1. onRefresh and
 * onLoadMore each post a two-second delayed call to getCollectInfo. getCollectInfo builds a query
 * URL from the stored location and user id, and its request callback replaces or extends
 * CollectList and hands it to the adapter. currentPageNo is shared by these paths: load-more
 * raises it first and the callback lowers it again when that page fails. Tapping an item opens the
 * guide detail screen with that item.
 */
package com.soltalix.aiyou.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.GuideItemAdapter;
import com.soltalix.aiyou.demain.TourItemData;
import com.soltalix.aiyou.demain.ToursItemClickListener;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.tourguide.GuideInfoActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表
 *
 */
@SuppressLint("ShowToast")
public class CollectActivity extends Activity implements View.OnClickListener,
        XListView.IXListViewListener, ToursItemClickListener {
    /**
     * Page size sent to the server, and also used to tell when the last page has been reached: a
     * total that is not a whole number of pages ends paging.
     */
    private static int PAGE_SIZE = 6;// 分页大小
    private Handler mHandler;// 异步list
    private ImageButton back_btn;// 返回
    /**
     * Items from every page loaded so far; a reset replaces it with a new list, and the adapter is
     * then pointed at that same list object.
     */
    ArrayList<TourItemData> CollectList = new ArrayList<TourItemData>();// 收藏数据集合
    GuideItemAdapter collectAdapter;
    private TextView left_title_name;// 收藏列表
    private XListView collectListView;// 收藏列表
    View collectEmptyView;// 无数据布局
    /**
     * Page to request next, starting at 1; a reset sets it to 1, load-more raises it before the
     * request, and a failed non-reset load lowers it again.
     */
    public int currentPageNo = 1;// 当前页

    SharedPreferences sharedPreferences;// 地理位置信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.collect_layout);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        left_title_name = (TextView) findViewById(R.id.left_title_name);
        left_title_name.setVisibility(View.VISIBLE);
        left_title_name.setText("我的收藏");
        collectListView = (XListView) findViewById(R.id.collect_List);
        collectEmptyView = findViewById(R.id.collect_project_message_emptyid);
        // Registered as the list's empty view and then hidden; the callback makes it visible only
        // after a successful load returns no items.
        collectListView.setEmptyView(collectEmptyView);
        collectEmptyView.setVisibility(View.GONE);
        collectListView.setPullLoadEnable(true);
        collectAdapter = new GuideItemAdapter(this);// 创建收藏适配器
        collectListView.setAdapter(collectAdapter);
        collectListView.setXListViewListener(this);
        mHandler = new Handler();
        // Initial load always starts from page 1.
        getCollectInfo(true);// 获取收藏信息

    }

    /**
     * 获取收藏信息和上拉刷新
     * @param isReset
     */
    private void getCollectInfo(final boolean isReset) {
        // A reset (first load or pull-to-refresh) starts again from page 1; load-more has already
        // raised currentPageNo before calling here.
        if (isReset) {
            currentPageNo = 1;
        }
        sharedPreferences = getSharedPreferences("userAddressInfo",
                Activity.MODE_PRIVATE);// 获取地理位置信息
        // Latitude and longitude are stored as strings and default to empty, so a missing location
        // still sends lat and lng, only with empty values.
        final String LatPointString = sharedPreferences.getString("LatPoint",
                "");// 纬度
        final String LonPointString = sharedPreferences.getString("LonPoint",
                "");// 经度

        final Long userId = UserData
                .sharedUserData(CollectActivity.this)
                .getUserId();// 当前登录用户Id
        // For user 7 on page 2 this gives
        // ...method=query&userId=7&lng=<lng>&lat=<lat>&pageNo=2&pageSize=6; a null userId is
        // written as the text null by string concatenation.
        String url = API.SERVER_ROOT
                + "fxCareerCollection.do?method=query" + "&userId=" + userId
                + "&lng=" + LonPointString + "&lat=" + LatPointString;// 接口路径
        // pageNo is only added when it is positive.
        if (currentPageNo > 0) {
            url += "&pageNo=" + currentPageNo;// 当前页
        }
        url += "&pageSize=" + PAGE_SIZE;// 分页大小
        Log.i("", url);// 日志
        HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
            @Override
            public void run() {
                // Set to true only when the server answers with success true; it decides the page
                // rollback at the end.
                boolean loaded = false;
                if (this.getStatus() == 0) {// 加载成功
                    try {
                        String resp = new String(this.getData(), "UTF-8");
                        JSONObject root = new JSONObject(resp);// 获取data
                        // optBoolean gives false when the key is missing, so a response without
                        // success counts as a failure.
                        Boolean isSuccess = root.optBoolean("success");
                        String message = root.optString("message");
                        if (message == null) {
                            message = "";
                        }
                        JSONArray arraydata = root.optJSONArray("data");
                        if (isSuccess) {// 加载成功
                            loaded = true;
                            // A reset swaps in a new list so that earlier pages are dropped;
                            // otherwise the new items are added after the current ones.
                            if (isReset) {
                                CollectList = new ArrayList<TourItemData>(); // 数据集合
                            }
                            if (arraydata != null) {
                                // Size before adding, used to spot a page that added nothing.
                                int lastsize = CollectList.size();
                                if (arraydata.length() > 0) {// 数据序列
                                    for (int i = 0; i < arraydata.length(); i++) {
                                        CollectList
                                                .add(TourItemData
                                                        .optTourItemDataFrom(arraydata
                                                                .getJSONObject(i)));

                                    }
                                }
                                // 判断上拉刷新数据是否已加载完
                                int size = CollectList.size();
                                // Paging ends when the total is not a whole number of pages: with
                                // PAGE_SIZE 6, pages of 6 and 3 give a size of 9, and 9 % 6 = 3,
                                // so load-more is turned off. A total of 12 passes on to the next
                                // check.
                                if (size % PAGE_SIZE != 0
                                        && size % PAGE_SIZE < PAGE_SIZE) {// 不足一页，则加载完
                                    collectListView.setPullLoadEnable(false);
                                    Toast.makeText(CollectActivity.this,
                                            "已加载全部", 3000).show();
                                } else if ((size - lastsize) == 0) {// 没有数据加载了
                                    // Reached only when the total is an exact multiple of
                                    // PAGE_SIZE: if this page added nothing (12 before and 12
                                    // after), there is nothing left to load.
                                    collectListView.setPullLoadEnable(false);
                                    Toast.makeText(CollectActivity.this,
                                            "已加载全部", 3000).show();
                                } else {// 上啦加载
                                    // A full page arrived, so another page may still exist.
                                    collectListView.setPullLoadEnable(true);
                                }
                                if (CollectList.size() != 0) {// 有数据
                                    collectEmptyView.setVisibility(View.GONE);
                                    // Gives the adapter the click listener and the shared list
                                    // before telling it to redraw.
                                    for (int i = 0; i < CollectList.size(); i++) {
                                        collectAdapter
                                                .setItemClickListener(CollectActivity.this);
                                        collectAdapter.GuidesList = CollectList;// 加入集合
                                    }
                                    collectAdapter.notifyDataSetChanged();// 刷新列表

                                } else {// 无收藏信息
                                    // Empty result: the adapter gets the empty list and is set on
                                    // the list again, then the empty view is shown.
                                    collectAdapter.GuidesList = CollectList;
                                    collectListView.setAdapter(collectAdapter);
                                    collectEmptyView.setVisibility(View.VISIBLE);

                                }
                            } else {// 无信息
                                // A success without a data array leaves the current list as it
                                // was.
                                Toast.makeText(CollectActivity.this,
                                        "未获取到收藏信息", 1000).show();
                            }
                        } else {// 服务器返回异常
                            Toast.makeText(CollectActivity.this, "获取收藏信息失败"
                                    + message, 3000).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Undoes the raise made by onLoadMore when its page failed (bad status, success
                // false or a parse error), so the next load-more asks for the same page; for
                // example, a failed page 3 sets currentPageNo back to 2. Resets stay at 1.
                if (!loaded && !isReset) {
                    currentPageNo -= 1;// 加载失败，退回当前页
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == back_btn) {
            finish();// 返回
        }
    }

    @Override
    public void onRefresh() {
        // Waits two seconds on the handler made in onCreate, then reloads page 1; onLoad is called
        // right after getCollectInfo is issued.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCollectInfo(true);
                onLoad();
            }
        }, 2000);
    }

    /**
     * Ends the list's header and footer loading states and shows a fixed label as the refresh
     * time.
     */
    private void onLoad() {
        collectListView.stopRefresh();// 结束加载
        collectListView.stopLoadMore();// 结束加载
        collectListView.setRefreshTime("刚刚");// 设置刷新时间
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Raised first so that getCollectInfo asks for the next page; a failed load rolls
                // this back.
                currentPageNo += 1;
                getCollectInfo(false);// 获取信息
                onLoad();// 结束加载
            }
        }, 2000);

    }

    @Override
    public void OnItemClick(TourItemData item) {
        Intent intent = new Intent(CollectActivity.this,
                GuideInfoActivity.class);// 导游详情
        Bundle bundle = new Bundle();
        // The tapped item is passed to GuideInfoActivity under the key guide; putSerializable
        // needs TourItemData to be Serializable.
        bundle.putSerializable("guide", item);// 绑定导游信息
        intent.putExtras(bundle);
        startActivity(intent);// 跳转到导游信息界面
    }

}
