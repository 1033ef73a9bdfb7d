/*
 * Runs on the UI thread after RequestThread succeeds and passes the response string to the
 * callback's onSuccess; with a null callback, the result is dropped.
 */
package app.ui;

/**
 * ================================================
 * 回主UI线程回调结果
 * ================================================
 */
public class ResultRunnable implements Runnable {
    public final RequestThread thread;
    public final String message;

    public ResultRunnable(RequestThread thread, String message) {
        this.thread = thread;
        this.message = message;
    }

    @Override
    public void run() {
        RequestCallback callback = thread.callback;
        if (callback != null) {
            // 成功，回调返回String
            callback.onSuccess(message);
        }
    }
}
