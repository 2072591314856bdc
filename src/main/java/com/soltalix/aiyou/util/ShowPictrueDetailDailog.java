/*
 * A dialog that shows one image taken only from ImageCache's in-memory lookup, with no file or
 * network step. It shows default_icon when the lookup misses, and tapping the image closes the
 * dialog.
 */
package com.soltalix.aiyou.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.soltalix.aiyou.R;

public class ShowPictrueDetailDailog extends Dialog implements View.OnClickListener {
	
	ImageView imgView ;
	Context context;
	
	public ShowPictrueDetailDailog(final Context context,String imageUrl) {
		super(context, R.style.MyAlertDialog);
		this.context = context;
		setContentView(R.layout.dlg_icon_detail);
		imgView = (ImageView)findViewById(R.id.dlg_good_icon);
		imgView.setOnClickListener(this);
		
		// Looks up the image with the size limit that getImageMaxSize derives from BASE_SIZE.
		int MAX_SIZE = ImageUtil.getImageMaxSize(context,ImageUtil.BASE_SIZE);
		Bitmap bmp = ImageCache.getImageFromCache(imageUrl, MAX_SIZE);
		if (bmp!=null) {
			imgView.setImageBitmap(bmp);
		}else{
			imgView.setImageResource(R.drawable.default_icon);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==imgView){
			this.dismiss();
		}
	}
}
