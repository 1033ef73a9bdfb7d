/*
 * Static helpers that read the given Context's resources for display metrics and bitmap decoding;
 * they hold no state.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * ================================================
 * 屏幕与资源工具
 * ================================================
 */
public class DisplayUtils {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        // This is the width for the current configuration, so it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Bitmap decodeResource(Context context, int resId) {
        // BitmapFactory returns null when the resource cannot be decoded as an image.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up. For example, 10 dp at density 2.75 is 27.5 +
        // 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
