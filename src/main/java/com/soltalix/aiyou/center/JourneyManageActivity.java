/*
 * Hosts a three-tab ViewPager for journey management. The login check in onCreateView decides the
 * pages: when logged in they are the private tour guide, guide-and-car and charter order
 * fragments, and otherwise three copies of the login prompt. Each tab label moves the pager to its
 * page through MyOnClickListener. MyOnPageChangeListener recolours the labels and records the
 * selected page in currIndex.
 */
package com.soltalix.aiyou.center;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.MyFragmentPagerAdapter;
import com.soltalix.aiyou.util.Util;

import java.util.ArrayList;

public class JourneyManageActivity extends Fragment implements View.OnClickListener {
	protected static final String TAG = "AI_YOU";
	/**
	 * Reused as the first page shown whenever the view is rebuilt on the same fragment instance.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ViewPager mPager;// 页卡内容
	private TextView private_tourguide;
	private TextView guide_and_car;
	private TextView tour_charter;
	private TextView left_title_name;
	private ImageButton back_btn;
	View contentView;
	
	public ArrayList<Fragment> fragmentsList;
	MyFragmentPagerAdapter myFragmentPagerAdapter;
	Fragment privateTourguideFragment;
	Fragment guideAndCarFragment;
	Fragment tourCharterFragment;
	Fragment mainlNoLoginFragment1, mainlNoLoginFragment2, mainlNoLoginFragment3;
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		contentView = inflater.inflate(R.layout.journey_manage_layout, null);	
		// init must come before either pager setup, because the page change listener recolours the
		// tab views that init finds.
		init();
		// Login is checked only when the view is created. Logging in afterwards does not swap the
		// pages until this view is created again.
		if(Util.checkLogin(mContext)) {
			InitViewPager();
		} else {
			InitNoLoginViewPager();
		}
		return contentView;
	}

	private void init() {
		back_btn = (ImageButton) contentView.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.INVISIBLE);
		left_title_name = (TextView) contentView
				.findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(
				R.string.journey_manage));
		private_tourguide = (TextView) contentView
				.findViewById(R.id.private_tourguide);
		guide_and_car = (TextView) contentView
				.findViewById(R.id.guide_and_car);
		tour_charter = (TextView) contentView
				.findViewById(R.id.tour_charter);
		
		// The indices 0, 1 and 2 match the order in which both pager setups add their pages to
		// fragmentsList.
		private_tourguide.setOnClickListener(new MyOnClickListener(0));
		guide_and_car.setOnClickListener(new MyOnClickListener(1));
		tour_charter.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * Left empty; the tab labels use MyOnClickListener instances instead of this listener.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Creates three separate prompt instances, because a pager adapter cannot show the same
	 * fragment instance on two pages.
	 */
	private void InitNoLoginViewPager() {
		mPager = (ViewPager) contentView.findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		mainlNoLoginFragment1 = new MainlNoLoginFragment() ;
		mainlNoLoginFragment2 = new MainlNoLoginFragment() ;
		mainlNoLoginFragment3 = new MainlNoLoginFragment() ;
		
		fragmentsList.add(mainlNoLoginFragment1);
		fragmentsList.add(mainlNoLoginFragment2);
		fragmentsList.add(mainlNoLoginFragment3);
	
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragmentsList);
		mPager.setAdapter(myFragmentPagerAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(currIndex);
	}

	private void InitViewPager() {
		mPager = (ViewPager) contentView.findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		privateTourguideFragment = new PrivateTourguideFragment();
		guideAndCarFragment = new GuideAndCarFragment();
		tourCharterFragment = new TourCharterFragment();
		
		fragmentsList.add(privateTourguideFragment);
		fragmentsList.add(guideAndCarFragment);
		fragmentsList.add(tourCharterFragment);
		
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragmentsList));
		
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(currIndex);
	}




	/**
	 * Tied to one fixed page index, so each tab label always jumps to the same page.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int newIndex) {
			index = newIndex;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);

		}

	}

	/**
	 * The selected tab gets a main_color background with alpha_white text, and the other two get
	 * the reverse. A position outside 0 to 2 changes no colours but is still stored in currIndex.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				private_tourguide.setBackgroundResource(R.color.main_color);
				guide_and_car.setBackgroundResource(R.color.alpha_white);
				tour_charter.setBackgroundResource(R.color.alpha_white);
				
				private_tourguide.setTextColor(getResources().getColor(R.color.alpha_white));
				guide_and_car.setTextColor(getResources().getColor(R.color.main_color));
				tour_charter.setTextColor(getResources().getColor(R.color.main_color));
				break;
			case 1:
				private_tourguide.setBackgroundResource(R.color.alpha_white);
				guide_and_car.setBackgroundResource(R.color.main_color);
				tour_charter.setBackgroundResource(R.color.alpha_white);
				
				private_tourguide.setTextColor(getResources().getColor(
						R.color.main_color));
				guide_and_car.setTextColor(getResources().getColor(
						R.color.alpha_white));
				tour_charter.setTextColor(getResources().getColor(R.color.main_color));

				break;
			case 2:
				private_tourguide.setBackgroundResource(R.color.alpha_white);
				guide_and_car.setBackgroundResource(R.color.alpha_white);
				tour_charter.setBackgroundResource(R.color.main_color);
				
				private_tourguide.setTextColor(getResources().getColor(
						R.color.main_color));
				guide_and_car.setTextColor(getResources().getColor(R.color.main_color));
				tour_charter.setTextColor(getResources().getColor(R.color.alpha_white));
				break;
			default:
				break;
			}
			currIndex = position;
		}

		/**
		 * The scroll callbacks are required by the interface but are not used.
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}
	}


}
