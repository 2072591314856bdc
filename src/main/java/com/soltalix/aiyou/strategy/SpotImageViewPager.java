/*
 * Shows spot pictures in a ViewPager banner that wraps around. When there is more than one
 * picture, a copy of the last picture is put first and a copy of the first picture is put last.
 * initViewPager sets it up with default drawable ids and empty URLs, and reloadAdViewPager then
 * swaps in real URLs; reloadAdViewPager relies on the pager found in initViewPager, so
 * initViewPager must run first. A Handler moves to the next page every 12 seconds, and the chain
 * stops while the view is detached. onPageSelected jumps silently from a padding page to the real
 * page it copies, and the adapter fills each page from the image cache, an image file, or a
 * default drawable.
 */
package com.soltalix.aiyou.strategy;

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
import com.soltalix.aiyou.util.ImageCache;
import com.soltalix.aiyou.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpotImageViewPager extends FrameLayout implements
		ViewPager.OnPageChangeListener, View.OnTouchListener {

	private static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * The auto-advance interval in milliseconds.
	 */
	private static final int PHOTO_CHANGE_TIME = 12000;

	/**
	 * Holds one entry per page, including the two padding entries when there is more than one
	 * picture. An empty string means the page shows a default drawable.
	 */
	List<String> SpotpictrueList = new ArrayList<String>();
	private ImageView[] tips;
	private ViewPager adViewPager;
	private List<View> mListImageViews;
	private TextView pic_no;
	private TextView all_pic_num;
	Context mContext;
	String spotPic;
	/**
	 * allNum is the number of real pictures (pagerNum - 2), and pagerNum is the number of pages
	 * including padding.
	 */
	int allNum;
	int pagerNum;

	private ADViewPagerAdapter adAdapter;
	private int[] imgIdArrayDefault;

	RelativeLayout contentView;
	int width = 720;
	int height = 180;

	public SpotImageViewPager(Context context) {
		super(context, null, 0);
		mContext = context;
		initUi(context);

	}

	public SpotImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initUi(context);
	}

	public SpotImageViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initUi(context);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_PHOTO:
				int index = adViewPager.getCurrentItem();
				// For example, 3 pictures give 5 pages. From page 3 the banner moves to page 4,
				// the copy of the first picture, and onPageSelected then jumps to page 1. This
				// check covers an index already at the last page.
				if (index + 1 > mListImageViews.size() - 1) {
					adViewPager.setCurrentItem(1);
				} else {
					adViewPager.setCurrentItem((index + 1));
				}
				// The message posts itself again, so callers remove any pending one first to keep
				// a single chain running.
				mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
						PHOTO_CHANGE_TIME);
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	/**
	 * Only inflates and attaches the layout. The child views inside it are looked up later in
	 * initViewPager.
	 */
	public void initUi(Context context) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (RelativeLayout) layoutInflater.inflate(
				R.layout.image_viewpager, null);
		addView(contentView);
		LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
	}

	/**
	 * With 3 ids the list gets 3 + 2 = 5 empty entries, so pagerNum is 5 and allNum is 3. With
	 * zero or one id it gets a single entry.
	 */
	public void initViewPager(int[] imgIds, int w, int h) {
		width = w;
		height = h;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,
				h);
		setLayoutParams(params);
		imgIdArrayDefault = imgIds;
		SpotpictrueList = new ArrayList<String>();
		if(imgIdArrayDefault.length <= 1){
			SpotpictrueList.add("");
		} else{
			for (int i = 0; i < imgIdArrayDefault.length + 2; i++) {
				SpotpictrueList.add("");
			}
		}
		pagerNum = SpotpictrueList.size();

		adViewPager = (ViewPager) contentView
				.findViewById(R.id.viewPager_images);
		pic_no = (TextView) contentView.findViewById(R.id.pic_no);
		all_pic_num = (TextView) contentView.findViewById(R.id.all_pic_num);

		allNum = pagerNum - 2;
		// With a single page allNum would be -1, so the counter shows 1 of 1 instead.
		if (pagerNum <= 1) {
			all_pic_num.setText("1");
			pic_no.setText("1");
		} else {
			all_pic_num.setText(allNum+"");
			for (int i = 0; i < allNum; i++) {
				if (i == 0){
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

		adAdapter = new ADViewPagerAdapter(mContext, mListImageViews);
		adViewPager.setAdapter(adAdapter);
		adViewPager.setOnPageChangeListener(this);
		adViewPager.setOnTouchListener(this);

		// Page 1 is the first real picture, since page 0 is the padding copy of the last one.
		if (pagerNum <= 1) {
			adViewPager.setCurrentItem(0);
		} else {
			adViewPager.setCurrentItem(1);
		}

		mHandler.removeMessages(MSG_CHANGE_PHOTO);
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
	}

	/**
	 * The given list becomes the field itself, so the caller's list gains the two padding entries.
	 * For example, [a,b,c] becomes [c,a,b,c,a], so pagerNum is 5 and allNum is 3. A single URL
	 * stays [a] and its page cannot be swiped.
	 */
	public void reloadAdViewPager(List<String> spotpictrue) {
		// Uses the size from the last initViewPager call, or 720x180 if none was set.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		setLayoutParams(params);
		SpotpictrueList = spotpictrue;
		if(SpotpictrueList.size() > 1){			
			SpotpictrueList.add(spotpictrue.get(0));
			SpotpictrueList.add(0, spotpictrue.get(spotpictrue.size() - 1));
		}
		pagerNum = SpotpictrueList.size();
		
		allNum  = pagerNum - 2;
		pic_no = (TextView) contentView.findViewById(R.id.pic_no);
		all_pic_num = (TextView) contentView.findViewById(R.id.all_pic_num);
		if (pagerNum <= 1) {
			all_pic_num.setText("1");
			pic_no.setText("1");
		} else {
			all_pic_num.setText(allNum+"");
			for (int i = 0; i < allNum; i++) {
				if (i == 0){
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

		adAdapter = new ADViewPagerAdapter(mContext, mListImageViews);
		adViewPager.setAdapter(adAdapter);
		adViewPager.setOnPageChangeListener(this);
		adViewPager.setOnTouchListener(this);

		if (pagerNum <= 1) {
			adViewPager.setCurrentItem(0);
		} else {
			adViewPager.setCurrentItem(1);
		}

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
	 * Maps a padded page index to a real picture index. With size 3: 0 maps to 2, 4 maps to 0, and
	 * 2 maps to 1.
	 */
	protected int getRealPosition(int broadenPosition, int size) {
		int position = broadenPosition;
		if (broadenPosition == 0) {
			position = size - 1;
		} else if (broadenPosition == (size + 1)) {
			position = 0;
		} else {
			position = broadenPosition - 1;
		}
		return position;
	}
	
	/**
	 * Shows the 1-based counter for the real index it is given.
	 */
	private void setImageBackground(int selectItemsIndex) {
		for (int i = 0; i < pagerNum; i++) {
			if (pagerNum > 0 && i == selectItemsIndex) {
				pic_no.setText((i + 1) + "");
			}
		}
	}
	

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The two padding pages are swapped, 50 ms later and without animation, for the real page
		// they copy. With 5 pages, 0 jumps to 3 and 4 jumps to 1.
		if (position == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					adViewPager.setCurrentItem(pagerNum - 2, false);
				}
			}, 50);
		} else if (position == (pagerNum - 1)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					adViewPager.setCurrentItem(1, false);
				}
			}, 50);
		}
		// For example, selecting page 2 of 5 gives real index 1, so the counter shows "2".
		setImageBackground(getRealPosition(position, allNum));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	// 只有一页时拦截触摸，禁止滑动
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (pagerNum == 0 || pagerNum == 1) {
			return true;
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
			}
			// Returning false lets the ViewPager handle the swipe itself.
			return false;
		}
	}

	/**
	 * Serves the prebuilt ImageViews, and each page's key object is its view.
	 */
	public class ADViewPagerAdapter extends PagerAdapter {
		private List<View> mList;
		private Context context;

		ADViewPagerAdapter(Context context,List<View> mList) {
			this.context = context;
			this.mList = mList;
		}

		public void setADViews(List<View> mList) {
			this.mList = mList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.mList.size();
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
			String url = SpotpictrueList.get(position);
			final ImageView view = (ImageView) mList.get(position);
			// The default drawable is picked by real position modulo the number of ids. For
			// example, with 3 ids and 5 pages, position 4 maps to real 0 and shows ids[0].
			// Math.max keeps the size at 1 when allNum is -1 for a single page.
			if(Util.isEmpty(SpotpictrueList.get(position))){
				if (imgIdArrayDefault.length > 0)
					view.setImageResource(imgIdArrayDefault[getRealPosition(position,
							Math.max(allNum, 1))
							% imgIdArrayDefault.length]);
			} else{
				// A cached bitmap is used at once. Otherwise the image is loaded from its file
				// through a callback, which falls back to the default drawable when no bitmap
				// comes back. If there is no file, the view is left as it is.
				Bitmap bmp = ImageCache.getImageFromCache(SpotpictrueList.get(position));
				if(bmp != null){
					view.setImageBitmap(bmp);
				} else{
					File dest = ImageCache.getImageFile(SpotpictrueList.get(position));
					if(dest != null){
						ImageCache.getImageFromFile(context, SpotpictrueList.get(position), dest, new ImageCache.ImageCallback() {
							@Override
							public void run() {
								if(getBmp() != null){
									view.setImageBitmap(getBmp());
								} else if (imgIdArrayDefault.length > 0){
									view.setImageResource(imgIdArrayDefault[getRealPosition(position,
											Math.max(allNum, 1))
											% imgIdArrayDefault.length]);
								}
							}
						});
					}
				}
			}
			
			// The view is attached and returned as the page's key, which matches isViewFromObject.
			container.addView(mList.get(position));
			return mList.get(position);
		}
	}

}
