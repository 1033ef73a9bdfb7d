/*
 * Posted to the UI thread by FallbackRequestThread after a successful request; it passes the
 * response string to the callback's onSuccess and skips the call when callback is null.
 */
package app.ui;

/**
 * ================================================
 * 请求成功
 * ================================================
 */
public class SuccessRunnable implements Runnable {
    public final FallbackRequestThread thread;
    public final String result;

    public SuccessRunnable(FallbackRequestThread thread, String result) {
        this.thread = thread;
        this.result = result;
    }

    @Override
    public void run() {
        if (thread.callback != null) {
            thread.callback.onSuccess(result);
        }
    }
}
