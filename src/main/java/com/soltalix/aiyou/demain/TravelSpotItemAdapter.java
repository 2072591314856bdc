/*
 * Feeds a list view with plain spot-name strings taken from the public spotList, one row per
 * entry. A row is inflated from sel_spot_list_item only when no recycled view is offered, and a
 * holder caching its TextView is stored as the view tag. A click on a row hands that row's string
 * to the TravelSpotItemClickListener given to setItemClickListener. That listener must be set
 * before any click, because onClick calls it without a null check.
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
import java.util.List;

public class TravelSpotItemAdapter extends BaseAdapter {
   /**
    * Static, so every adapter instance uses the context passed to the most recently constructed
    * one.
    */
   public static Context mContext;
    public List<String> spotList =new ArrayList<String>();
    TravelSpotItemClickListener listener = null;

   public TravelSpotItemAdapter(Context _mContext){
       super();
       this.mContext = _mContext;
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

	//（引用，列表项点击事件）
	public void setItemClickListener(TravelSpotItemClickListener out) {
		this.listener = out;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 	final String item = spotList.get(position);  
	        View view = null;
	        talentsHolder viewHolder = null;    
	        if(convertView == null){  
	        	LayoutInflater inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	            view = inflater.inflate(R.layout.sel_spot_list_item,null);
	            viewHolder = talentsHolder.createFrom(view);
	            view.setTag(viewHolder);
	        }else{
	            view = convertView;  
	            viewHolder = (talentsHolder) view.getTag();
	        }  

		//传值事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.OnItemClick(item);
			}
		});

		viewHolder.bindData(mContext,item);
		return view;
	}


    static class talentsHolder{

    	TextView spot_name;
    	String data;
        public static talentsHolder createFrom(View v){
            talentsHolder holder = new talentsHolder();
            holder.spot_name =(TextView) v.findViewById(R.id.spot_name);
            return holder;
        }
        
        //绑定数据，参数：上下文，列表项
        public void bindData(Context mContext,final String item){
        	data = item;
            spot_name.setText(data);
        }
    }
}
