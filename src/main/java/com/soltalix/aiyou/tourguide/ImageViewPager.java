/*
 * A fixed-size image banner that loops through a guide's photos and turns the page by itself every
 * 12 seconds. For more than one image, the page list is padded with a copy of the last item at the
 * front and a copy of the first at the end. When a copy becomes selected, onPageSelected jumps
 * without animation to the real page it mirrors, so the paging never runs out. initViewPager must
 * be called first, because it sets the size, the placeholder images and the pager.
 * reloadAdViewPager can later replace the items with server data and rebuild every page. A
 * repeating Handler message drives the auto-advance: it is restarted on each setup and on attach,
 * and cleared on detach.
 */
package com.soltalix.aiyou.tourguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.ImagePagerData;
import com.soltalix.aiyou.util.ImageCache;
import com.soltalix.aiyou.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageViewPager extends FrameLayout implements
		ViewPager.OnPageChangeListener, View.OnTouchListener {

	/**
	 * Delay between automatic page turns, in milliseconds.
	 */
	private static final int PHOTO_CHANGE_TIME = 12000;
	private ViewPager adViewPager;
	private ADViewPagerAdapter adAdapter;
	private static final int MSG_CHANGE_PHOTO = 1;
	private TextView pic_no,all_pic_num;
	private ImageView[] tips; 
	/**
	 * allNum is the count of real images, pagerNum minus the two copies. With a single page it
	 * becomes -1, so callers check pagerNum instead or clamp allNum with Math.max.
	 */
	int allNum; // 总数
	int pagerNum;
	
	RelativeLayout contentView;
	ImagePagerData adData;
	private List<View> mListImageViews;
	int width = 720; //设置默认的宽度 高度
	int height = 180;
	private int[] imgIdArrayDefault;
	
	Context mContext;
	/**
	 * On the last index this moves to page 1. Otherwise it moves one page forward and lets
	 * onPageSelected handle landing on the trailing copy. With 5 pages, index 3 moves to 4, which
	 * then snaps back to 1. Each message reposts itself, so the cycle continues until
	 * removeMessages clears it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_PHOTO:
				int index = adViewPager.getCurrentItem();
				if (index + 1 > mListImageViews.size() - 1) {
					adViewPager.setCurrentItem(1);
				} else {
					adViewPager.setCurrentItem(index + 1);
				}
				mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
						PHOTO_CHANGE_TIME);
				break;

			default:
				break;
			}

			super.dispatchMessage(msg);
		}

	};
	
	public ImageViewPager(Context context) {
		super(context, null, 0);
		mContext = context;
		initUi(context);
	}
	
	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initUi(context);
	}
	
	public ImageViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initUi(context);
	}
	
	public void initUi(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView=(RelativeLayout)mInflater.inflate(R.layout.image_viewpager, null);
		addView(contentView);
		
		LayoutParams slp = (LayoutParams) contentView.getLayoutParams();
		
	}
	
	public void initViewPager(int[] idsList,int _width,int _height){
		width = _width;
		height = _height;
		
		// also set the root view size
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		setLayoutParams(params);
		
		adData = new ImagePagerData();
		imgIdArrayDefault = idsList;

		// One placeholder or none gives a single page with no copies. Otherwise the list gets
		// length + 2 empty-named items, for example 5 items for 3 ids.
		if(imgIdArrayDefault.length <= 1){
			ImagePagerData.ImagePagerItemData item = new ImagePagerData.ImagePagerItemData();
			item.imageName = "";
			adData.adItems.add(item);
		}else{
			for (int i = 0; i < imgIdArrayDefault.length + 2 ; i++) { //2 for loop images list
				ImagePagerData.ImagePagerItemData item = new ImagePagerData.ImagePagerItemData();
				item.imageName = "";
				adData.adItems.add(item);
			}
		}
		pagerNum = adData.adItems.size();

		adViewPager = (ViewPager) contentView.findViewById(R.id.viewPager_images);

		pic_no = (TextView)contentView.findViewById(R.id.pic_no);
		all_pic_num = (TextView)contentView.findViewById(R.id.all_pic_num);
		
		// For 3 ids, pagerNum is 5 and allNum is 3, and the counter starts at "1" of "3".
		allNum = pagerNum-2;
		if(pagerNum <= 1 ){
			all_pic_num.setText("1");
			pic_no.setText("1");
		}else {
			// 设置总个数
			all_pic_num.setText(allNum+"");
			
			// 当前位置
			for (int i = 0; i < allNum; i++) {
				if (i == 0) {
					pic_no.setText("1");
				}
			}
		}
		
		mListImageViews = new ArrayList<View>();

		for (int i = 0; i < pagerNum; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setMaxWidth(width);
			imageView.setMaxHeight(height);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
					width, height);
			imageView.setLayoutParams(imgparams);
			mListImageViews.add(imageView);
		}
				
		adAdapter = new ADViewPagerAdapter(mContext,
				mListImageViews);

		adViewPager.setAdapter(adAdapter);
		adViewPager.setOnPageChangeListener(this);
		
		adViewPager.setOnTouchListener(this);

		// set first image
		if(pagerNum <= 1){
			adViewPager.setCurrentItem(0);
		}else{
			// Page 1 is the first real image because page 0 holds the copy of the last one.
			adViewPager.setCurrentItem(1);
		}
		
		// The pending message is removed before a new one is posted, so repeated setup never runs
		// two timers at once.
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
	}

	// The banner's self-repeating message stops while the view is off the window and starts again
	// when it comes back.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adViewPager != null) {
			mHandler.removeMessages(MSG_CHANGE_PHOTO);
			mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}

	/**
	 * Replaces the items with server data and rebuilds every page view and the adapter, using the
	 * width and height kept from initViewPager.
	 */
	public void reloadAdViewPager(ImagePagerData _adData) {
		// also set the root view size
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		setLayoutParams(params);
		
		adData = _adData;
		
		//wrap around: put the last item in front and the first item at the end if more than one
		if(_adData.adItems.size() > 1){
			// This changes the caller's list in place. [A,B,C] becomes [C,A,B,C] and then
			// [C,A,B,C,A], because index 1 now holds the original first item. That gives pagerNum
			// 5 and allNum 3.
			adData.adItems.add(0, _adData.adItems.get(_adData.adItems.size() - 1));
			adData.adItems.add(_adData.adItems.get(1));
		}
		
		pagerNum = adData.adItems.size();
		allNum = pagerNum-2;
		pic_no = (TextView)contentView.findViewById(R.id.pic_no);
		all_pic_num = (TextView)contentView.findViewById(R.id.all_pic_num);

		if(pagerNum <= 1 ){
			all_pic_num.setText("1");
			pic_no.setText("1");
		}else {
			// 设置总个数
			all_pic_num.setText(allNum+"");
			
			// 当前位置
			for (int i = 0; i < allNum; i++) {
				if (i == 0) {
					pic_no.setText("1");
				}
			}
		}
		
		mListImageViews = new ArrayList<View>();

		for (int i = 0; i < pagerNum; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(false);
			imageView.setMaxWidth(width);
			imageView.setMaxHeight(height);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
					width, height);
			imageView.setLayoutParams(imgparams);
			mListImageViews.add(imageView);
		}
		
		adAdapter = new ADViewPagerAdapter(mContext,
				mListImageViews);

		adViewPager.setAdapter(adAdapter);
		adViewPager.setOnPageChangeListener(this);
		
		adViewPager.setOnTouchListener(this);

		// set first image
		if(pagerNum <= 1){
			adViewPager.setCurrentItem(0);
		}else{
			adViewPager.setCurrentItem(1);
		}
		
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
	}
	
	/**
	 * Maps a padded pager index to its real index among size images. With size 3, index 0 gives 2,
	 * index 4 gives 0, and index 2 gives 1.
	 */
	protected int getRealPosition(int broadenPosition, int size) {
		if (broadenPosition == 0) {
			return size - 1;
		}
		if (broadenPosition == size+1) {
			return 0;
		}
		return broadenPosition - 1;
	}
	
	// 更新当前页码
	private void setImageBackground(int selectItemsIndex) {
		
		
		// Writes the 1-based number of selectItemsIndex into the counter. An index outside 0 to
		// pagerNum - 1 leaves the counter unchanged.
		for (int i = 0; i < pagerNum; i++){
			if(pagerNum > 0){
				if(i == selectItemsIndex){ 
					pic_no.setText(""+(i+1)); 
				}
			}
		}
		
	}

	/**
	 * Serves the prebuilt ImageView for each position. It adds that view to the container when the
	 * page is needed and removes the same instance when the page is dropped.
	 */
	public class ADViewPagerAdapter extends PagerAdapter
	{

		private List<View> mList;
		private Context context;
		ADViewPagerAdapter(Context context, List<View> l) {
			this.context = context;
			mList = l;
		}
		
		public void setADViews(List<View> l) {
			mList = l;
			notifyDataSetChanged();
		}


		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			context.getResources();
			
			// load image to viewpager goes here
			final String imageName = adData.adItems.get(position).imageName;
			
			final ImageView view = (ImageView) mList.get(position);
			
			// An item with no image name shows a placeholder chosen by its real index, modulo the
			// placeholder count. Math.max keeps the size at 1 when allNum is -1 in the single-page
			// case.
			if(Util.isEmpty(adData.adItems.get(position).imageName)){
				
				if (imgIdArrayDefault.length > 0)
					view.setImageResource(imgIdArrayDefault[getRealPosition(position, Math.max(allNum, 1)) % imgIdArrayDefault.length]);
				
			}
			else {
				// The in-memory cache is tried first, then the image file, which loads with a
				// callback. If ImageCache gives no file, the view keeps whatever image it already
				// had.
				Bitmap bmp = ImageCache.getImageFromCache(adData.adItems.get(position).imageName);
	
				if (bmp != null){
					view.setImageBitmap(bmp);
				}
				else {
					File dest = ImageCache.getImageFile(adData.adItems.get(position).imageName);
					if (dest != null){
						ImageCache.getImageFromFile(context, adData.adItems.get(position).imageName,
								dest, new ImageCache.ImageCallback() {
									@Override
									public void run() {

										// When the file load yields no bitmap, the callback falls
										// back to the same placeholder rule used for unnamed
										// items.
										if (getBmp() != null){
											view.setImageBitmap(getBmp());
										}
										else if (imgIdArrayDefault.length > 0){
											view.setImageResource(imgIdArrayDefault[getRealPosition(position, Math.max(allNum, 1)) % imgIdArrayDefault.length]);
										}
									}
								});
					}
				}
			}
			
			container.addView(mList.get(position));
			return mList.get(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Landing on a copy schedules a jump without animation to the real page it mirrors, 50 ms
		// later rather than inside this callback. With 5 pages, 0 goes to 3 and 4 goes to 1.
		if(position == 0 ){
			new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adViewPager.setCurrentItem(pagerNum-2, false);
			}}, 50);
		}else if(position == (pagerNum-1)){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					adViewPager.setCurrentItem(1, false);
				}}, 50);
		}
		
		// The counter is updated straight away from the real index, so a copy already shows the
		// number of the page it mirrors.
		int index = getRealPosition(position, allNum);
		setImageBackground(index);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With zero or one page the touch is consumed and returns true, so the pager cannot be
		// swiped.
		if(pagerNum == 0 
				|| pagerNum == 1){
			return true;
		}
		
		return false;
	}
}
