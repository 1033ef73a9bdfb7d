/*
 * Requests one native express ad from the ad SDK during construction and serves as the load,
 * interaction and dislike listener for it. A loaded ad is rendered and its view is added to
 * container, which is made visible. When container is null, ads are placed by index into
 * pendingContainers. Load errors, empty results and render failures all end in the subclass's
 * onFailed. Choosing a dislike option removes the ad views and hides the containers.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * ================================================
 * 穿山甲广告加载器
 * ================================================
 */
public abstract class NativeAdLoader implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener, TTAdDislike.DislikeInteractionCallback {

    public LinearLayout container;
    public List<LinearLayout> pendingContainers;

    public NativeAdLoader(LinearLayout container, String codeId, Context context, int panelWidth) {
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        this.container = container;
        // The SDK takes the accepted width in dp, so the pixel width is divided by density; 1080
        // px at density 3.0 gives 360 dp. The height is passed as 0.
        float w = panelWidth / context.getResources().getDisplayMetrics().density;
        ttAdNative.loadNativeExpressAd(new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(w, 0).build(), this);
    }

    @Override
    public void onError(int code, String message) {
        onFailed(message);
    }

    /**
     * Receives the SDK's message for load errors, and null for an empty result or a render
     * failure.
     */
    public abstract void onFailed(String message);

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
        // A null or empty list is reported as a failure before either container path is used.
        if (ad == null || ad.size() == 0) {
            onFailed(null);
            return;
        }
        if (container != null) {
            TTNativeExpressAd nativeExpressAd = ad.get(0);
            nativeExpressAd.render();
            container.setVisibility(View.VISIBLE);
            container.addView(nativeExpressAd.getExpressAdView());
            nativeExpressAd.setExpressInteractionListener(this);
            // The dislike dialog needs an Activity, so the container's context is cast, and the
            // container must sit in an Activity.
            nativeExpressAd.setDislikeCallback((Activity) container.getContext(), this);
        } else {
            // pendingContainers is a public field the constructor never sets; when container is
            // null, the caller must assign it with at least as many entries as ads arrive.
            for (int i = 0; i < ad.size(); i++) {
                TTNativeExpressAd nativeExpressAd = ad.get(i);
                nativeExpressAd.render();
                pendingContainers.get(i).setVisibility(View.VISIBLE);
                pendingContainers.get(i).addView(nativeExpressAd.getExpressAdView());
                nativeExpressAd.setExpressInteractionListener(this);
                nativeExpressAd.setDislikeCallback((Activity) pendingContainers.get(i).getContext(), this);
            }
        }
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        onFailed(null);
    }

    @Override
    public void onAdShow(View view, int type) {

    }

    @Override
    public void onAdClicked(View view, int type) {

    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {

    }

    /**
     * Choosing any dislike option empties and hides every container that is set, whichever path
     * placed the ad.
     */
    @Override
    public void onSelected(int position, String value, boolean isEnforce) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        if (pendingContainers != null && pendingContainers.size() > 0) {
            for (int i = 0; i < pendingContainers.size(); i++) {
                pendingContainers.get(i).removeAllViews();
                pendingContainers.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onShow() {

    }
}
