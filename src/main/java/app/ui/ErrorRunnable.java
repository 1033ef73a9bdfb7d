/*
 * Runs on the UI thread after a RequestThread request throws and chooses how to report the error.
 * An SSLException goes straight to the callback's onFailure. Any other exception shows a
 * network-error alert whose button, through RetryClickListener, then calls onFailure.
 */
package app.ui;

import android.app.AlertDialog;

import javax.net.ssl.SSLException;

/**
 * ================================================
 * 回主线程抛出请求异常通知
 * ================================================
 */
public class ErrorRunnable implements Runnable {
    public final RequestThread thread;
    public final Exception exception;

    public ErrorRunnable(RequestThread thread, Exception exception) {
        this.thread = thread;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (exception instanceof SSLException) {
            // 证书验证出错时，直接回调失败
            if (thread.callback != null) {
                thread.callback.onFailure();
            }
        } else {
            // 其它情况弹窗提示用户
            if (!thread.activity.isFinishing()) {
                // Reached only while the activity is not finishing; otherwise no dialog appears
                // and the callback is not called.
                new AlertDialog.Builder(thread.activity).setTitle("提示").setMessage("网络异常，请检查网络是否连接！")
                        .setPositiveButton("确定", new RetryClickListener(this)).show();
            }
        }
    }
}
