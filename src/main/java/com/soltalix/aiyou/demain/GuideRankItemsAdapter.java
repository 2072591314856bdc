/*
 * Renders a grid of GridItem names as fixed-size labels and highlights each item whose isSelect()
 * is true. Each getView inflates a fresh cell and builds a new TextView in code instead of reusing
 * converView, so each cell's look comes only from its GridItem.
 */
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

public class GuideRankItemsAdapter extends BaseAdapter {
	private Context context;  
	private LayoutInflater inflater;  
	private int clickTemp = 1;
	
	private List<GridItem> datas; 
	public GuideRankItemsAdapter(Context context, List<GridItem> listItem) { 
		this.context = context;  
		this.datas = listItem;  
		inflater = LayoutInflater.from(context);  
	} 
	public int getCount() {  
		return datas.size();  
	}  
	/**
	 * Returns the position itself, not the GridItem.
	 */
	public Object getItem(int position) { 
		return position;  
	}  
	public long getItemId(int position) {  
		return position;  
	}  
	public void setSeclection(int position) { 
		clickTemp = position;  
	}  
	
	@SuppressLint("ViewHolder")
	public View getView(int position, View converView, ViewGroup parent) {  

		View view = inflater.inflate(R.layout.gride_view, null);
		GridItem tempItem = datas.get(position);
		
		// The label is a TextView 200 dp by 25 dp, converted to pixels by DensityUtil, with 12 sp
		// centred text; the container is cleared first so it holds only this label.
		FrameLayout chkVg = (FrameLayout)view.findViewById(R.id.checkTextView1_vg);
		TextView name = new TextView(context);
		name.setWidth(DensityUtil.dip2px(context, 200));
		name.setHeight(DensityUtil.dip2px(context, 25));
		name.setGravity(Gravity.CENTER);
		name.setTextSize(12);
		name.setText(tempItem.getName());
		name.setBackgroundResource(R.drawable.textview_border_chat);
		name.setTextColor(context.getResources().getColor(R.color.main_color));
		chkVg.removeAllViews();
		chkVg.addView(name);
		
		// Selected items get the depth background with alpha_white text; the else branch repeats
		// the defaults set above.
		if (tempItem.isSelect()) {
			name.setBackgroundResource(R.drawable.textview_border_depth);
			name.setTextColor(context.getResources().getColor(R.color.alpha_white));
		} else {
			name.setBackgroundResource(R.drawable.textview_border_chat);
			name.setTextColor(context.getResources().getColor(R.color.main_color));
		}
		
		return view;
	}
}
