/*
 * Stand-in for the ad SDK's express ad, which no registry reached here serves: its view is a
 * plain text label that marks the ad's place.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final TextView view;
    private final AdSlot slot;
    private ExpressAdInteractionListener interactionListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    public TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public View getExpressAdView() {
        return view;
    }

    /**
     * Rendering finishes on the main thread, where onRenderSuccess reaches the interaction
     * listener set by then.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only render success is reported, to a listener set before this runs; the SDK
                // also reports shows, clicks and failures.
                if (interactionListener != null) {
                    interactionListener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
                }
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        // Never invoked here, unlike the SDK's dislike dialog.
        dislikeCallback = callback;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
