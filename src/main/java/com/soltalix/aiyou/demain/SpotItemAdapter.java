/*
 * Fills a list view with rows that show only a spot name. setItems replaces the backing list and
 * triggers a redraw. getView inflates spot_list_item once for each recycled row and keeps a holder
 * in the row's tag so that the name view is looked up only once. The constructor's context sits in
 * a static field shared by all instances.
 */
package com.soltalix.aiyou.demain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltalix.aiyou.R;

import java.util.ArrayList;

public class SpotItemAdapter  extends BaseAdapter{
	public ArrayList<SpotItemData> spotList = new ArrayList<SpotItemData>();
	public static Context mContext;

	public SpotItemAdapter(Context context){
		mContext = context;
	}
	@Override
	public int getCount() {
		return spotList.size();
	}

	@Override
	public Object getItem(int position) {
		return spotList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * The given list is stored by reference. Changes the caller makes to it later are picked up on
	 * the next redraw.
	 */
	public void setItems(ArrayList<SpotItemData> spotItems) {
		spotList = spotItems;
		notifyDataSetChanged();
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SpotItemData item = spotList.get(position);
		talentsHolder holder;
		// A new row is inflated only when the list has none to recycle. A recycled row's holder
		// comes back from its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.spot_list_item, null);
			holder = talentsHolder.createFrom(convertView);
			convertView.setTag(holder);
		} else {
			holder = (talentsHolder) convertView.getTag();
		}
		// Rows have no click handler here, so a tap on a row is handled only by the list view
		// itself.
		holder.bindData(mContext, item);
		return convertView;
	}
	static class talentsHolder {
		TextView spot_name;
		SpotItemData data;
		public static talentsHolder createFrom(View convertView) {
			talentsHolder holder = new talentsHolder();
			holder.spot_name = (TextView) convertView.findViewById(R.id.spot_name);
			return holder;
		}

		public void bindData(Context mContext, final SpotItemData item) {
			this.data = item;
			spot_name.setText(data.spotName);
		}
	}
}
