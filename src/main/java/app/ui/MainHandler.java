/*
 * Runs the main-thread half of LoadTask. Each message carries a finished task; its callback sees
 * the bitmap first, then the view shows it.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ================================================
 * 回主线程显示加载好的图片
 * ================================================
 */
public class MainHandler extends Handler {
    public final BitmapLoader loader;

    public MainHandler(BitmapLoader loader) {
        // Binding to the main Looper makes handleMessage run on the UI thread, whichever thread
        // built the handler.
        super(Looper.getMainLooper());
        this.loader = loader;
    }

    /**
     * msg.obj is the finished LoadTask: the callback runs, then the view shows the bitmap, in the
     * order of loadInto's cache hit.
     */
    @Override
    public void handleMessage(Message msg) {
        // Only LoadTask objects are sent here; any other obj would fail this cast.
        LoadTask task = (LoadTask) msg.obj;
        task.callback.onLoaded(task.imageView, task.bitmap);
        task.imageView.setImageBitmap(task.bitmap);
    }
}
