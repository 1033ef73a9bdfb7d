/*
 * Stand-in for the location SDK's option class, which no registry reached here serves. It holds
 * only the members that WidgetUtils.startLocation sets; LocationClient reads the mode.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public AMapLocationMode locationMode;
    public boolean q;

    public enum AMapLocationMode {
        /**
         * SDK enum also has Battery_Saving, Device_Sensors.
         */
        Hight_Accuracy
    }
}
