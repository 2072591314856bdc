package com.soltalix.aiyou.demain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltalix.aiyou.R;
import com.soltalix.aiyou.util.DensityUtil;

import java.util.List;

/**
 * Grid adapter that renders each GridItem as a centered text cell whose background and text color
 * show whether the item is selected. Every getView inflates a fresh layout and builds a new
 * TextView, so cells are never recycled, and each redraw reads the selection from
 * GridItem.isSelect.
 */
public class CarItemsAdapter extends BaseAdapter
{
	
	private List<GridItem> datas;
	private LayoutInflater inflater;
	private Context context;
	private int clickTemp = 1;
	
	public CarItemsAdapter(Context context,List<GridItem> datas)
	{
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount()
	{
		return datas.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the GridItem, so callers needing the item must index
		// the list they passed in.
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public void setSeclection(int position)
	{
		clickTemp = position;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position,View convertView,ViewGroup parent)
	{
		convertView = inflater.inflate(R.layout.gride_view,null);
		
		GridItem tempItem= datas.get(position);
		FrameLayout chkVg = (FrameLayout) convertView.findViewById(R.id.checkTextView1_vg);
		TextView name = new TextView(context);
		// Width and height are given in dp, 200 by 25, and converted to pixels for the current
		// screen.
		name.setWidth(DensityUtil.dip2px(context,(float)200));
		name.setHeight(DensityUtil.dip2px(context,(float)25));
		name.setGravity(Gravity.CENTER);
		name.setTextSize(12);
		name.setText(tempItem.getName());
		name.setBackgroundResource(R.drawable.textview_border_chat);
		name.setTextColor(context.getResources().getColor(R.color.main_color));
		
		// Empties the container before adding the label, so a cell holds exactly one TextView.
		chkVg.removeAllViews();
		chkVg.addView(name);

		if(tempItem.isSelect())
		{
			name.setBackgroundResource(R.drawable.textview_border_depth);
			name.setTextColor(context.getResources().getColor(R.color.alpha_white));
		} else
		{
			name.setBackgroundResource(R.drawable.textview_border_chat);
			name.setTextColor(context.getResources().getColor(R.color.main_color));
		}
		return convertView;
	}
}
