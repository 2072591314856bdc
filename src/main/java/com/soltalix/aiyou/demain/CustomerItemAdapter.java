/*
 * List adapter for customer rows. setItems replaces the list and refreshes the view. getView
 * inflates the customers_item layout only when no view is recycled and keeps a holder in the
 * view's tag. Each row click passes its CustomerItemData to the registered listener. The holder
 * only keeps the bound item; it finds no views and sets no text. showGuideImage separately opens a
 * picture dialog.
 */
package com.soltalix.aiyou.demain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalix.aiyou.R;
import com.soltalix.aiyou.util.ScreenUtils;
import com.soltalix.aiyou.util.ShowPictrueDetailDailog;

import java.util.ArrayList;

public class CustomerItemAdapter extends BaseAdapter
{
	public ArrayList<CustomerItemData> CustomersList = new ArrayList<CustomerItemData>();
	/**
	 * Static, so every instance inflates with the context from the most recently constructed
	 * adapter.
	 */
	public static Context mContext;
	CustomerItemClickListener listener;

	public CustomerItemAdapter(Context context)
	{
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return CustomersList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return CustomersList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setItems(ArrayList<CustomerItemData> talentsItems)
	{
		CustomersList = talentsItems;
		notifyDataSetChanged();
	}

	public void setItemClickListener(CustomerItemClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final CustomerItemData item = CustomersList.get(position);

		talentsHolder holder;
		if (convertView == null)
		{
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customers_item,
					null);
			holder = talentsHolder.createFrom(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (talentsHolder) convertView.getTag();
		}

		// Set on every bind so a recycled row reports its current item; a listener must be set
		// before any click.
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

	// 弹出框显示大图
	public void showGuideImage(Context context, String goodName, String imgUrl)
	{
		int mScreenWidth = ScreenUtils.getScreenWidth(context);
		ShowPictrueDetailDailog dialog = new ShowPictrueDetailDailog(context, imgUrl);
		dialog.show();
		// The dialog is sized as a square of screen width minus 100 pixels: a 1080-pixel screen
		// gives 980 by 980.
		dialog.getWindow().setLayout(mScreenWidth - 100, mScreenWidth - 100);
	}

	static class talentsHolder
	{
		CustomerItemData data;

		public static talentsHolder createFrom(View convertView)
		{
			talentsHolder holder = new talentsHolder();
			return holder;
		}

		public void bindData(Context mContext, CustomerItemData item)
		{
			data = item;
		}
	}

}
