/*
 * Shows a full-screen image loaded asynchronously from a URL kept in shared preferences. After two
 * seconds it opens either the guide screen or the main screen and finishes itself. The first-run
 * flag in UserData picks the target: while it is false the guide is opened and the flag is set, so
 * only the first launch sees the guide.
 */
package com.soltalix.aiyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.util.ImageUtil;
import com.soltalix.aiyou.util.SaveListToStringToShare;

/**
 * 启动页: shows the splash image, then the first-run guide or the main screen.
 */
public class HelloWorld extends Activity {
	static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView guideView = new ImageView(this);
		guideView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(guideView);
		ImageUtil.loadAsyncGuideBitmap(this, guideView,
				SaveListToStringToShare.getGuideImageUrlSP(this), -1);
		// The Handler is made on the main thread, so the delayed step runs there and can start
		// activities.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UserData userData = UserData.sharedUserData(HelloWorld.this);
				Class<?> next = MainActivity.class;
				if (!userData.isFirstIn()) {
					userData.setFirstIn(true);
					next = GuideActivity.class;
				}
				startActivity(new Intent(HelloWorld.this, next));
				// Finishing drops the splash from the back stack, so Back does not return to it.
				finish();
			}
		}, SPLASH_TIME);
	}
}
