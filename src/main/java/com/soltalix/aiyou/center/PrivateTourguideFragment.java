/*
 * Lists the logged-in user's private tour guide orders, page by page, in an XListView and opens
 * PrivateTourguideOrderActivity for a tapped item. Each onResume reloads from page 1.
 * Pull-to-refresh and load-more wait two seconds and then call getPrivateTourguide, which builds
 * the query URL from currentPageNo and fetches asynchronously. On success it parses the JSON
 * "data" array into privateTourguideList, which the adapter shares. currentPageNo is shared state:
 * onLoadMore raises it before the request, and a failed non-reset load lowers it again.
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
import com.soltalix.aiyou.demain.PrivateTourguideAdapter;
import com.soltalix.aiyou.demain.PrivateTourguideItemClickListener;
import com.soltalix.aiyou.demain.PrivateTourguideItemData;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateTourguideFragment extends Fragment implements XListView.IXListViewListener, PrivateTourguideItemClickListener {
	/**
	 * Sent to the server as pageSize, and used to guess whether another page may exist.
	 */
	public static final int PAGE_SIZE = 10;
	private Handler mHandler;
	private XListView privateTourguideListView;
	PrivateTourguideAdapter privateTourguideAdapter;
	View privateTourguideEmptyView;
	
	CustomProgressDialog dialog = null;
	/**
	 * A 1-based page number.
	 */
	public int currentPageNo = 1;
	ArrayList<PrivateTourguideItemData> privateTourguideList = new ArrayList<PrivateTourguideItemData>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
    public void onResume() {
		// refresh is false here, so the reload shows no progress dialog and no toast.
		getPrivateTourguide(true, false);
		super.onResume();
		 
		
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.private_tourguide_fragment_layout, container, false);
		privateTourguideListView = (XListView) view.findViewById(R.id.private_tourguide_list);
		privateTourguideEmptyView = view.findViewById(R.id.private_tourguide_empty_id);		

		privateTourguideListView.setEmptyView(privateTourguideEmptyView);
		privateTourguideEmptyView.setVisibility(View.GONE);
		privateTourguideListView.setPullLoadEnable(true);
		privateTourguideAdapter = new PrivateTourguideAdapter(this);
		privateTourguideListView.setAdapter(privateTourguideAdapter);
		privateTourguideListView.setXListViewListener(this);
		mHandler = new Handler();
		
		return view ;
	}
	
	/**
	 * isReset restarts at page 1 and, on success, replaces the list instead of adding to it.
	 * refresh shows the progress dialog and the success toast. For example, page 2 builds a URL
	 * ending in &pageNo=2&pageSize=10.
	 */
	private void getPrivateTourguide(final boolean isReset, final boolean refresh) {
		if(isReset) {
			currentPageNo = 1;
		}
		Long userId = UserData.sharedUserData(getActivity()).getUserId();
				
		String url = API.SERVER_ROOT + "fxPrivateTourGuide.do?method=query";
		url += "&userId="+ userId  ;
		if(currentPageNo >0 ) {
			url += "&pageNo=" + currentPageNo; 
		}
		url += "&pageSize=" + PAGE_SIZE; 

		if(refresh){
			// The dialog is built once and reused for later refreshing loads.
			if(dialog == null) {
				dialog = new CustomProgressDialog(getActivity(), "正在加载中", R.anim.frame);	
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			} else
				dialog.show();
				
		}
		
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {

			public void run() {
				// loaded stays false when the status is non-zero, when success is false or when
				// parsing throws. Only these cases can trigger the page rollback at the end.
				boolean loaded = false;
				if(getStatus() == 0) {
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						root.optString("message");
						JSONArray arraydata = root.optJSONArray("data");
						
						if(isSuccess) {
							loaded = true;
							// The list is replaced only after a successful reply, so a failed
							// reset keeps the old items.
							if(isReset) {
								 privateTourguideList = new ArrayList<PrivateTourguideItemData>();

							}
							if(arraydata != null){
					
								// The size before appending shows whether this page added
								// anything.
								int lastsize = privateTourguideList.size();
								if(arraydata.length() > 0) {
									for(int i = 0 ; i < arraydata.length() ; i++) {

										privateTourguideList.add(PrivateTourguideItemData.getPrivateTourguideItemDataFrom(arraydata.getJSONObject(i)));

									}
								}
								int size = privateTourguideList.size();
								// Example: 10 items plus a page of 3 gives 13, and 13 % 10 is 3,
								// so load-more is turned off. 10 plus 10 gives 20 with new items,
								// so it stays on. A full multiple with nothing new falls to the
								// next branch and turns it off.
								if(!(size%PAGE_SIZE ==0) && size%PAGE_SIZE < PAGE_SIZE) {
									privateTourguideListView.setPullLoadEnable(false);
								} else if ((size-lastsize) == 0) {
									privateTourguideListView.setPullLoadEnable(false);
								} else {
									privateTourguideListView.setPullLoadEnable(true);
								}
								if(privateTourguideList.size()!= 0) {
									privateTourguideEmptyView.setVisibility(View.GONE);
									
									for (int p=0; p<privateTourguideList.size();p++) {
										
										// The adapter gets the click listener and the same list
										// object, so items appended later are already in the
										// adapter before notifyDataSetChanged.
										privateTourguideAdapter.setItemClickListener(PrivateTourguideFragment.this);
										privateTourguideAdapter.privateTourguideList = privateTourguideList ;
									}
									privateTourguideAdapter.notifyDataSetChanged();
								} else {
									// When the list is empty, the adapter is set again and the
									// empty view is shown instead.
									privateTourguideAdapter.privateTourguideList = privateTourguideList;
									privateTourguideListView.setAdapter(privateTourguideAdapter);
									privateTourguideEmptyView.setVisibility(View.VISIBLE);	
								}
								
								// the dialog only exists once a refreshing load has shown it
								if(dialog != null) {
									dialog.dismiss();
								}
								if(refresh) {
									Toast.makeText(getActivity(), "加载成功", Toast.LENGTH_SHORT).show();
								}
								
							} else {
								if(dialog != null) {
									dialog.dismiss();
								}
							}
							
						} else {

							if(dialog != null) {
								dialog.dismiss();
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
				
				
				if (!loaded && !isReset) {
					currentPageNo -= 1;// 加载失败，退回当前页
				}
			}
		});
		
	}
	
	/**
	 * Waits two seconds, then restarts from page 1. The header stops as soon as the request is
	 * sent, not when the reply comes back.
	 */
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getPrivateTourguide(true, false);

				onLoad();
			}
		}, 2000);
	}
	
	private void onLoad() {
		privateTourguideListView.stopRefresh();
		privateTourguideListView.stopLoadMore();
		privateTourguideListView.setRefreshTime("刚刚");
	}
	

	/**
	 * The increment comes before the request; the failure branch in getPrivateTourguide undoes it.
	 */
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				currentPageNo++;
				getPrivateTourguide(false, false);
				onLoad();
			}
		}, 2000);
		
	}

	/**
	 * Passes the tapped item as a Serializable under the key "currItemData".
	 */
	public void OnItemClick(PrivateTourguideItemData item) {
		Intent intent = new Intent(getActivity(), PrivateTourguideOrderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("currItemData", item);
		intent.putExtras(bundle);
		this.getActivity().startActivity(intent);
		
	}

}
