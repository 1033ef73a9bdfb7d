package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * ================================================
 * 图片加载回调
 * ================================================
 */
public interface ImageCallback {
    /**
     * Called on the main thread with the view and its bitmap, before the view shows it.
     */
    void onLoaded(ImageView imageView, Bitmap bitmap);
}
