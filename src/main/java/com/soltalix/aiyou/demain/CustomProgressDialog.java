/*
 * A cancelable dialog built in code: a centred vertical layout holds an image, whose background is
 * the frame animation named by animId, above a line with the message. The animation runs only
 * while the dialog window has focus; it is started and stopped from onWindowFocusChanged.
 */
package com.soltalix.aiyou.demain;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalix.aiyou.R;

/**
 * A progress dialog that plays a frame animation above its message.
 */
public class CustomProgressDialog extends Dialog {
	private final ImageView animView;

	public CustomProgressDialog(Context context, String msg, int animId) {
		super(context, R.style.MyAlertDialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		animView = new ImageView(context);
		animView.setBackgroundResource(animId);
		layout.addView(animView);
		TextView message = new TextView(context);
		message.setText(msg);
		layout.addView(message);
		setContentView(layout);
		setCancelable(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// animId must name an AnimationDrawable, or this cast throws; starting here rather than in
		// the constructor matters because the animation cannot start before the window is
		// attached.
		AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
		if (hasFocus) {
			animation.start();
		} else {
			animation.stop();
		}
	}
}
