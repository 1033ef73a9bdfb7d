/*
 * Every call below takes the built activity as its Context, so it must be built first. The preview
 * is saved before it is loaded back, so the load has at least the one row just written. The
 * bitmaps are made in memory, which needs no files or network.
 */
package app.example;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import app.ui.PermissionActivity;
import app.weather.widget.WidgetUtils;
import app.weather.widget.model.WidgetPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric starts the app from its manifest (MyLocalApp), builds a
 * PermissionActivity, and a few utilities are called from it as an app would. It prints what each gave
 * and asserts nothing; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume. After that it can show
        // views and be used as a Context like a running screen.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        System.out.println("application: " + activity.getApplication().getClass().getName());

        // Four bare views for showLunarDate to fill. The test expects the fourth to hold a line
        // break, so the print replaces '\n' with a space to keep one console line.
        TextView ym = new TextView(activity), d = new TextView(activity), l = new TextView(activity), hour = new TextView(activity);
        WidgetUtils.showLunarDate(activity, ym, d, l, hour);
        System.out.println("showLunarDate: " + ym.getText() + " | " + d.getText() + " | " + l.getText() + " | "
                + hour.getText().toString().replace('\n', ' '));

        WidgetPreview preview = new WidgetPreview();
        preview.id = 1;
        preview.imageDefaultUrl = "bg/1.png";
        preview.inputText = "在一起";
        preview.cityName2 = "杭州";
        WidgetUtils.saveWidgetPreview(activity, preview);
        // get(0) reads the first preview that comes back and throws if the list is empty. imageUrl
        // is printed even though only imageDefaultUrl was set, to show what the load yields for
        // it.
        WidgetPreview back = WidgetUtils.loadWidgetPreviews(activity).get(0);
        System.out.println("loadWidgetPreviews: id " + back.id + ", text " + back.inputText + ", city " + back.cityName2
                + ", image " + back.imageUrl);

        // A 300x200 blue landscape bitmap and a 200x300 green portrait one. The output size shows
        // how two inputs of different shape are combined. ARGB_8888 uses four bytes per pixel.
        Bitmap a = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        a.eraseColor(Color.BLUE);
        Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        Bitmap couple = WidgetUtils.composeWideCoupleAvatar(activity, a, b);
        // The sample point is centred across and one fifth down; a 400x200 result would be read at
        // (200, 40). toHexString prints the ARGB int without leading zeros, so opaque blue shows
        // as ff0000ff.
        System.out.println("composeWideCoupleAvatar: " + couple.getWidth() + "x" + couple.getHeight()
                + ", heart pixel #" + Integer.toHexString(couple.getPixel(couple.getWidth() / 2, couple.getHeight() / 5)));

        // The spec string holds two colours. The top-left and bottom-left pixels are printed so
        // each can be compared with one of them.
        Bitmap background = WidgetUtils.createBackground(activity, "#FF0000#0000FF");
        System.out.println("createBackground: " + background.getWidth() + "x" + background.getHeight() + ", top #"
                + Integer.toHexString(background.getPixel(0, 0)) + ", bottom #"
                + Integer.toHexString(background.getPixel(0, background.getHeight() - 1)));
    }
}
