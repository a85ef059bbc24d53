/*
 * Loads bitmaps for URLs through three tiers. The first is an in-memory LruCache keyed by URL, the
 * second is image files in a per-type save directory, and the third is an HTTP download run on a
 * fixed thread pool. loadImage asks getBitmapCache, which checks memory, then disk, and moves disk
 * hits into memory. On a miss it passes the URL to loadImageFromNet unless taskCollection already
 * holds it. The pooled task downloads and downsamples the image, caches it, posts it to the
 * listener through an ImageHandler, then writes it to disk. taskCollection also serves as the
 * per-URL retry counter read by downloadImage.
 */
package com.velteren.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageLoader {
    /**
     * Retry cap per URL: downloadImage retries while the stored count is below this, so one queued
     * task makes at most three attempts.
     */
    private static final int IMAGE_DOWNLOAD_FAIL_TIMES = 2;

    /**
     * Allowed inSampleSize values in ascending order; getInSampleSize scans from the end to pick
     * the largest one not above the computed ratio.
     */
    private int ratioValues[] = {1, 2, 4, 8, 16, 32};
    /**
     * Memory cache keyed by the full URL and measured in kilobytes; clearCache sets it to null,
     * after which the add and get helpers do nothing.
     */
    private LruCache<String, Bitmap> lruCache;
    private ExecutorService threadPool;
    /**
     * Maps each URL to its failed-attempt count. An entry is added with 0 when a download is
     * queued and only clearTaskCollection removes it, so loadImage will not queue that URL again
     * before then, even after a failure.
     */
    private Hashtable<String, Integer> taskCollection;
    /**
     * Receives the loaded bitmap, or null when download or decode failed, on the thread whose
     * Looper the ImageHandler was bound to.
     */
    public interface AsyncImageLoaderListener {
        void onImageLoader(Bitmap bitmap);
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates it; loadImage must therefore be called from a thread that has one, normally the main
     * thread.
     */
    static class ImageHandler extends Handler {
        private AsyncImageLoaderListener listener;

        public ImageHandler(AsyncImageLoaderListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj always holds the bitmap, possibly null, put there by loadImage or a download
            // task.
            listener.onImageLoader((Bitmap) msg.obj);

        }
    }

    /**
     * Set once in the constructor from whether DebugLog reports a root path; when false, disk
     * lookups miss and downloaded images are not saved.
     */
    private boolean isHasRootPath = true;//是否有存储卡

    public ImageLoader(Context context) {
        isHasRootPath = StringTool.isNotNull(DebugLog.getRootPath(context));
        // Example: a 64 MB heap gives 67108864 / 1024 / 8 = 8192, an 8 MB budget in kilobytes, the
        // unit sizeOf returns.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 1024 / 8;
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        taskCollection = new Hashtable<String, Integer>();

        // Ten worker threads, so at most ten downloads run at once and the rest wait in the pool's
        // queue.
        threadPool = Executors.newFixedThreadPool(10);
    }

    /**
     * Cache hits still go through a Handler message, so the listener runs later on the caller's
     * Looper rather than inside this call. A url that StringTool.isNull rejects does nothing and
     * never calls the listener.
     */
    public void loadImage(int viewWidth, int viewHeight, String url, AsyncImageLoaderListener asyncImageLoaderListener, int imgType) {
        if (!StringTool.isNull(url)) {
            String saveFilePath = ImageUtil.getSaveFilePath(imgType);
            final Bitmap bitmap = getBitmapCache(url, saveFilePath);
            if (bitmap != null) {//有缓存,直接返回
                ImageHandler handler = new ImageHandler(asyncImageLoaderListener);
                Message msgMessage = handler.obtainMessage();
                msgMessage.obj = bitmap;
                handler.sendMessage(msgMessage);
            } else {//没有缓存，判断过去的Task集合有没有这个下载任务，没有就再下一次
                // Skips the download when the URL is already recorded, whether it is still running
                // or has finished.
                if (getTaskCollection() == null || !getTaskCollection().containsKey(url)) {
                    loadImageFromNet(url, viewWidth, viewHeight, asyncImageLoaderListener, saveFilePath);
                }
            }
        }
    }

    /**
     * Same flow as the other overload, driven by the bean, so disk and network loads are rounded
     * when dealType is 1; a null bean is ignored.
     */
    public void loadImage(ImageLoaderBean imageLoaderBean) {
        if (imageLoaderBean != null && !StringTool.isNull(imageLoaderBean.url)) {
            String saveFilePath = ImageUtil.getSaveFilePath(imageLoaderBean.imgType);
            final Bitmap bitmap = getBitmapCache(imageLoaderBean, saveFilePath);
            if (bitmap != null) {//有缓存,直接返回
                ImageHandler handler = new ImageHandler(imageLoaderBean.asyncImageLoaderListener);
                Message msgMessage = handler.obtainMessage();
                msgMessage.obj = bitmap;
                handler.sendMessage(msgMessage);
            } else {//没有缓存，判断过去的Task集合有没有这个下载任务，没有就再下一次
                if (getTaskCollection() == null || !getTaskCollection().containsKey(imageLoaderBean.url)) {
                    loadImageFromNet(imageLoaderBean, saveFilePath);
                }
            }
        }
    }


    /**
     * Keeps the first bitmap stored for a URL and ignores null, which LruCache.put would reject.
     */
    public void addLruCache(String url, Bitmap bitmap) {
        LruCache<String, Bitmap> cache = lruCache;
        if (cache != null && getBitmapFromMemCache(url) == null) {
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String url) {
        LruCache<String, Bitmap> cache = lruCache;
        return cache != null ? cache.get(url) : null;
    }

    /**
     * The URL is recorded in taskCollection before the task is submitted, so downloadImage finds a
     * counter and can retry. The task caches the bitmap before notifying, so on success a
     * loadImage issued from the listener hits memory. Saving to disk happens last, on the pool
     * thread.
     */
    public void loadImageFromNet(final String url, final int width, final int height, AsyncImageLoaderListener listener, final String saveFilePath) {
        final ImageHandler handler = new ImageHandler(listener);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = downloadImage(url, width, height);
                addLruCache(url, bitmap);
                Message msg = handler.obtainMessage();
                msg.obj = bitmap;
                handler.sendMessage(msg);

                if (isHasRootPath) {
                    //图片保存 到SD卡
                    ImageUtil.saveBitmapForUrl(url, saveFilePath, bitmap);
                }
            }
        };
        if (taskCollection != null) {
            taskCollection.put(url, 0);
        }
        // After cancelTasks the pool is null: the URL is still recorded, but no task runs and the
        // listener is never called.
        if (threadPool != null) {
            threadPool.execute(runnable);
        }
    }

    /**
     * Bean form of the method above; when dealType is 1, downloadImage rounds the bitmap.
     */
    public void loadImageFromNet(final ImageLoaderBean imageLoaderBean, final String saveFilePath) {
        final ImageHandler handler = new ImageHandler(imageLoaderBean.asyncImageLoaderListener);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = downloadImage(imageLoaderBean);
                addLruCache(imageLoaderBean.url, bitmap);
                Message msg = handler.obtainMessage();
                msg.obj = bitmap;
                handler.sendMessage(msg);

                if (isHasRootPath) {
                    //图片保存 到SD卡
                    ImageUtil.saveBitmapForUrl(imageLoaderBean.url, saveFilePath, bitmap);
                }
            }
        };
        if (taskCollection != null) {
            taskCollection.put(imageLoaderBean.url, 0);
        }
        if (threadPool != null) {
            threadPool.execute(runnable);
        }
    }

    /**
     * 根据参数url找到存在LRUCache中以及SD卡中的文件
     */
    public Bitmap getBitmapCache(String urlStr, String saveFilePath) {
        Bitmap bitmap = null;
        if (StringTool.isNull(urlStr)) {
            return bitmap;
        }
        String fileName = ImageUtil.getFileName(urlStr).toLowerCase();
        String suffixFilename = fileName + ".imgfile";
        // 在集合中寻找缓存的图片
        bitmap = getBitmapFromMemCache(urlStr);
        // A recycled bitmap, such as one freed by removeImageCache, counts as a miss and is loaded
        // again from disk.
        if (bitmap == null || bitmap.isRecycled()) {
            // 如果LRU里面不包含图片，去SDcard里找
            if (!isHasRootPath
                    || !ImageUtil.isFileExists(suffixFilename, saveFilePath)) {
                return null;
            } else if (ImageUtil.getFileSize(suffixFilename, saveFilePath) <= 0) {// 如果图片大小不正确
                return null;
            } else {
                // The disk hit is added to memory so the next lookup skips file I/O.
                bitmap = ImageUtil.getBitmap(suffixFilename, saveFilePath);

                // 如果集合中没有，添加一下
                addLruCache(urlStr, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Bean overload: when dealType is 1, the disk image is rounded before caching. The cache key
     * is the URL alone, so rounded and unrounded loads of one URL share an entry.
     */
    public Bitmap getBitmapCache(ImageLoaderBean imageLoaderBean, String saveFilePath) {
        Bitmap bitmap = null;
        if (StringTool.isNull(imageLoaderBean.url)) {
            return bitmap;
        }
        String fileName = ImageUtil.getFileName(imageLoaderBean.url).toLowerCase();
        String suffixFilename = fileName + ".imgfile";
        // 在集合中寻找缓存的图片
        bitmap = getBitmapFromMemCache(imageLoaderBean.url);
        if (bitmap == null || bitmap.isRecycled()) {
            // 如果LRU里面不包含图片，去SDcard里找
            if (!isHasRootPath
                    || !ImageUtil.isFileExists(suffixFilename, saveFilePath)) {
                return null;
            } else if (ImageUtil.getFileSize(suffixFilename, saveFilePath) <= 0) {// 如果图片大小不正确
                return null;
            } else {
                bitmap = ImageUtil.getBitmap(suffixFilename, saveFilePath);
                if (imageLoaderBean.dealType == 1) {
                    //需要处理圆角图
                    bitmap = ImageDealTool.toRoundBitmap(bitmap);
                }
                // 如果集合中没有，添加一下
                addLruCache(imageLoaderBean.url, bitmap);
            }
        }
        return bitmap;
    }


    /**
     * Fetches with a fresh HttpClient and decodes downsampled toward width by height. On failure
     * it calls itself again, using the count in taskCollection. Returns null when every attempt
     * fails; exceptions are printed, not thrown.
     */
    private Bitmap downloadImage(String urlStr, int width, int height) {
        HttpEntity entity = null;
        Bitmap bitmap = null;
        HttpResponse response = null;
        HttpGet get = null;
        HttpClient client = new DefaultHttpClient();
        try {
            client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
            get = new HttpGet(urlStr);
            response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
                byte[] data = EntityUtils.toByteArray(entity);
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // First pass fills only outWidth and outHeight, without allocating pixels.
                bmpFactoryOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, bmpFactoryOptions);
                bmpFactoryOptions.inSampleSize = getInSampleSize(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, width, height);
                // Turns inJustDecodeBounds back off; without that the second decode would again
                // return no bitmap.
                setFactoryOptions(bmpFactoryOptions);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bmpFactoryOptions);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call builds its own client, so its connection manager is shut down here whether
            // the request succeeded or threw.
            if (client != null && client.getConnectionManager() != null) {
                client.getConnectionManager().shutdown();
            }
        }
        // 当下载图片失败是，再尝试下载
        Integer times = taskCollection.get(urlStr);
        if (times != null) {
            if (bitmap == null && times < IMAGE_DOWNLOAD_FAIL_TIMES) {
                taskCollection.put(urlStr, ++times);
                bitmap = downloadImage(urlStr, width, height);
            }
        }
        return bitmap;
    }

    /**
     * Example: a 1000x800 image for a 300x300 view gives ratios 3 and 2; the larger, 3, is rounded
     * down to 2. A ratio of 0 matches no entry and is returned as 0, which BitmapFactory treats
     * like 1. A non-positive max leaves that ratio at 1.
     */
    private int getInSampleSize(int initWidth, int initHeight, int maxWidth, int maxHeight) {
        int widthRatio = 1;
        if (maxWidth > 0) {
            widthRatio = initWidth / maxWidth;
        }
        int heightRatio = 1;
        if (maxHeight > 0) {
            heightRatio = initHeight / maxHeight;
        }
        // Narrow but tall images, over twice AcpConfig.S_scrHeight, get a height ratio of 4
        // regardless of the view height.
        if (widthRatio < 2 && initHeight > (AcpConfig.S_scrHeight * 2)) {
            heightRatio = 4;
        }
        int ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
        // Rounds down to a listed power of two; any ratio above 32 becomes 32.
        for (int i = ratioValues.length - 1; i >= 0; i--) {
            if (ratio >= ratioValues[i]) {
                ratio = ratioValues[i];
                break;
            }
        }
        return ratio;
    }

    private void setFactoryOptions(BitmapFactory.Options bmpFactoryOptions) {
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inPurgeable = true;
        bmpFactoryOptions.inInputShareable = true;
        // RGB_565 stores two bytes per pixel without alpha, half the memory of ARGB_8888.
        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

    }

    /**
     * If rounding throws, the exception is printed and the unrounded download result is returned.
     */
    private Bitmap downloadImage(ImageLoaderBean imageLoaderBean) {
        Bitmap bitmap = null;
        try {
            bitmap = downloadImage(imageLoaderBean.url, imageLoaderBean.viewWidth, imageLoaderBean.viewHeight);
            if (imageLoaderBean.dealType == 1) {
                //需要处理圆角图
                bitmap = ImageDealTool.toRoundBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 清空任务队列
     */
    public void clearTaskCollection() {
        // Forgets every recorded URL and its retry count, so loadImage may download those URLs
        // again.
        if (taskCollection != null) {
            taskCollection.clear();
        }

    }

    /**
     * 取消下载
     */
    public synchronized void cancelTasks() {
        // shutdownNow interrupts running downloads and drops queued ones; the pool is never
        // recreated, so this loader downloads nothing afterwards.
        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }

    }

    /**
     * Afterwards both cache and pool stay null, so later loadImage calls can only be served from
     * disk.
     */
    public void onActivityFinish() {
        clearCache();
        cancelTasks();
        clearTaskCollection();
    }

    /**
     * 清空LRUCache
     */
    public void clearCache() {
        // evictAll drops references only; unlike removeImageCache it does not recycle the bitmaps.
        if (lruCache != null) {
            if (lruCache.size() > 0) {
                lruCache.evictAll();
            }
            lruCache = null;
        }

    }

    /**
     * 移除缓存
     */
    public synchronized void removeImageCache(String url) {
        // Removes one entry and recycles its bitmap, so no view may keep drawing it; exceptions
        // from removal or recycling are ignored.
        if (url != null) {
            if (lruCache != null) {
                try {
                    Bitmap bitmap = lruCache.remove(url);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the live table, not a copy; changing it alters both the duplicate check and the
     * retry counts.
     */
    public Hashtable<String, Integer> getTaskCollection() {
        return taskCollection;
    }

}
