/*
 * Mutable settings of one widget as plain public fields. WidgetUtils.saveWidgetPreview and
 * loadWidgetPreviews write and read it, and any field left unset keeps Java's default of 0, false
 * or null.
 */
package app.weather.widget.model;

/**
 * ================================================
 * 小组件设置
 * ================================================
 */
public class WidgetPreview {
    public long id;
    public int type;
    public int bgType;
    public int fontColor;
    public int layoutId;
    public String imageDefaultUrl;
    public String imageUrl;
    public String imageColor;
    public String imagePath;
    public String typefacePath;
    public long typefaceSize;
    public String cityName1;
    public String cityName2;
    public String lat;
    public String lon;
    public boolean isLocation;
    public String maleProfilePhoto;
    public String femaleProfilePhoto;
    public long countDownTime;
    public String inputText;
}
