/*
 * Fills a list view with scenic-spot rows. setItems swaps the backing list and asks the view to
 * redraw; getView inflates scene_item once for each recycled row and caches its child views in a
 * holder kept as the row's tag; bindData fills in the picture, name, price, description and a
 * formatted distance. A tap on a row goes to the listener given to setItemClickListener. The
 * constructor's context is stored in a static field, so every instance shares the one set last.
 */
package com.soltalix.aiyou.demain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltalix.aiyou.R;
import com.soltalix.aiyou.util.ImageUtil;
import com.soltalix.aiyou.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ScenerySpotItemAdapter  extends BaseAdapter{
	public ArrayList<SceneItemData> scenerySpotsList = new ArrayList<SceneItemData>();
	/**
	 * Static and replaced on every bind, so it holds only the parsed image list of the row bound
	 * most recently.
	 */
	static List<String> pictrueList = new ArrayList<String>();
	public static Context mContext;
	SceneItemClickListener listener;

	public ScenerySpotItemAdapter(Context context){
		mContext = context;
	}
	@Override
	public int getCount() {
		return scenerySpotsList.size();
	}

	@Override
	public Object getItem(int position) {
		return scenerySpotsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setItems(ArrayList<SceneItemData> scenesItems) {
		// The caller's list is kept by reference, not copied, and notifyDataSetChanged makes the
		// list view query getCount and getView again.
		scenerySpotsList = scenesItems;
		notifyDataSetChanged();
	}
	public void setItemClickListener(SceneItemClickListener listener) {
		this.listener = listener;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SceneItemData item = scenerySpotsList.get(position);
		talentsHolder holder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// holder is created. A recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.scene_item, null);
			holder = talentsHolder.createFrom(convertView);
			convertView.setTag(holder);
		} else {
			holder = (talentsHolder) convertView.getTag();
		}
		// The click handler is set again on every bind so that a recycled row reports the item it
		// shows now, not an earlier one. setItemClickListener must be called before a row is
		// tapped, because the listener is dereferenced here.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnItemClick(item);
			}
		});
		holder.bindData(mContext, item);
		return convertView;
	}
	static class talentsHolder {
		ImageView scene_pictrue;
		TextView spot_name;
		TextView spot_price;
		TextView distance;
		TextView spot_intro;
		SceneItemData data;
		public static talentsHolder createFrom(View convertView) {
			talentsHolder holder = new talentsHolder();
			holder.scene_pictrue = (ImageView) convertView.findViewById(R.id.scene_pictrue);
			holder.spot_name = (TextView) convertView.findViewById(R.id.spot_name);
			holder.spot_price = (TextView) convertView.findViewById(R.id.spot_price);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.spot_intro = (TextView) convertView.findViewById(R.id.spot_intro);
			return holder;
		}
		public void bindData(Context mContext, final SceneItemData item) {
			this.data = item;
			pictrueList = Util.StringToList(item.image);
			// Only the first entry of the parsed image list is loaded, so item.image must parse to
			// at least one entry or get(0) throws.
			ImageUtil.loadAsyncMainBitmap(mContext, scene_pictrue, pictrueList.get(0), 320);
			spot_name.setText(data.name);
			spot_price.setText(data.diliveryMoney);
			spot_intro.setText(data.des);
			// Distances below 1000 are shown unchanged with the meter unit, so 850 becomes 850
			// plus the meter string. From 1000 up to 100000000 the value is divided by 1000 and
			// rounded half-up to one decimal, so 2345 becomes 2.3 and 2350 becomes 2.4. At
			// 100000000 and above, only the unlimited string is shown.
			if(data.distance<1000){
				distance.setText(data.distance+mContext.getString(R.string.meter));
			}else if(data.distance<100000000 && data.distance>=1000){
				BigDecimal bd = BigDecimal.valueOf(data.distance/1000.0);
				bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
				distance.setText(bd+mContext.getString(R.string.kilometer));
			}else if(data.distance>=100000000){
				distance.setText(mContext.getString(R.string.unlimited));
			}
		}
	}
}
