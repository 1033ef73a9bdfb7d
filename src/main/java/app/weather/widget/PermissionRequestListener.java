/*
 * OK button of the gallery permission dialog. When pressed, it asks Android for every permission
 * in activity.permissions at once. The answer returns to the activity's onRequestPermissionsResult
 * with this listener's request code.
 */
package app.weather.widget;

import android.content.Context;
import android.content.DialogInterface;

import app.ui.PermissionActivity;

/**
 * ================================================
 * 相册权限弹窗的确定按钮
 * ================================================
 */
public class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;
    public final Context context;
    public final int requestCode;

    public PermissionRequestListener(PermissionActivity activity, Context context, int requestCode) {
        this.activity = activity;
        this.context = context;
        this.requestCode = requestCode;
    }

    /**
     * Asks Android for the activity's permissions with the request code.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty permissions list is sent as an empty array. The results arrive with
        // requestCode, so they reach the dialog queue only when that code equals
        // PermissionChecker.REQUEST_CODE.
        activity.requestPermissions(activity.permissions.toArray(new String[0]), requestCode);
    }
}
