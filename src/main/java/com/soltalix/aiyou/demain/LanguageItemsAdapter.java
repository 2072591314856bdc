/*
 * Grid adapter that shows each GridItem's name as a fixed-size, centered label styled by the
 * item's selected flag. getView inflates a new row on every call and puts a newly built TextView
 * into the row's frame, so no row is reused. getItem and getItemId both return the position
 * itself.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.soltalix.aiyou.R;
import com.soltalix.aiyou.util.DensityUtil;

import java.util.List;

public class LanguageItemsAdapter extends BaseAdapter{

	 /**
	  * Holds the position passed to setSeclection; -1 means no position has been set.
	  */
	 private int clickTemp = -1;  
	 private Context context;
	 private List<GridItem> datas;  
	 private LayoutInflater inflater;  
	 private ImageView imageview ;
     
	 public LanguageItemsAdapter(Context context, List<GridItem> datas) {  
	        this.context = context;  
	        this.datas = datas;  
	        inflater = LayoutInflater.from(context);  
	 }
	@Override
	public int getCount() {
		  return datas.size(); 
	}

	@Override
	public Object getItem(int position) {
		 return position;  
	}

	@Override
	public long getItemId(int position) {
		 return position; 
	}
	
	
	public void setSeclection(int position) {  
        clickTemp = position;  
    }  
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so each call inflates a new layout; the ViewHolder lint
		// suppression above covers this.
		View view = inflater.inflate(R.layout.gride_view, null); 
		GridItem tempItem = datas.get(position);
		FrameLayout chkVg = (FrameLayout)view.findViewById(R.id.checkTextView1_vg);
		TextView name=new TextView(context);
		// Sizes are given in dp and converted to pixels for the screen density: 200 dp wide and 25
		// dp high.
		name.setWidth(DensityUtil.dip2px(context, 200));
		name.setHeight(DensityUtil.dip2px(context, 25));
		name.setGravity(Gravity.CENTER);
		name.setTextSize(12);
	    name.setText(tempItem.getName());
	    name.setBackgroundResource(R.drawable.textview_border_chat);
	    name.setTextColor(context.getResources().getColor(R.color.main_color));
	    // Clearing the frame first leaves exactly one label in it.
	    chkVg.removeAllViews();
	    chkVg.addView(name);
	    // Selection comes from the item's own isSelect flag, not from clickTemp. Selected items
	    // get the depth border and alpha_white text; others keep the chat border and main_color
	    // text.
	    if(tempItem.isSelect()) {  
	    	name.setBackgroundResource(R.drawable.textview_border_depth);
		    name.setTextColor(context.getResources().getColor(R.color.alpha_white));
        } else {  
        	name.setBackgroundResource(R.drawable.textview_border_chat);
		    name.setTextColor(context.getResources().getColor(R.color.main_color));
        }  

		return view;
	}

}
