/*
 * Background thread that calls HashUtils.request with url and params, then posts the outcome to
 * the activity's UI thread. On success it posts a SuccessRunnable with the response; on any
 * exception it posts a FailureRunnable, so no error dialog is ever shown.
 */
package app.ui;

import android.app.Activity;

import app.common.HashUtils;

import java.util.Map;

/**
 * ================================================
 * 网络请求线程，失败时直接回调onFailure
 * ================================================
 */
public class FallbackRequestThread extends Thread {
    public final String url;
    public final Map params;
    public final Activity activity;
    public final RequestCallback callback;

    public FallbackRequestThread(String url, Map params, Activity activity, RequestCallback callback) {
        this.url = url;
        this.params = params;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // 成功回调返回String
            String response = HashUtils.request(url, params);
            activity.runOnUiThread(new SuccessRunnable(this, response));
        } catch (Exception exception) {
            activity.runOnUiThread(new FailureRunnable(this));
        }
    }
}
