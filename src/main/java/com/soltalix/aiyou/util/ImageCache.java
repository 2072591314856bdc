/*
 * Caches decoded bitmaps in memory, keyed by URL plus a size bound. Missing images are loaded
 * either straight from the network (getImageAsync) or from a local file that a background download
 * refreshes (getImageFromFile). Decoding reads the image bounds first, then picks a power-of-two
 * or multiple-of-eight sample size so the pixel count stays near maxSize. The default bound comes
 * from init, which must run before the overloads without a size if scaling is wanted; until then
 * it is -1 and images decode at full size. The static maps and sets are shared by all callers, and
 * ImageCallback carries the decoded bitmap to the code it runs.
 */
package com.soltalix.aiyou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图面缓存类
 * 
 */
public final class ImageCache {

    /**
     * Three worker threads run DownloadTask instances, so at most three file downloads run at
     * once.
     */
    private static ExecutorService downloadThreadPool = Executors.newFixedThreadPool(3);

    /**
     * -1 means no bound, and computeSampleSize then returns 1.
     */
    private static int sDefaultSize = -1;

    /**
     * Soft references let the collector reclaim bitmaps under memory pressure, so a cache hit can
     * still yield null.
     */
    private static HashMap<KeyType, SoftReference<Bitmap>> cache = new HashMap<KeyType, SoftReference<Bitmap>>();

    /**
     * URLs with a network load in progress in getImageAsync, keyed by URL only and not by size.
     */
    private static HashSet<String> runningTask = new HashSet<String>();

    /**
     * Download tasks queued or running. DownloadTask keeps Object equality, so each new instance
     * counts as distinct.
     */
    private static HashSet<DownloadTask> downloadTasks = new HashSet<DownloadTask>();

