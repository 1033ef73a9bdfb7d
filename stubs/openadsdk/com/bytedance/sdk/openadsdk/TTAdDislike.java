/*
 * Stand-in for the ad SDK's dislike dialog, which no registry reached here serves: only its
 * callback type, which NativeAdLoader implements.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean isEnforce);

        void onCancel();

        void onShow();
    }
}
