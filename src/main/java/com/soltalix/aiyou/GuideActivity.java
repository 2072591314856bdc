/*
 * Shows a first-run guide: four full-screen images in a swipeable pager, with a row of four dots
 * marking the current page and a start button on the last page that opens MainActivity and closes
 * the guide. onCreate inflates every page once into pageViews. The adapter only attaches and
 * detaches those cached views. The page-change listener keeps the dots and the start button in
 * step with the selected page.
 */
package com.soltalix.aiyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class GuideActivity extends Activity {

    /**
     * Page order follows this array and its length sets the page count; the four dot views and the
     * last-page check (position 3) in onPageSelected match this length of four.
     */
    private Integer[] imageResArray = new Integer[]{R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d};

    private ViewPager viewPager;

    private ArrayList<View> pageViews;

    private ImageView[] dotArray; // 用于显示点的图片对象数组

    private LinearLayout dot_lay;

    private ImageView nextBtn;// 启动APP按钮

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set no title
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Requesting a window feature must happen before setContentView, which throws if it comes
        // after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_first_run_layout);

        viewPager = (ViewPager) findViewById(R.id.vp_guide_container);

        dot_lay = (LinearLayout) findViewById(R.id.dot_lay);
        ImageView dot_1 = (ImageView) findViewById(R.id.iv_dot_1);
        ImageView dot_2 = (ImageView) findViewById(R.id.iv_dot_2);
        ImageView dot_3 = (ImageView) findViewById(R.id.iv_dot_3);
        ImageView dot_4 = (ImageView) findViewById(R.id.iv_dot_4);

        dotArray = new ImageView[]{dot_1, dot_2, dot_3, dot_4};

        LayoutInflater inflater = getLayoutInflater();

        pageViews = new ArrayList<View>();

        // Each page is inflated once here and kept, so the adapter never inflates.
        for (int i = 0; i < imageResArray.length; i++) {
            View view = inflater.inflate(R.layout.guide_view_pager_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_show_image);
            iv.setBackgroundResource(imageResArray[i]);

            // Only the last page's start button is looked up, made visible and given a click;
            // finish() takes the guide off the back stack, so Back from MainActivity does not
            // return to it.
            if (i == imageResArray.length - 1) {
                nextBtn = (ImageView) view.findViewById(R.id.start_app);
                nextBtn.setVisibility(View.VISIBLE);
                nextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GuideActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            pageViews.add(view);
        }
        viewPager.setAdapter(new ShowImagePagerAdapter());
        // Set after the loop, so nextBtn already points at the last page's button whenever
        // onPageSelected runs.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Back does nothing here; the way forward is the start button.
     */
    @Override
    public void onBackPressed() {
    }

    private class ShowImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cached view is attached and returned as its own key, which is what lets
            // isViewFromObject compare by identity.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches only; the view stays in pageViews and is re-added when its page comes back.
            container.removeView(pageViews.get(position));
        }

    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Example: position 2 shows the third dot as selected and resets the other three.
            for (int i = 0; i < dotArray.length; i++) {
                dotArray[i].setImageResource((position == i) ? R.drawable.ic_show_dot_sel
                        : R.drawable.ic_show_dot);
            }
            // On the last page the start button replaces the dots; any other page shows the dots
            // and hides the button.
            if (position == 3) {
                nextBtn.setVisibility(View.VISIBLE);
                dot_lay.setVisibility(View.GONE);
            } else {
                nextBtn.setVisibility(View.GONE);
                dot_lay.setVisibility(View.VISIBLE);
            }
        }
    }
}
