/*
 * Background thread that calls HashUtils.request with url and params and hands the result back to
 * the activity's UI thread. Success posts a ResultRunnable carrying the response string. Any
 * exception posts an ErrorRunnable, which chooses between a direct onFailure and a network-error
 * dialog.
 */
package app.ui;

import android.app.Activity;

import app.common.HashUtils;

import java.util.Map;

/**
 * ================================================
 * 网络请求线程，跟主线程通信
 * ================================================
 */
public class RequestThread extends Thread {
    public final String url;
    public final Map params;
    public final Activity activity;
    public final RequestCallback callback;

    public RequestThread(String url, Map params, Activity activity, RequestCallback callback) {
        this.url = url;
        this.params = params;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // 请求网络
            String response = HashUtils.request(url, params);
            // 回主线程
            activity.runOnUiThread(new ResultRunnable(this, response));
        } catch (Exception exception) {
            // 抛异常
            activity.runOnUiThread(new ErrorRunnable(this, exception));
        }
    }
}
