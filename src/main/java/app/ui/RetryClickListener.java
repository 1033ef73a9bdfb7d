/*
 * Button listener for the network-error alert built by ErrorRunnable; pressing the button calls
 * onFailure on the originating RequestThread's callback, if one was set.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * ================================================
 * 网络异常提示弹窗的按钮的监听器
 * ================================================
 */
public class RetryClickListener implements DialogInterface.OnClickListener {
    public final ErrorRunnable owner;

    public RetryClickListener(ErrorRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 点击确定，回调失败
        if (owner.thread.callback != null) {
            owner.thread.callback.onFailure();
        }
    }
}
