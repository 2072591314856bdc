/*
 * Shows a list of guides, one row per TourItemData, with portrait, name, age, a one-line note,
 * city, a car icon, a sex badge and distance. getView reuses each row's talentsHolder and rebinds
 * it. It also sets a fresh listener on the portrait, which enlarges the image in a dialog, and on
 * the whole row, which passes the guide to the registered ToursItemClickListener. setItems swaps
 * in a new list and triggers a redraw.
 */
package com.soltalix.aiyou.demain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalix.aiyou.R;
import com.soltalix.aiyou.util.ImageUtil;
import com.soltalix.aiyou.util.ScreenUtils;
import com.soltalix.aiyou.util.ShowPictrueDetailDailog;

import java.math.BigDecimal;
import java.util.ArrayList;

public class GuideItemAdapter extends BaseAdapter {
	/**
	 * The context this adapter was built with.
	 */
	public Context mContext;
	/**
	 * Replaced, not copied, by setItems; getView indexes it directly, so positions must stay
	 * within the count it reports.
	 */
	public ArrayList<TourItemData> GuidesList = new ArrayList<TourItemData>();
	ToursItemClickListener listener;
	
	public GuideItemAdapter(Context mcontext) {
		this.mContext = mcontext;
	}

	@Override
	public int getCount() {
		return GuidesList.size();
	}

	@Override
	public Object getItem(int position) {
		return GuidesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setItems(ArrayList<TourItemData> talentsItems) {
		this.GuidesList = talentsItems;
		this.notifyDataSetChanged();
	}
	
	public void setItemClickListener(ToursItemClickListener listener){
		this.listener=listener;
	}

	/**
	 * Holds one row's views and is stored in the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	static class talentsHolder {
		TourItemData data;
		ImageView guide_portrait;
		TextView  guide_realname;
		TextView  guide_age;
		TextView  sex;
		LinearLayout  sex_back;
		TextView  city;
		TextView  in_a_word;
		ImageView  has_car;
		TextView guide_distance;
		
		public static talentsHolder createFrom(View convertView) {
			talentsHolder holder = new talentsHolder();
			
			holder.guide_portrait = (ImageView) convertView.findViewById(R.id.guide_portrait);
			holder.guide_realname = (TextView) convertView.findViewById(R.id.guide_realname);
			holder.guide_age = (TextView) convertView.findViewById(R.id.guide_age);
			holder.sex = (TextView) convertView.findViewById(R.id.sex);
			holder.sex_back = (LinearLayout) convertView.findViewById(R.id.sex_back);
			holder.has_car = (ImageView) convertView.findViewById(R.id.has_car);
			holder.city = (TextView) convertView.findViewById(R.id.city);
			holder.in_a_word = (TextView) convertView.findViewById(R.id.in_a_word);
			holder.guide_distance=(TextView) convertView.findViewById(R.id.guide_distance);
			
			return holder;
		}

		public void bindData(Context mContext,TourItemData item) {
			
			data = item;
			
			ImageUtil.loadAsyncBitmap(mContext, guide_portrait, item.portrait, 320);
			
			guide_realname.setText(data.userName);
			guide_age.setText(new StringBuilder().append(data.age).append(("岁")).toString());
			in_a_word.setText(data.note);
			city.setText(data.cityName);
			// Each of these checks sets the view both ways, since a recycled row may still show
			// the previous guide's car icon or badge.
			if (data.isHaveCarService == 1) {
				has_car.setVisibility(View.VISIBLE);
			} else {
				has_car.setVisibility(View.GONE);
			}
			// Only "0" reads as male; any other value, including an empty one, shows the female
			// label and badge.
			if (data.sex.equals("0")) {
				sex.setText("男");
				sex_back.setBackgroundResource(R.drawable.textview_border_boy);
			} else {
				sex.setText("女");
				sex_back.setBackgroundResource(R.drawable.textview_border_girl);
			}
			
			// Distances under 1000 print whole with the meter string, e.g. 850. From 1000 up to
			// but not including 100000000, they are divided by 1000 and rounded half-up to one
			// decimal with the kilometer string, so 1550 gives 1.6 and 12000 gives 12.0. At
			// 100000000 and above, the unlimited string is shown.
			if (data.distance<1000) {
				guide_distance.setText(new StringBuilder().append(data.distance).append(mContext.getString(R.string.meter)).toString());
			} else if(data.distance<100000000 && data.distance >=1000){
				BigDecimal bd = BigDecimal.valueOf(data.distance / 1000.0).setScale(1,
						BigDecimal.ROUND_HALF_UP);
				guide_distance.setText(new StringBuilder().append(bd).append(mContext.getString(R.string.kilometer)).toString());
			} else if(data.distance >= 100000000){
				guide_distance.setText(mContext.getString(R.string.unlimited));//"无限"
			}

			
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TourItemData item = GuidesList.get(position);
		
		talentsHolder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.guide_item, null);
			
			holder = talentsHolder.createFrom(convertView);
			convertView.setTag(holder);
		} else {
			holder = (talentsHolder) convertView.getTag();
		}

		// Listeners are replaced on every bind so a recycled row acts on the guide now at this
		// position.
		holder.guide_portrait.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the portrait URL in both arguments; only the second one reaches the
				// dialog.
				showGuideImage(mContext,item.portrait,item.portrait);
			}
		});
		
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnItemClick(item);
			}
		});
		holder.bindData(mContext,item);
		return convertView;
	}
	/**
	 * Opens the picture dialog, then sizes its window after show() to a square 100 pixels narrower
	 * than the screen, e.g. 980 by 980 on a 1080-pixel-wide screen.
	 */
	public void showGuideImage(Context context,String goodName, String imgUrl){ // 显示头像大图
		
		 final int mScreenWidth = ScreenUtils.getScreenWidth(context);
		ShowPictrueDetailDailog dialog=new ShowPictrueDetailDailog(context, imgUrl);
		 dialog.show();
		 
		 Window dialogWindow = dialog.getWindow();
		 dialogWindow.setLayout(mScreenWidth-100,mScreenWidth-100);
		
	}

}
