package app.weather.widget;

import app.weather.widget.model.WeatherEntry;

/**
 * ================================================
 * 天气回调
 * ================================================
 */
public interface WeatherCallback {
    /**
     * The weather, or null when the request failed.
     */
    void onResult(WeatherEntry entry);
}