    /**
     * 初始化函数。用于设置缺省的像素值，像素大部份情况下都不同，因此需要设置。
     * 
     * @param context 应用程序的环境
     */
    @SuppressWarnings("deprecation")
    public static void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The bound is the square of the longer display side: a 1280x720 display gives 1280*1280 =
        // 1,638,400 pixels.
        sDefaultSize = Math.max(display.getWidth(), display.getHeight());
        sDefaultSize *= sDefaultSize;
    }

    /**
     * 按url异步读取图像
     * 
     * @param url 图像位于的url
     * @param callback 回调函数
     */
    @Deprecated
    public static void getImageAsync(String url, ImageCallback callback) {
        getImageAsync(url, sDefaultSize, callback);
    }

    /**
     * Maps a URL to a file in a folder under external storage, named from the URL's hash code and
     * the extension MimeTypeMap finds in it. Returns null if any step throws.
     */
    public static File getImageFile(String url) {
        File file = null;
        try {
            //cache目录
            File sdroot = Environment.getExternalStorageDirectory();
            File imagefolder = new File(sdroot, "/tiaoshier/image/");
            if (!imagefolder.exists())
                imagefolder.mkdirs();

            try {
                // 增加 .nomedia,使得 Android Media 看不到
                new File(imagefolder, ".nomedia").createNewFile();
            } catch (Exception e) {
                //忽略.nomedia
            }

            // 文件名以 URL的哈西值 + 扩展名构成
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            file = new File(imagefolder, String.valueOf(url.hashCode()) + "." + ext);
        } catch (Exception e) {
            // something go wrong
        }
        return file;
    }
    /**
     * 按url异步读取图像
     * 
     * @param url 图像位于的url
     * @param maxSize 图像要处理到的大小
     * @param callback 回调函数
     */
    @Deprecated
    public static void getImageAsync(final String url, final int maxSize, final ImageCallback callback) {
        // A hit needs both the same URL and the same maxSize. A cleared reference sets
        // callback.bmp to null, so the call falls through to a load.
        SoftReference<Bitmap> sr = cache.get(new KeyType(url, maxSize));
        if (sr != null) {
            if (callback != null)
                callback.bmp = sr.get();
        }
        // A callback that already holds a bitmap, whether from the cache or an earlier load, runs
        // at once on the calling thread.
        if (callback != null && callback.bmp != null) { // 取得图像
            callback.run();
        } else {
            // If the URL is already loading, this call returns at once and its callback is not run
            // for that load.
            synchronized (runningTask) {
                if (runningTask.contains(url))
                    return;
                runningTask.add(url);
            }
            HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {

                @Override
                public void run() {
                    // Status 0 is success; a failed request or undecodable data leaves the
                    // callback unrun.
                    if (getStatus() == 0) { // 成功
                        Bitmap bmp = getScaledBitmap(getData(), maxSize);
                        if (bmp != null) { // 转换成功
                            cacheImage(url, bmp, maxSize);
                            if (callback != null) {
                                callback.bmp = bmp;
                                callback.run();
                            }
                        }
                    }
                    // The URL is cleared whatever the outcome, so a failed load can be requested
                    // again.
                    synchronized (runningTask) {
                        runningTask.remove(url);
                    }
                }
            });
        }
    }

    /**
     * 从文件中读取图像
     * 
     * @param url 图像的URL
     * @param dest 图像对应的文件
     * @param callback 回调函数
     */
    public static void getImageFromFile(Context context, final String url, final File dest, final ImageCallback callback) {
        getImageFromFile(context, url, dest, sDefaultSize, callback);
    }

    /**
     * 异步从文件中读取图像
     * 
     * @param url 图像的URL
     * @param dest 图像对应的文件
     * @param maxSize 图像要处理到的大小
     * @param callback 回调函数
     */
    public static void getImageFromFile(Context context, final String url, final File dest, final int maxSize, final ImageCallback callback) {
        SoftReference<Bitmap> sr = cache.get(new KeyType(url, maxSize));
        if (sr != null) {
            if (callback != null)
                callback.bmp = sr.get();
        }
        // Created on the calling thread, so every callback for this request is posted back to it;
        // that thread needs a Looper.
        final Handler handler = new Handler();
        if (callback != null && callback.bmp != null) { // 取得图像
            handler.post(callback);
        } else {
            // An existing non-empty file is decoded right away on the calling thread. The download
            // below still runs to refresh it, so the callback can run twice.
            if (callback != null && dest.length() > 0) { // 如果文件已经存在
                // 则先取回文件中的图片
                // 而无需等待最新的文件到来
                postCallbacks(url, dest, handler, maxSize, callback);
            }

            DownloadTask task = new DownloadTask(handler, url, dest, maxSize, callback);
            synchronized (downloadTasks) {
                if (downloadTasks.add(task))
                    downloadThreadPool.submit(task);
            }
        }
    }

    private static void postCallbacks(final String url, final File dest,
            final Handler handler, final int maxSize,
            final ImageCallback callback) {
        // A missing file posts nothing. An existing one always posts the callback, even when
        // decoding fails and bmp is left as it was.
        if (dest.exists()) {
            try {
                // The whole file is read into memory before decoding.
                byte[] bytes = Util.IS2ByteArray(new FileInputStream(dest));
                Bitmap bmp = getScaledBitmap(bytes, maxSize);
                if (bmp != null) { // 转换成功
                    cacheImage(url, bmp, maxSize);
                    callback.bmp = bmp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.post(callback);
        }
    }

    /**
     * 从缓存中取得图像，如果没有则返回null
     * 
     * @param url 图像的url
     * @return 图像，或者null(如果相应的图像无法在该url上获得)
     */
    public static Bitmap getImageFromCache(String url) {
        return getImageFromCache(url, sDefaultSize);
    }

    /**
     * 从缓存中取得图像，如果没有则返回null
     * 
     * @param url 图像的url
     * @param maxSize 图像要处理到的大小
     * @return 图像，或者null(如果相应的图像无法在该url上获得)
     */
    public static Bitmap getImageFromCache(String url, int maxSize) {
        SoftReference<Bitmap> sr = cache.get(new KeyType(url, maxSize));
        if (sr != null) {
            return sr.get();
        } else
            return null;
    }

    /**
     * 缓存图像
     * 
     * @param url 图像对应的URL
     * @param bmp 图像对象
     */
    public static void cacheImage(String url, Bitmap bmp) {
        cacheImage(url, bmp, sDefaultSize);
    }

    /**
     * 缓存图像
     * 
     * @param url 图像对应的URL
     * @param bmp 图像对象
     * @param maxSize 图像要处理到的大小
     */
    public static void cacheImage(String url, Bitmap bmp, int maxSize) {
        synchronized (cache) {
            cache.put(new KeyType(url, maxSize), new SoftReference<Bitmap>(bmp));
        }
    }

    /**
     * 根据网络数据返回缩放过后的图像
     * 
     * @param stream 网络数据
     * @param maxSize 图像要处理到的大小
     * @return Bitmap对象，如果生成失败，返回null
     */
    private static Bitmap getScaledBitmap(byte[] stream, int maxSize) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The first pass reads only outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeByteArray(stream, 0, stream.length, opts);
        
        opts.inSampleSize = computeSampleSize(opts, maxSize);
        opts.inJustDecodeBounds = false;

        Bitmap bmp = null;
        try {
            // The second pass decodes with the sample size; running out of memory yields null
            // instead of an error.
            bmp = BitmapFactory.decodeByteArray(stream, 0, stream.length, opts);
        } catch (OutOfMemoryError e) {
            // ignore
        }
        return bmp;
    }

    /**
     * 根据图像原始大小和要处理到的大小，返回取样大小
     * 
     * @param options 图像原始大小
     * @param maxSize 要处理到的大小
     * @return 取样大小
     */
    private static int computeSampleSize(BitmapFactory.Options options, int maxSize) { 
        // -1 is the unset default from before init and means keep full size.
        if (maxSize == -1)
            return 1;
        
        final double w = options.outWidth;      
        final double h = options.outHeight; 
        
        // Example: a 4000x3000 image with maxSize 1,638,400 gives sqrt(12,000,000 / 1,638,400),
        // about 2.71, which ceil raises to 3.
        final int initialSize = (int) Math.ceil(Math.sqrt(w * h / maxSize));
        int roundedSize;
        
        // Up to 8 the size rounds up to a power of two (3 becomes 4). Above 8 it rounds up to a
        // multiple of 8 (10 becomes 16).
        if (initialSize <= 8) {     
            roundedSize = 1;        
            while (roundedSize < initialSize) 
            roundedSize <<= 1;      
        } else {            
            roundedSize = (initialSize + 7) / 8 * 8;        
        }               
        return roundedSize; 
    }

    /**
     * 回调类，在读取图像后执行
     * 
     */
    public static abstract class ImageCallback implements Runnable {
        /**
         * This class sets it before the callback runs and leaves it in place afterwards, so a
         * reused callback still holds its old bitmap.
         */
        private Bitmap bmp;

        /**
         * 读取到的图像
         * 
         * @return 读取到的图像
         */
        public Bitmap getBmp() {
            return bmp;
        }
    }

    /**
     * Cache key, equal only when the URLs match (two nulls count as equal) and maxSize is the
     * same.
     */
    private static class KeyType {

        private String url;

        private int maxSize;

        public KeyType(String u, int s) {
            url = u;
            maxSize = s;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof KeyType) {
                KeyType ok = (KeyType) o;
                if (url == null) {
                    return ok.url == null && maxSize == ok.maxSize;
                } else {
                    return url.equals(ok.url) && maxSize == ok.maxSize;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Adds maxSize to the URL hash, consistent with equals; a null URL hashes like an
            // empty string.
            return url == null ? "".hashCode() + maxSize : url.hashCode() + maxSize;
        }
    }

    public static class DownloadTask implements Runnable {

        /**
         * Set by cancel and checked once before the download starts, so it cannot stop a download
         * already in progress.
         */
        private boolean mCancelled = false;

        private Handler mCallerThread;
        private String mUrl;
        private File mDestFile;
        private int mMaxSize;
        private ImageCallback mCallback;

        public DownloadTask(Handler handler, String url, File dest, int maxSize,
                ImageCallback cb) {
            mCallerThread = handler;
            mUrl = url;
            mDestFile = dest;
            mMaxSize = maxSize;
            mCallback = cb;
        }

        @Override
        public void run()
        {
            try
            {
                // Without mounted external storage the task does nothing except leave the set.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED))
                {
                    if (mCancelled) {
                        return;
                    }

                    // Comparing the length before and after tells whether the download changed the
                    // file; only then are callbacks posted again.
                    long lengthBefore = mDestFile.length();
                    // 下载文件. Tasks for the same file download one at a time, so they never
                    // write it together; a later one finds it complete and skips the download.
                    synchronized (mDestFile.getAbsolutePath().intern()) {
                        HttpHelper.downloadToFile(mUrl, mDestFile);
                    }

                    if (mDestFile.length() != lengthBefore)
                    {
                        if (mCallback != null)
                            postCallbacks(mUrl, mDestFile, mCallerThread, mMaxSize,
                                mCallback);
                    }
                }
            }
            catch (Exception e)
            {

            }
            finally
            {
                // Removal in finally clears finished and failed tasks from the set; any exception
                // ends the task silently.
                synchronized (downloadTasks)
                {
                    downloadTasks.remove(this);
                }
            }
        }

        public void cancel() {
            mCancelled = true;
        }

        public boolean isCancelled() {
            return mCancelled;
        }
    }

}
