/*
 * Shows permission requests one dialog at a time, using PermissionActivity as the queue. request
 * adds permissions to activity.pending and installs a proxy listener. showNext shows a dialog for
 * the first entry, and its button's listener leads to handleConfirm. handleConfirm either asks
 * Android, whose answer comes back through PermissionActivity.onRequestPermissionsResult, or
 * reports true at once. Every answer goes to activity.toggleListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * ================================================
 * 权限检查与逐个弹窗申请
 * ================================================
 */
public class PermissionChecker {
    public static final int REQUEST_CODE = 1001;

    public static boolean hasPermission(Context context, String permission) {
        // checkSelfPermission exists on Android 6.0 (API 23) and later.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Queues one dialog per permission on the activity; only the last answer reaches the listener.
     * The first dialog shows at once when none was showing.
     */
    public static void request(PermissionActivity activity, ToggleListener listener, String... permissions) {
        // Every ToggleListener call made on the proxy is passed to this handler's invoke, with the
        // caller's listener and the activity as its state.
        QueueInvocationHandler handler = new QueueInvocationHandler();
        handler.listener = listener;
        handler.queue = activity;
        // Each request replaces the activity's toggleListener, so later answers reach only the
        // newest request's handler.
        activity.toggleListener = (ToggleListener) Proxy.newProxyInstance(ToggleListener.class.getClassLoader(),
                new Class[]{ToggleListener.class}, handler);
        // Measured before adding, so a dialog already on screen keeps its place and the new
        // permissions wait behind it.
        boolean showing = activity.pending.size() > 0;
        Collections.addAll(activity.pending, permissions);
        // An empty permissions argument shows nothing.
        if (!showing && activity.pending.size() > 0) {
            showNext(activity);
        }
    }

    /**
     * Shows the dialog of the first queued permission.
     */
    public static void showNext(PermissionActivity queue) {
        // pending must not be empty here, or get(0) throws.
        String permission = queue.pending.get(0);
        new AlertDialog.Builder(queue)
                .setTitle("权限申请")
                .setMessage("需要获取权限：" + permission)
                .setPositiveButton("确定", new ConfirmClickListener(queue, !hasPermission(queue, permission), permission))
                .show();
    }

    /**
     * keepFirst: the permission stays first in the queue while Android is asked. Otherwise it was
     * already granted and the queue gets true at once.
     */
    public static void handleConfirm(PermissionActivity queue, boolean keepFirst, String tag) {
        if (keepFirst) {
            // Android's answer comes back to onRequestPermissionsResult with this code, which
            // hands it to toggleListener.
            queue.requestPermissions(new String[]{tag}, REQUEST_CODE);
        } else {
            // toggleListener must already be set by request, or this throws.
            queue.toggleListener.onToggled(true);
        }
    }
}
