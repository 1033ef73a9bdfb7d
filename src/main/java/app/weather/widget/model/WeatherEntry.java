/*
 * One weather row as WeatherFetchThread builds it from the server's answer and stores it as a JSON
 * row.
 */
package app.weather.widget.model;

/**
 * ================================================
 * 天气缓存条目
 * ================================================
 */
public class WeatherEntry {
    public String lat;
    public String lon;
    /**
     * Set by the fetch to cityName1 + cityName2; it is the key that store uses to replace rows.
     */
    public String id;
    public String condition;
    public String cityName1;
    public String cityName2;
    public String temp;
    public String tip;
    public String iconId;
    /**
     * Milliseconds since the epoch, from System.currentTimeMillis when the answer was parsed.
     */
    public long saveTime;
}
