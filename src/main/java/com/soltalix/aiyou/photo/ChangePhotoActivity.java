package com.soltalix.aiyou.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.soltalix.aiyou.ExitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of the photos of the list the photo screens share, at extra "IDAIYOU" or "IDTHREE"; a
 * tap closes it.
 */
public class ChangePhotoActivity extends Activity {
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		int position = getIntent().getIntExtra("IDAIYOU", getIntent().getIntExtra("IDTHREE", 0));
		ImageView photo = new ImageView(this);
		photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photo.setImageBitmap(bitmap.get(position));
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(photo);
	}
}
