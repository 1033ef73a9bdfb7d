/*
 * Stand-in for the ad SDK's entry point, which no registry reached here serves. No ad service is
 * reached: it hands out the local TTAdManager.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }
}
