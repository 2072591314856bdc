/*
 * Supplies a grid with items from a CarItemsTypeData list given by the caller. Count and item
 * lookup read straight from that list, and each item's id is its row position. getView inflates
 * the grid_view_item layout only when no view is passed in. It stores a GridHolder in the view's
 * tag so that a recycled view gets the same holder back.
 */
package com.soltalix.aiyou.tourguide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalix.aiyou.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CarGridViewAdapter extends BaseAdapter {
	
	private ArrayList<CarItemsTypeData> CarItemsTypeDataList = new ArrayList<CarItemsTypeData>();

	public static Context mContext;
	
	GridItemClickListener listener;
	
	/**
	 * Selected position, -1 until setSelectedPosition stores another value.
	 */
	int mPosition = -1;
	
	int parentPosition; 
	
	public CarGridViewAdapter(Context context, ArrayList<CarItemsTypeData> mCarItemsTypeData, int paPosition) {
		super();
		// Keeps the caller's list reference rather than a copy, so later changes the caller makes
		// to that list show up in getCount and getItem.
		this.CarItemsTypeDataList = mCarItemsTypeData;
		this.mContext = context;
		this.parentPosition = paPosition;
	}
	
	@Override
	public int getCount() {
		return CarItemsTypeDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return CarItemsTypeDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes if the list is reordered.
		return position;
	}
	
	public void setSelectedPosition(int position) {
		   mPosition = position;
		}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final CarItemsTypeData item=CarItemsTypeDataList.get(position);
		// The item id must be an integer string; anything else makes Integer.parseInt throw
		// NumberFormatException here.
		int mPosid=Integer.parseInt(item.id);
		final GridHolder holder;
		// A new holder is made only for a freshly inflated view; a recycled convertView returns
		// its holder through getTag.
		if (convertView == null) {
			holder = new GridHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item, null);
			FrameLayout mFrameLayout=(FrameLayout) convertView.findViewById(R.id.checkTextView1_vg);
			final TextView item_name=new TextView(mContext);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		
		return convertView;
	}
	
	public static class GridHolder {
		RelativeLayout child_item;
	    TextView name;
		CarItemsTypeData data;

		/**
		 * Fills only child_item from the given view; the other fields stay null until assigned.
		 */
		public static GridHolder createFrom(View convertView) {
			GridHolder holder = new GridHolder();
			holder.child_item=(RelativeLayout)convertView.findViewById(R.id.child_item);
			return holder;
		}

		/**
		 * Requires name to already point at a TextView, since it is used without a check.
		 */
		public void bindData(Context mContext, CarItemsTypeData data) {
			this.data = data;
			name.setText(this.data.name);
		}
	}

}
