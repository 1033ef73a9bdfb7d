/*
 * Posted to the UI thread by FallbackRequestThread when its request throws; it calls the
 * callback's onFailure, or does nothing if no callback was given.
 */
package app.ui;

/**
 * ================================================
 * 请求失败
 * ================================================
 */
public class FailureRunnable implements Runnable {
    public final FallbackRequestThread thread;

    public FailureRunnable(FallbackRequestThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (thread.callback != null) {
            thread.callback.onFailure();
        }
    }
}
