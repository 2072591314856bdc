/*
 * Turns bitmaps into round-cornered or circular copies, decodes drawable resources, encodes
 * bitmaps as Base64 JPEG text, and fills ImageViews from remote URLs through ImageCache. Every
 * loader follows one path. A missing URL, or one without "http:", gets a fallback image. Otherwise
 * ImageCache's in-memory lookup is tried, then ImageCache is asked for the local file to decode,
 * and the view is set in a callback. A baseSize of -1 selects the ImageCache overloads without a
 * size limit, and any other value becomes a limit through getImageMaxSize.
 */
package com.soltalix.aiyou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltalix.aiyou.HelloWorld;
import com.soltalix.aiyou.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtil {

	/**
	 * Default capLength for getImageMaxSize, used by ShowPictrueDetailDailog; at density 2 it
	 * gives 2*2*320*320 = 409600.
	 */
	public final static int BASE_SIZE = 320;
	
	/**
	 * 用于截取图片中的圆角部分，生成圆角图片
	 *
	 * @param bitmap 原始图片
	 * @param pixels 图片的圆角弧度
	 * @return 返回生成圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// A new ARGB_8888 bitmap the size of the input, so the cut-away corners can hold
		// transparency; the input bitmap itself is not drawn on.
		Bitmap output = Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);
		// Clear to fully transparent so that only the mask drawn next carries alpha.
		canvas.drawARGB(0, 0, 0, 0);
		// Only the alpha of this color matters: it is opaque, and under SRC_IN the mask's RGB is
		// replaced by the source pixels.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the destination, the rounded rect, is opaque, so
		// pixels outside the arcs stay transparent. The mask must be drawn before this xfermode is
		// set and the bitmap drawn, or nothing would be masked.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	/**
	 * 用于截取图片中的圆形部分，生成圆形图片
	 *
	 * @param bitmap 原始图片
	 * @param mRadius 图片的圆形大小
	 * @return 返回生成圆形图片
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, int mRadius) {
		// The output is a square of side 2*mRadius, and the circle drawn below touches all four of
		// its edges.
		Bitmap output = Bitmap.createBitmap(
				mRadius * 2, mRadius * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();

		Rect rect = new Rect(0, 0, mRadius * 2, mRadius * 2);
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(mRadius, mRadius, mRadius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Source and destination use the same rect, so nothing is scaled. Only the top-left
		// 2*mRadius square of the input is copied: mRadius 50 takes pixels 0..99 in each
		// direction, and an input smaller than that leaves the rest of the circle transparent.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	/**
	 * 用于截取图片中的圆形部分，生成圆形图片
	 *
	 * @param context 上下文参数
	 * @param resource 图片资源ID
	 * @param radius 图片的圆形大小
	 * @return 返回生成圆形图片
	 */
	public static Bitmap getCircleDrawable(Context context , int resource , int radius) {
		// The resource is decoded at full size, then masked by the same steps as getCircleBitmap,
		// so the same top-left-square crop applies.
		Bitmap bitmap = getBitmapFromResource(context , resource);
		
		Bitmap output = Bitmap.createBitmap(
				radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, radius * 2, radius * 2);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(radius, radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	/**
	 * 用于截取图片中的圆角部分，生成圆角图片
	 *
	 * @param context 上下文参数
	 * @param resource 图片资源ID
	 * @param radius 图片的圆角弧度
	 * @return 返回生成圆角图片
	 */
	public static Bitmap getRoundedCornerDrawable(Context context , int resource ,int  radius) {
		// The resource is decoded, then cut by the same mask and SRC_IN steps as
		// getRoundedCornerBitmap, at the resource's full size.
		Bitmap bitmap = getBitmapFromResource(context , resource);
		Bitmap output = Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = radius;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	/**
	 * Decodes a drawable resource in two passes that share one Options object.
	 */
	public static Bitmap getBitmapFromResource(Context context ,int drawableId){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 不加载到内存只返回outWidth,outHeight
		BitmapFactory.decodeResource(context.getResources(), drawableId,opts);
		
		// inSampleSize 1 means no subsampling. inJustDecodeBounds must be reset here, or
		// decodeResource would again return no bitmap.
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId,opts);
		
		return mBitmap;
		
	}
	
	/**
	 * Returns {width, height}, read from the Options that the second, full decode filled in.
	 */
	public static int[] getBitmapWidthHeight(Context context , int drawableId){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 不加载到内存只返回outWidth,outHeight
		BitmapFactory.decodeResource(context.getResources(), drawableId,opts);
		
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		BitmapFactory.decodeResource(context.getResources(), drawableId,opts);
		
		
		int mWidth  = opts.outWidth;
		int mHeight = opts.outHeight;
		int[] size = new int[]{mWidth,mHeight};
		return size;
		
	}
	
	
	
	/**
	 * Returns density² × capLength², the pixel area of a square whose side is capLength dp. For
	 * example, density 1.5 and capLength 100 give 1.5*1.5*100*100 = 22500, and the cast truncates
	 * any fraction.
	 */
	public static int getImageMaxSize(Context ctx,int capLength) {
		float density = ctx.getResources().getDisplayMetrics().density;
		return (int)(density*density*capLength * capLength);
	}
	
	/**
	 * Shows imgUrl in imageView, with default_icon as the fallback for a bad URL or a failed load.
	 */
	public static void loadAsyncBitmap(final Context context,final ImageView imageView,String imgUrl , int baseSize){
		// Any baseSize other than -1 limits the decode size; -1 uses the unlimited ImageCache
		// overloads in the else branch.
		if(baseSize != -1){
			// Empty URLs and those without the text "http:" never reach the cache; the fallback
			// icon is set at once.
			if (Util.isEmpty(imgUrl)||imgUrl.indexOf("http:")==-1) {
				imageView.setImageResource(R.drawable.default_icon);
				return;
			}
			int MAX_SIZE = ImageUtil.getImageMaxSize(context,baseSize);
			Bitmap bmp = ImageCache.getImageFromCache(imgUrl, MAX_SIZE);
			if (bmp!=null) {
				imageView.setImageBitmap(bmp);
				imageView.invalidate();
				return;
			}
			// When ImageCache gives no file for the URL, the method returns and leaves the view
			// showing whatever it had before, with no fallback.
			File dest = ImageCache.getImageFile(imgUrl);
			if (dest == null) return;
	
			// getBmp() is null when no bitmap could be produced, and then default_icon is shown.
			// imageView is final because the callback may set it after this method has returned.
			ImageCache.getImageFromFile(context,imgUrl,dest,MAX_SIZE,new ImageCache.ImageCallback(){
	
				@Override
				public void run() {
					if (getBmp()!=null) {
						imageView.setImageBitmap(getBmp());
						imageView.invalidate();
					}else{
						imageView.setImageResource(R.drawable.default_icon);
					}
				}
				
			});
		}else{
			if (Util.isEmpty(imgUrl)||imgUrl.indexOf("http:")==-1) {
				imageView.setImageResource(R.drawable.default_icon);
				return;
			}
			Bitmap bmp = ImageCache.getImageFromCache(imgUrl);
			if (bmp!=null) {
				imageView.setImageBitmap(bmp);
				return;
			}
			File dest = ImageCache.getImageFile(imgUrl);
			if (dest == null) return;
			ImageCache.getImageFromFile(context,imgUrl,dest,new ImageCache.ImageCallback(){
				@Override
				public void run() {
					if (getBmp()!=null) {
						imageView.setImageBitmap(getBmp());
						imageView.invalidate();
					}else{
						imageView.setImageResource(R.drawable.default_icon);
					}
				}
			});
		}
	}
	
	
	/**
	 * Shows imgUrl at full width in scene_pictrue, with a height that keeps the shown image's
	 * aspect ratio, capped at maxHeight. default_bg is the fallback, and each path sets
	 * LinearLayout.LayoutParams on the view.
	 */
	public static void loadAsyncMainBitmap(final Context context,final ImageView scene_pictrue,String imgUrl , int baseSize){
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Drawable d = context.getResources().getDrawable(R.drawable.default_bg);
		// 按屏幕宽度等比缩放默认背景图得到的高度，作为最大高度
		final int maxHeight = (int)((float)wm.getDefaultDisplay().getWidth()/d.getMinimumWidth()*d.getMinimumHeight());
		// The float cast keeps the ratio from truncating: a 1080-wide screen and a 540×300
		// default_bg give 1080/540*300 = 600.
		int videoHight = (int)((float)wm.getDefaultDisplay().getWidth()/d.getMinimumWidth()*d.getMinimumHeight());
		if (videoHight > maxHeight) videoHight = maxHeight;
		// The view is sized before any branch, so it has the default height even when a later step
		// returns early, such as when dest is null.
		scene_pictrue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHight));
		if(baseSize == -1){
			if (Util.isEmpty(imgUrl)||imgUrl.indexOf("http:")==-1) {
				scene_pictrue.setImageResource(R.drawable.default_bg);
				return;
			}
			Bitmap bmp = ImageCache.getImageFromCache(imgUrl);
			if (bmp!=null) {
				// The height is rescaled to the cached bitmap and capped. With the numbers above,
				// a 720×720 bitmap gives 1080/720*720 = 1080, which the cap cuts to 600.
				videoHight = (int)((float)wm.getDefaultDisplay().getWidth()/bmp.getWidth()*bmp.getHeight());
				if (videoHight > maxHeight) videoHight = maxHeight;
				scene_pictrue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHight));
				scene_pictrue.setImageBitmap(bmp);
				return;
			}
			File dest = ImageCache.getImageFile(imgUrl);
			if (dest == null) return;
	
			ImageCache.getImageFromFile(context,imgUrl,dest,new ImageCache.ImageCallback(){
	
				@Override
				public void run() {
					if (getBmp()!=null) {
						// This local videoHight shadows the outer one, because the callback can
						// only read final outer variables.
						int videoHight = (int)((float)wm.getDefaultDisplay().getWidth()/getBmp().getWidth()*getBmp().getHeight());
						if (videoHight > maxHeight) videoHight = maxHeight;
						scene_pictrue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHight));
						scene_pictrue.setImageBitmap(getBmp());
						scene_pictrue.invalidate();
					}else{
						// The failure path recomputes the default_bg height the same way as
						// maxHeight, so the view returns to the default size.
						int videoHight = (int)((float)wm.getDefaultDisplay().getWidth()/context.getResources().getDrawable(R.drawable.default_bg).getMinimumWidth()*context.getResources().getDrawable(R.drawable.default_bg).getMinimumHeight());
						if (videoHight > maxHeight) videoHight = maxHeight;
						scene_pictrue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHight));
						scene_pictrue.setImageResource(R.drawable.default_bg);
					}
				}
				
			});
		}else{
			if (Util.isEmpty(imgUrl)||imgUrl.indexOf("http:")==-1) {
				scene_pictrue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHight));
				scene_pictrue.setImageResource(R.drawable.default_bg);
				return;
			}
			// Same flow as the -1 branch, but the cache lookup and the file decode are limited by
			// MAX_SIZE.
			int MAX_SIZE = ImageUtil.getImageMaxSize(context,baseSize);
			Bitmap bmp = ImageCache.getImageFromCache(imgUrl,MAX_SIZE);
			if (bmp!=null) {
				videoHight = (int)((float)wm.getDefaultDisplay().getWidth()/bmp.getWidth()*bmp.getHeight());
				if (videoHight > maxHeight) videoHight = maxHeight;
				scene_pictrue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHight));
				scene_pictrue.setImageBitmap(bmp);
				scene_pictrue.invalidate();
				return;
			}
			File dest = ImageCache.getImageFile(imgUrl);
			if (dest == null) return;
			ImageCache.getImageFromFile(context,imgUrl,dest,MAX_SIZE,new ImageCache.ImageCallback(){
				@Override
				public void run() {
					if (getBmp()!=null) {
						int videoHight = (int)((float)wm.getDefaultDisplay().getWidth()/getBmp().getWidth()*getBmp().getHeight());
						if (videoHight > maxHeight) videoHight = maxHeight;
						scene_pictrue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHight));
						scene_pictrue.setImageBitmap(getBmp());
						scene_pictrue.invalidate();
					}else{
						int videoHight = (int)((float)wm.getDefaultDisplay().getWidth()/context.getResources().getDrawable(R.drawable.default_bg).getMinimumWidth()*context.getResources().getDrawable(R.drawable.default_bg).getMinimumHeight());
						if (videoHight > maxHeight) videoHight = maxHeight;
						scene_pictrue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHight));
						scene_pictrue.setImageResource(R.drawable.default_bg);
					}
				}
			});
		}
	}
	
	
	/**
	 * The flow is the same as loadAsyncBitmap. Every bitmap shown, including the default icon, is
	 * cut with corners of the given radius, so each call builds a new bitmap.
	 */
	public static void loadAsyncBitmapCorner(final Context context,final ImageView iconImg,String imgUrl , int baseSize , final int radius){
		if(baseSize == -1){
			if (Util.isEmpty(imgUrl)||imgUrl.indexOf("http:")==-1) {
				// The fallback is decoded from the resource and cut with the same radius, so it
				// matches the look of loaded images.
				iconImg.setImageBitmap(ImageUtil.getRoundedCornerDrawable(context , R.drawable.default_icon ,radius));
				return;
			}
			Bitmap bmp = ImageCache.getImageFromCache(imgUrl);
			if (bmp!=null) {
				iconImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bmp, radius));
				iconImg.invalidate();
				return;
			}
			File dest = ImageCache.getImageFile(imgUrl);
			if (dest == null) return;
	
			ImageCache.getImageFromFile(context,imgUrl,dest,new ImageCache.ImageCallback(){
	
				@Override
				public void run() {
					if (getBmp()!=null) {
						// radius is declared final so this callback can read it.
						iconImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(getBmp(), radius));
						iconImg.invalidate();
					}else{
						iconImg.setImageBitmap(ImageUtil.getRoundedCornerDrawable(context , R.drawable.default_icon ,radius));
					}
				}
				
			});
		}else{
			if (Util.isEmpty(imgUrl)||imgUrl.indexOf("http:")==-1) {
				iconImg.setImageBitmap(ImageUtil.getRoundedCornerDrawable(context , R.drawable.default_icon ,radius));
				return;
			}
			int MAX_SIZE = ImageUtil.getImageMaxSize(context,baseSize);
			Bitmap bmp = ImageCache.getImageFromCache(imgUrl,MAX_SIZE);
			if (bmp!=null) {
				iconImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bmp, radius));
				iconImg.invalidate();
				return;
			}
			File dest = ImageCache.getImageFile(imgUrl);
			if (dest == null) return;
			ImageCache.getImageFromFile(context,imgUrl,dest,MAX_SIZE,new ImageCache.ImageCallback(){
				@Override
				public void run() {
					if (getBmp()!=null) {
						iconImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(getBmp(), radius));
						iconImg.invalidate();
					}else{
						iconImg.setImageBitmap(ImageUtil.getRoundedCornerDrawable(context , R.drawable.default_icon ,radius));
					}
				}
			});
		}
	}
	
	
	/**
	 * Compresses to JPEG at quality 80, so any alpha is dropped, then Base64-encodes with flag 0,
	 * Base64.DEFAULT, whose output is broken into lines by newlines.
	 */
	public static String Bitmap2StrByBase64(Bitmap bit){
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		byte[] bytes=bos.toByteArray();
		return Base64.encodeToString(bytes, 0);
	}
	
	
	
	
	
	/**
	 * The flow is the same as loadAsyncBitmap, with guideview as the fallback image.
	 */
	public static void loadAsyncGuideBitmap(final HelloWorld context,final ImageView guide_view,String imgUrl , int baseSize){
		// HelloWorld is passed on wherever ImageCache and getImageMaxSize take a Context.
		if(baseSize == -1){
			if (Util.isEmpty(imgUrl)||imgUrl.indexOf("http:")==-1) {
				guide_view.setImageResource(R.drawable.guideview);
				return;
			}
			Bitmap bmp = ImageCache.getImageFromCache(imgUrl);
			if (bmp!=null) {
				guide_view.setImageBitmap(bmp);
				return;
			}
			// A null file ends the call with guide_view unchanged, as in loadAsyncBitmap.
			File dest = ImageCache.getImageFile(imgUrl);
			if (dest == null) return;
	
			ImageCache.getImageFromFile(context,imgUrl,dest,new ImageCache.ImageCallback(){
	
				@Override
				public void run() {
					if (getBmp()!=null) {
						guide_view.setImageBitmap(getBmp());
						guide_view.invalidate();
					}else{
						guide_view.setImageResource(R.drawable.guideview);
					}
				}
				
			});
		}else{
			if (Util.isEmpty(imgUrl)||imgUrl.indexOf("http:")==-1) {
				guide_view.setImageResource(R.drawable.guideview);
				return;
			}
			int MAX_SIZE = ImageUtil.getImageMaxSize(context,baseSize);
			Bitmap bmp = ImageCache.getImageFromCache(imgUrl,MAX_SIZE);
			if (bmp!=null) {
				guide_view.setImageBitmap(bmp);
				guide_view.invalidate();
				return;
			}
			File dest = ImageCache.getImageFile(imgUrl);
			if (dest == null) return;
			ImageCache.getImageFromFile(context,imgUrl,dest,MAX_SIZE,new ImageCache.ImageCallback(){
				@Override
				public void run() {
					if (getBmp()!=null) {
						guide_view.setImageBitmap(getBmp());
						guide_view.invalidate();
					}else{
						guide_view.setImageResource(R.drawable.guideview);
					}
				}
			});
		}
	}
	
}
