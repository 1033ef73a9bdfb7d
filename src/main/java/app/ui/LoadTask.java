/*
 * A Runnable for TaskExecutor's pool. It loads one image off the main thread, then hands it to the
 * main thread. The path is resolved against baseUrl, then downloaded or decoded with min as the
 * bound on both sides. On success the bitmap goes to the loader under the resolved path, and the
 * task itself is sent to loader.mainHandler. MainHandler then runs the callback and sets the view.
 * On failure nothing is sent, so the callback never runs.
 */
package app.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import app.net.UrlResolver;

/**
 * ================================================
 * 缓存未命中时在后台加载图片
 * ================================================
 */
public class LoadTask implements Runnable {
    public final BitmapLoader loader;
    public final ImageCallback callback;
    public final String picPath;
    public final ImageView imageView;
    public final String baseUrl;
    public final int min;
    /**
     * Written on the pool thread, then read on the main thread by MainHandler after the message is
     * sent.
     */
    public Bitmap bitmap;

    public LoadTask(BitmapLoader loader, ImageCallback callback, String picPath, ImageView imageView, String baseUrl, int min) {
        this.loader = loader;
        this.callback = callback;
        this.picPath = picPath;
        this.imageView = imageView;
        this.baseUrl = baseUrl;
        this.min = min;
    }

    /**
     * An http(s) address is downloaded, anything else decoded locally, min bounding both sides. A
     * decoded bitmap is cached under the resolved address and handed to the main thread.
     */
    @Override
    public void run() {
        String path = picPath;
        // A null or empty baseUrl leaves picPath as it is.
        if (!TextUtils.isEmpty(baseUrl)) {
            path = UrlResolver.resolve(baseUrl, picPath);
        }
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                bitmap = BitmapLoader.downloadAndDecode(path, loader.appContext, min, min);
            } else {
                bitmap = BitmapLoader.decodeScaled(path, min, min, loader.appContext);
            }
        } catch (Exception e) {
            Log.i("wo", "" + e);
        }
        if (bitmap != null) {
            // The key is the resolved path, not picPath, so two relative paths that resolve to the
            // same address share one entry.
            loader.putBitmap(path, bitmap);
            loader.mainHandler.obtainMessage(0, this).sendToTarget();
        }
    }
}
