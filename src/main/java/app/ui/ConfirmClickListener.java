/*
 * Dialog button listener that forwards the click to PermissionChecker.handleConfirm with the
 * queue, keepFirst flag and tag given at construction; the dialog and button index are ignored.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * ================================================
 * 确认按钮监听
 * ================================================
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity queue;
    public final boolean keepFirst;
    public final String tag;

    public ConfirmClickListener(PermissionActivity queue, boolean keepFirst, String tag) {
        this.queue = queue;
        this.keepFirst = keepFirst;
        this.tag = tag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 点击确认
        PermissionChecker.handleConfirm(queue, keepFirst, tag);
    }
}
