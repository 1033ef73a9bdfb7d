/*
 * Base screen that carries the state of the permission dialogs between PermissionChecker and
 * Android's answer. PermissionChecker.request fills pending and sets toggleListener, and the
 * checker shows dialogs from pending. Android's result comes back through
 * onRequestPermissionsResult, which passes one granted-or-not answer to toggleListener.
 */
package app.ui;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ================================================
 * 页面基类，持有权限弹窗队列
 * ================================================
 */
public class PermissionActivity extends Activity {
    /**
     * The permissions that the gallery pick asks for.
     */
    public List<String> permissions = new ArrayList<>();
    /**
     * The queued permission dialogs; index 0 is the one on screen.
     */
    public List<String> pending = new ArrayList<>();
    /**
     * 1 lets a refusal move on to the next dialog; any other value drops the rest.
     */
    public int mode;
    /**
     * The queue's proxy, made by PermissionChecker.request.
     */
    public ToggleListener toggleListener;

    /**
     * Android's answer to the checker's request goes to the queue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes, such as the one PermissionRequestListener was given, pass through
        // without touching the queue unless they equal REQUEST_CODE.
        if (requestCode == PermissionChecker.REQUEST_CODE && toggleListener != null) {
            // The checker asks for one permission at a time, so only the first result is read. An
            // empty result, from a cancelled request, counts as refused.
            toggleListener.onToggled(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
