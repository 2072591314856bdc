/*
 * Shows the current user's charter bookings in a pull-to-refresh XListView, fetched from the
 * server in pages of PAGE_SIZE. getTourCharter builds the paged query. Its callback replaces or
 * extends tourcharterList, decides whether load-more stays enabled, and hands the list to
 * TourCharterAdapter. onResume and onRefresh reload from page 1, while onLoadMore advances
 * currentPageNo first and the callback steps it back if that page fails. Tapping an item opens
 * TourCharterOrderActivity with that item.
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
import com.soltalix.aiyou.demain.TourCharterAdapter;
import com.soltalix.aiyou.demain.TourCharterItemClickListener;
import com.soltalix.aiyou.demain.TourCharterItemData;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourCharterFragment extends Fragment  implements XListView.IXListViewListener,TourCharterItemClickListener{
	TourCharterAdapter tourCharterAdapter;
	private XListView tourCharterListView;
	private Handler mHandler;
	/**
	 * Created on the first load that asks for it and reused after that; each branch inside a
	 * parsed reply dismisses it.
	 */
	CustomProgressDialog dialog = null;
	View privateTourguideEmptyView;
	public static final int PAGE_SIZE=10;
	/**
	 * 1-based page to request; onLoadMore raises it before fetching and the callback lowers it
	 * again on failure.
	 */
	public int currentPageNo=1;
	/**
	 * Replaced by a new list on reset and appended to otherwise; the adapter shares this
	 * reference.
	 */
	ArrayList<TourCharterItemData> tourcharterList = new ArrayList<TourCharterItemData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    @Override
    public void onResume() {
    	super.onResume();
		// Each return to the fragment reloads page 1 without the progress dialog.
		getTourCharter(true,false);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tour_charter_fragment_layout, container, false);
		tourCharterListView=(XListView)view.findViewById(R.id.tour_charter_list);

		privateTourguideEmptyView =view.findViewById(R.id.private_tourguide_empty_id);
		tourCharterListView.setEmptyView(privateTourguideEmptyView);
		privateTourguideEmptyView.setVisibility(View.GONE);
		// Load-more starts enabled; the callback turns it off once a short or empty page arrives.
		tourCharterListView.setPullLoadEnable(true);
		tourCharterAdapter = new TourCharterAdapter(this);
		tourCharterListView.setAdapter(tourCharterAdapter);
		tourCharterListView.setXListViewListener(this);
		mHandler = new Handler();

		return view;
	}

	/**
	 * isReset restarts at page 1 and starts a new list when the reply arrives; refresh shows the
	 * progress dialog and a success toast.
	 */
	private void getTourCharter(final boolean isReset, final boolean refresh){
		if (isReset){
			this.currentPageNo=1;
		}
		Long userId=UserData.sharedUserData(getActivity()).getUserId();
		String url = API.SERVER_ROOT + "fxCharterBusService.do?method=query";
		url +="&userId="+userId;

		// A page number of 0 or less omits pageNo and leaves paging to the server.
		if(this.currentPageNo > 0)
			url +="&pageNo="+this.currentPageNo;
		url +="&pageSize="+PAGE_SIZE;

		/*** 显示加载框 ***/
		if(refresh){
			if (dialog == null) {
				dialog = new CustomProgressDialog(getActivity(), "正在加载中",
						R.anim.frame);
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			} else {
				dialog.show();
			}
		}
		/** 获取包车列表数据 */
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@Override
			public void run() {
				// Stays false on a nonzero status, on an exception or when success is false, and
				// that triggers the page rollback at the end.
				boolean loaded = false;
				if (getStatus() == 0) {
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						root.optString("message");
						JSONArray arraydata = root.optJSONArray("data");

						if(isSuccess){
							loaded = true;
							if (isReset){
								// The fresh list is made only after a successful reply, so a
								// failed reload keeps the old rows.
								tourcharterList = new ArrayList<TourCharterItemData>();
							}
							if (arraydata != null) {
								int lastsize = tourcharterList.size();
								if (arraydata.length() > 0){
									for(int i = 0;i<arraydata.length();i++){
										tourcharterList.add(TourCharterItemData.getTourCharterItemDataFrom(arraydata.getJSONObject(i)));
									}
								}

								int size = tourcharterList.size();
								// Any remainder means the last page was short: 23 items gives 3,
								// so load-more goes off. With 20 items it goes off only if this
								// reply added none (20 - 20 = 0), and stays on if it added 10. The
								// second test always holds when the first does.
								if (size % PAGE_SIZE != 0 && size % PAGE_SIZE < PAGE_SIZE) {
									tourCharterListView.setPullLoadEnable(false);
								} else if(size-lastsize == 0){
									tourCharterListView.setPullLoadEnable(false);
								} else {
									tourCharterListView.setPullLoadEnable(true);
								}

								if (tourcharterList.size() != 0) {
									privateTourguideEmptyView.setVisibility(View.GONE);

									for (int i = 0; i < tourcharterList.size(); i++) {
										// The adapter gets the shared list and this fragment as
										// its click listener, then redraws.
										tourCharterAdapter.setItemClickListener(TourCharterFragment.this);
										tourCharterAdapter.tourcharterList = tourcharterList;
									}
									tourCharterAdapter.notifyDataSetChanged();
								} else {
									// With no rows the adapter is set again and the empty view
									// shown.
									tourCharterAdapter.tourcharterList= tourcharterList;
									tourCharterListView.setAdapter(tourCharterAdapter);
									privateTourguideEmptyView.setVisibility(View.VISIBLE);
								}
								if (dialog != null) {
									dialog.dismiss();
								}
								if (refresh) {
									Toast.makeText(getActivity(), "加载成功", Toast.LENGTH_SHORT).show();
								}
							}else {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}else {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}catch (final UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch (final JSONException e) {
						e.printStackTrace();
					}catch (final Exception e) {
						e.printStackTrace();
					}
				}
				// A failed load-more returns currentPageNo to the last loaded page. For example,
				// page 3 fails, the number goes back to 2, and the next pull asks for 3 again.
				if (!loaded && !isReset) {
					currentPageNo -= 1;// 加载失败，退回当前页
				}
			}
		});

	}

	@Override
	public void onRefresh() {
		// The reload runs 2000 ms later on the handler's thread, and onLoad stops the header and
		// footer animations as soon as the request is sent, without waiting for the reply.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getTourCharter(true, false);
				onLoad();
			}
		}, 2000);
	}
	private void onLoad() {
		tourCharterListView.stopRefresh();
		tourCharterListView.stopLoadMore();
		tourCharterListView.setRefreshTime("刚刚");
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is advanced before the request; the callback undoes this if the page
				// does not load.
				currentPageNo =currentPageNo+1;
				getTourCharter(false, false);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void OnItemClick(TourCharterItemData item) {
		Intent intent = new Intent(getActivity(), TourCharterOrderActivity.class);
		Bundle bundle = new Bundle();
		// The item travels as a Serializable under "currItemData" for the order screen.
		bundle.putSerializable("currItemData", item);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

}
