/*
 * Lists the current user's guide and car orders in a paged, pull-to-refresh XListView and opens an
 * order's detail screen when it is tapped. onCreateView builds the list, empty view, adapter and
 * handler. onResume reloads page 1 each time the fragment resumes, and since it runs after
 * onCreateView, those views exist before any request. getGuideAndCar builds the query URL and can
 * show a progress dialog. Its callback replaces or extends guideAndCarList, updates load-more and
 * the empty view, and gives the list to the adapter. currentPageNo is shared with onLoadMore,
 * which raises it, and with the callback, which lowers it again on failure.
 */
package com.soltalix.aiyou.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.GuideAndCarAdapter;
import com.soltalix.aiyou.demain.GuideAndCarItemClickListener;
import com.soltalix.aiyou.demain.GuideAndCarItemData;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 导游和专车fragment
 */
public class GuideAndCarFragment extends Fragment implements
		XListView.IXListViewListener, GuideAndCarItemClickListener {
	private XListView guideAndCarListView ;
	View privateTourguideEmptyView;// 空视图
	GuideAndCarAdapter guideAndCarAdapter;// 导游和专车适配器
	/**
	 * Built on the first load with refresh true and reused after that.
	 */
	CustomProgressDialog dialog = null;
	public final static int PAGE_SIZE = 10;//分页大小
	/**
	 * Page to request next; onLoadMore raises it and a failed load lowers it again.
	 */
	public int currentPageNo = 1;//当前页次
	ArrayList<GuideAndCarItemData> guideAndCarList = new ArrayList<GuideAndCarItemData>();//数据集合
	private Handler mHandler ;//异步任务

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 each time the fragment resumes, without the progress dialog.
		getGuideAndCar(true, false);//刷新当前Fragment
	}
	/**
	 * 获取导游和专车订单信息
	 * @param isReset
	 */
	private void getGuideAndCar(final boolean isReset,final boolean refresh) {
		// isReset restarts at page 1; refresh only controls the progress dialog and the success
		// toast.
		if (isReset) {
			currentPageNo = 1;
		}
		Long userId = UserData.sharedUserData(getActivity()).getUserId();//当前用户Id
		String url = API.SERVER_ROOT
				+ "fxTourGuideAndCarService.do?method=query"+"&userId="+userId;//接口路径，获取订单信息列表
		// pageNo is sent only when it is positive; page 1 gives
		// ...&userId=<id>&pageNo=1&pageSize=10.
		if(currentPageNo>0)
		{
			url +=  "&pageNo=" + currentPageNo;//当前页
		}
		url += "&pageSize=" + PAGE_SIZE;//分页大小
		if (refresh) {
			// The first use builds the dialog with the frame animation and blocks taps outside it;
			// later uses just show the same instance.
			if (dialog == null) {
				dialog = new CustomProgressDialog(getActivity(), "正在加载中",
						R.anim.frame);
				 dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			} else {
				dialog.show();
			}
		}
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {

			@Override
			public void run() {
				boolean loaded = false;
				if (this.getStatus() == 0) {// 请求成功
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						// A missing success key reads as false and counts as a failure; message is
						// read but its value is not kept.
						Boolean isSuccess = root.optBoolean("success");
						root.optString("message");
						JSONArray arraydata = root.optJSONArray("data");
						if (isSuccess) {
							loaded = true;
							// A reset drops earlier pages by replacing the list; otherwise this
							// page is added after them.
							if (isReset) {
								guideAndCarList = new ArrayList<GuideAndCarItemData>();//新建订单数据集合
							}
							if (arraydata != null) {
								int lastsize = guideAndCarList.size();
								if (arraydata.length()>0) {
									for (int i = 0; i < arraydata.length(); i++) {
										guideAndCarList.add(GuideAndCarItemData.getGuideAndCarItemDataFrom(arraydata.getJSONObject(i)));//添加订单数据
	                                    
									}
								} 

								// 判断数据是否已加载完
								int size = guideAndCarList.size();
								// With PAGE_SIZE 10, a total of 23 gives 23 % 10 = 3 and turns
								// load-more off; a total of 20 that grew by 10 keeps it on, while
								// a total of 20 that did not grow turns it off.
								if (size % PAGE_SIZE != 0 && size % PAGE_SIZE < PAGE_SIZE) {// 不足一页则已加载完
									guideAndCarListView.setPullLoadEnable(false);
								} else if ((size - lastsize) == 0) {// 没有数据加载了
									guideAndCarListView.setPullLoadEnable(false);
								} else {
									guideAndCarListView.setPullLoadEnable(true);
								}
								if (guideAndCarList.size() != 0) {
									privateTourguideEmptyView.setVisibility(View.GONE);
									for (int i = 0; i < guideAndCarList.size(); i++) {
										guideAndCarAdapter.setItemClickListener(GuideAndCarFragment.this);
										guideAndCarAdapter.guideAndCarList = guideAndCarList;
									}
									guideAndCarAdapter.notifyDataSetChanged();
								} else {
									// Empty result: the adapter takes the empty list and is set on
									// the list again, then the empty view is shown.
									guideAndCarAdapter.guideAndCarList = guideAndCarList;
									guideAndCarListView.setAdapter(guideAndCarAdapter);//适配器
									privateTourguideEmptyView.setVisibility(View.VISIBLE);

								}
								
								// Dismissed whenever a dialog exists, even if this call did not
								// show it.
								if (dialog != null) {
									dialog.dismiss();//关闭对话框
								}
								if(refresh)
								{
									
									Toast.makeText(getActivity(), "加载成功", Toast.LENGTH_SHORT).show();
								}
							} 
							else {//无数据
								if (dialog != null) {
									dialog.dismiss();
								}
								
							}
						} else {
							if (dialog != null) {
								dialog.dismiss();//关闭对话框
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A failed load-more steps back one page so the same page is asked for next time,
				// for example from 3 back to 2.
				if (!loaded && !isReset) {
					currentPageNo -= 1;// 加载失败，退回当前页
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_car_fragment_layout, container,false);
		guideAndCarListView = (XListView)view.findViewById(R.id.guide_and_car_list);//获取控件
		privateTourguideEmptyView = view.findViewById(R.id.private_tourguide_empty_id);//获取控件
		guideAndCarListView.setEmptyView(privateTourguideEmptyView);//设置控件
		privateTourguideEmptyView.setVisibility(View.GONE);
		guideAndCarListView.setPullLoadEnable(true);//上拉刷新和下啦加载
		// The adapter is given the fragment itself.
		guideAndCarAdapter = new GuideAndCarAdapter(GuideAndCarFragment.this);
		guideAndCarListView.setAdapter(guideAndCarAdapter);//适配器
		guideAndCarListView.setXListViewListener(this);
		mHandler = new Handler();
		return view;
	}

	@Override
	public void onRefresh() {
		// Waits two seconds on the handler, then reloads page 1 without the dialog and ends the
		// pull indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getGuideAndCar(true, false);
				onLoad();
			}
		}, 2000);

	}
	private void onLoad() {
		guideAndCarListView.stopRefresh();//停止刷新
		guideAndCarListView.stopLoadMore();//停止加载更多数据
		guideAndCarListView.setRefreshTime("刚刚");//设置刷新时间
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Raised before the request; the callback undoes this if the page fails.
				currentPageNo += 1;//当前页加1

				getGuideAndCar(false, false);//加载更多数据
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void OnItemClick(GuideAndCarItemData item) {
		Intent intent = new Intent(getActivity(), GuideAndCarOrderActivity.class);//导游和专车订单详情
		Bundle bundle = new Bundle();
		// The tapped order is passed to GuideAndCarOrderActivity under the key currItemData, and
		// the activity is started through the host activity.
		bundle.putSerializable("currItemData", item);//绑定数据
		intent.putExtras(bundle);
		getActivity().startActivity(intent);//跳转到订单详情
		
	}

}
