/*
 * Pins the sizes and pixel results of the WidgetUtils picture helpers on a 360dp xxhdpi screen,
 * which is 1080 pixels wide. Every input is a solid colour, so the expected colour at a point
 * follows only from where a helper places each picture, and transparent corners reveal circle and
 * rounded masks. Most sizes asserted are the screen width or a fraction of it, and the text test
 * compares bitmaps pixel for pixel against ones rendered with a known paint.
 */
package app.weather.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.ui.DisplayUtils;
import app.weather.widget.model.WidgetPreview;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Picture shaping, couple avatars, backgrounds and texts on a 1080 pixel wide screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WidgetPicturesTest {
    /**
     * Expected at each heart position in the couple layouts.
     */
    static final int HEART = Color.rgb(229, 57, 53);
    final Context context = RuntimeEnvironment.getApplication();

    static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void shapes() {
        // Point (2, 2) lies outside the circle inscribed in 100 by 100, so it turns transparent
        // while the centre keeps its colour.
        Bitmap round = WidgetUtils.circleCrop(filled(100, 100, Color.BLUE));
        assertEquals(0, Color.alpha(round.getPixel(2, 2)));
        assertEquals(Color.BLUE, round.getPixel(50, 50));

        // Green fills only the opaque circle; the corner stays transparent.
        Bitmap tinted = WidgetUtils.withColorBackground(round, Color.GREEN);
        assertEquals(0, Color.alpha(tinted.getPixel(2, 2)));
        assertEquals(Color.GREEN, tinted.getPixel(50, 50));

        // The ratio is width over height: 1 on 1000 by 500 keeps the height and crops the width to
        // 500, while 2 on 100 by 100 keeps the width and crops the height to 50.
        Bitmap wide = WidgetUtils.cropToRatio(1f, filled(1000, 500, Color.RED));
        assertEquals(500, wide.getWidth());
        assertEquals(500, wide.getHeight());
        assertEquals(50, WidgetUtils.cropToRatio(2f, filled(100, 100, Color.RED)).getHeight());

        // The 10 by 10 red picture is stretched into the 50 by 50 rect over the top left, covering
        // (2, 2); (50, 50) lies outside it and stays blue.
        Bitmap overlaid = WidgetUtils.overlayInRect(round, filled(10, 10, Color.RED), new RectF(0, 0, 50, 50));
        assertEquals(Color.RED, overlaid.getPixel(2, 2));
        assertEquals(Color.BLUE, overlaid.getPixel(50, 50));

        Bitmap source = filled(800, 600, Color.RED);
        // 800 by 600 scaled to width 400 gives height 300, and the source is recycled, so callers
        // must not use it again.
        Bitmap scaled = WidgetUtils.scaleToWidth(source, 400);
        assertEquals(300, scaled.getHeight());
        assertTrue(source.isRecycled());

        // A landscape 1600 by 1200 comes out at the full 1080 width, 810 high, with a transparent
        // corner; a portrait 600 by 1000 comes out 540 wide, half the screen.
        Bitmap rounded = WidgetUtils.roundedScaledBitmap(filled(1600, 1200, Color.RED), 40);
        assertEquals(1080, rounded.getWidth());
        assertEquals(810, rounded.getHeight());
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.RED, rounded.getPixel(540, 405));
        assertEquals(540, WidgetUtils.roundedScaledBitmap(filled(600, 1000, Color.RED), 40).getWidth());
    }

    @Test
    public void coupleAvatarsLayOutBothPicturesAndTheHeart() {
        // Wide layout: 1080 by 540, first picture centred in the left half at x 270, second in the
        // right half at x 810, heart at (540, 108), bottom centre left transparent.
        Bitmap wide = WidgetUtils.composeWideCoupleAvatar(context, filled(300, 200, Color.BLUE), filled(200, 300, Color.GREEN));
        assertEquals(1080, wide.getWidth());
        assertEquals(540, wide.getHeight());
        assertEquals(Color.BLUE, wide.getPixel(270, 400));
        assertEquals(Color.GREEN, wide.getPixel(810, 400));
        assertEquals(HEART, wide.getPixel(540, 108));
        assertEquals(0, Color.alpha(wide.getPixel(540, 500)));

        // Tall layout: 1080 by 972, first picture at upper left, second at lower middle, heart at
        // upper right (810, 270).
        Bitmap tall = WidgetUtils.composeTallCoupleAvatar(context, filled(300, 200, Color.BLUE), filled(200, 300, Color.GREEN));
        assertEquals(1080, tall.getWidth());
        assertEquals(972, tall.getHeight());
        assertEquals(Color.BLUE, tall.getPixel(270, 150));
        assertEquals(Color.GREEN, tall.getPixel(540, 700));
        assertEquals(HEART, tall.getPixel(810, 270));

        // Square layout: 1080 high, first picture top left, second bottom right, heart in the
        // centre.
        Bitmap square = WidgetUtils.composeSquareCoupleAvatar(context, filled(300, 200, Color.BLUE), filled(200, 300, Color.GREEN));
        assertEquals(1080, square.getHeight());
        assertEquals(Color.BLUE, square.getPixel(200, 200));
        assertEquals(Color.GREEN, square.getPixel(880, 880));
        assertEquals(HEART, square.getPixel(540, 540));
    }

    @Test
    public void backgroundFillsOrGradesTheScreenWideSquare() {
        // Each '#' starts a new six-digit colour.
        assertArrayEquals(new int[]{Color.RED, Color.GREEN}, WidgetUtils.parseColors("#FF0000#00FF00"));
        // One colour fills a 1080 pixel square.
        Bitmap solid = WidgetUtils.createBackground(context, "#336699");
        assertEquals(1080, solid.getHeight());
        assertEquals(Color.rgb(0x33, 0x66, 0x99), solid.getPixel(540, 1000));
        // Two colours make a top to bottom gradient: row 0 is almost pure red and row 1079 almost
        // pure blue.
        Bitmap gradient = WidgetUtils.createBackground(context, "#FF0000#0000FF");
        assertEquals(1080, gradient.getWidth());
        assertTrue(Color.red(gradient.getPixel(540, 0)) > 250 && Color.blue(gradient.getPixel(540, 0)) < 5);
        assertTrue(Color.blue(gradient.getPixel(540, 1079)) > 250 && Color.red(gradient.getPixel(540, 1079)) < 5);
    }

    @Test
    public void previewTextsDrawTheTextAndTheDayCount() {
        WidgetPreview preview = new WidgetPreview();
        preview.fontColor = Color.BLACK;
        preview.inputText = "纪念日";
        // A count-down time of now makes the second bitmap the "今天" label.
        preview.countDownTime = System.currentTimeMillis();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
        // 40dp is 120 pixels at xxhdpi; the first bitmap is the input text in bold black at 40dp,
        // the second the day label at 20dp.
        paint.setTextSize(DisplayUtils.dp2px(context, 40));
        Bitmap[] today = WidgetUtils.renderPreviewTexts(preview, context);
        assertTrue(today[0].sameAs(WidgetUtils.renderTextBitmap(paint, "纪念日")));
        paint.setTextSize(DisplayUtils.dp2px(context, 20));
        assertTrue(today[1].sameAs(WidgetUtils.renderTextBitmap(paint, "今天")));

        Calendar later = Calendar.getInstance();
        // Three days ahead turns the label into "3天", which must differ from the one for today.
        later.add(Calendar.DAY_OF_MONTH, 3);
        preview.countDownTime = later.getTimeInMillis();
        Bitmap threeDays = WidgetUtils.renderPreviewTexts(preview, context)[1];
        assertTrue(threeDays.sameAs(WidgetUtils.renderTextBitmap(paint, "3天")));
        assertFalse(threeDays.sameAs(today[1]));
    }
}
