/*
 * Feeds a list view with nearby-spot rows. setItems swaps in a list of SceneItemData and refreshes
 * the view. getView reuses or inflates a row and hands it to a holder, which loads the item's last
 * image, sets its name and intro, and formats its distance. Clicking a row passes its item to the
 * registered click listener.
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

public class AroundSceneSpotItemAdapter extends BaseAdapter
{
	public ArrayList<SceneItemData> AroundSceneSpotItemDataList = new ArrayList<SceneItemData>();
	/**
	 * Static, so every adapter instance shares the context from the most recently constructed one;
	 * getView and bindData both use it.
	 */
	public static Context mContext;
	AroundSceneSpotItemClickListener listener;

	public AroundSceneSpotItemAdapter(Context context)
	{
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return AroundSceneSpotItemDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return AroundSceneSpotItemDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setItems(ArrayList<SceneItemData> scenesItems)
	{
		AroundSceneSpotItemDataList = scenesItems;
		notifyDataSetChanged();
	}

	public void setItemClickListener(AroundSceneSpotItemClickListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Static and shared by all holders; each bindData call replaces it with the image list of the
	 * row being bound.
	 */
	static List<String> pictrueList = new ArrayList<String>();

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final SceneItemData item = AroundSceneSpotItemDataList.get(position);

		spotsHolder holder;
		if (convertView == null)
		{
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.around_scene_spot_item,
					null);
			holder = spotsHolder.createFrom(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (spotsHolder) convertView.getTag();
		}
		// A new click handler is set on every bind, recycled rows included, so a click reports the
		// item currently shown; setItemClickListener must be called before any row is clicked.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.OnItemClick(item);
			}
		});
		holder.bindData(mContext, item);
		return convertView;
	}

	static class spotsHolder
	{

		ImageView scene_pictrue;
		TextView spot_name;
		TextView distance;
		TextView spot_intro;

		SceneItemData data;

		public static spotsHolder createFrom(View convertView)
		{
			spotsHolder holder = new spotsHolder();
			holder.scene_pictrue = (ImageView) convertView.findViewById(R.id.scene_pictrue);
			holder.spot_name = (TextView) convertView.findViewById(R.id.spot_name);
			holder.distance = (TextView) convertView.findViewById(R.id.spot_distance);
			holder.spot_intro = (TextView) convertView.findViewById(R.id.in_a_word);
			return holder;
		}

		public void bindData(Context mContext, SceneItemData item)
		{
			data = item;
			pictrueList = Util.StringToList(item.image);
			// The image string is split into a list and only its last entry is loaded, at a
			// requested size of 320.
			ImageUtil.loadAsyncBitmap(mContext, scene_pictrue, pictrueList.get(pictrueList.size() - 1), 320);
			spot_name.setText(data.name);
			spot_intro.setText(data.des);
			// 如果距离小于1000米的，则显示多少米
			if (data.distance < 1000)
			{
				distance.setText(data.distance + mContext.getString(R.string.meter));
			}
			// 如果距离大于1000米，则显示多少公里 并取一位小数
			else if (data.distance < 100000000 && data.distance >= 1000)
			{
				// Meters become kilometers rounded half-up to one decimal: 2345 gives 2.345 and
				// shows 2.3, while 2350 gives 2.35 and shows 2.4.
				BigDecimal bd = BigDecimal.valueOf(data.distance.longValue() / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP);
				distance.setText(bd + mContext.getString(R.string.kilometer));
			} else if (data.distance >= 100000000)
			{
				// Distances of 100000000 or more show the unlimited string instead of a number.
				distance.setText(mContext.getString(R.string.unlimited));
			}
		}
	}

}
