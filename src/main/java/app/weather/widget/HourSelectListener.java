/*
 * Receives the hour panel's finished text from HourPanelRenderer.show and places it in the view.
 */
package app.weather.widget;

import android.widget.TextView;

/**
 * ================================================
 * 时辰面板的文字回调
 * ================================================
 */
public class HourSelectListener {

    /**
     * Puts the panel's text into the view.
     */
    public void onRendered(TextView view, String text) {
        // Replaces any earlier text in the view with the panel text.
        view.setText(text);
    }
}
