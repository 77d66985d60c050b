// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.utils.error.Error;

public class BannerAd {
    private static final String AD_TYPE = "Banner";
    private final Activity activity;
    private final String placementId;
    private BannerAdListener listener;
    private View adView;

    public BannerAd(Activity activity, String placementId, BannerAdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                listener.onAdFailed(new Error(202, "Banner placement id is empty").toString());
                return;
            }
            if (!OmManager.getInstance().isInit()) {
                listener.onAdFailed(new Error(201, "SDK not initialized").toString());
                return;
            }
            OmManager.Fill fill = OmManager.getInstance().getNetworkFill();
            if (fill == null) {
                listener.onAdFailed(new Error(204, "No fill").toString());
                return;
            }
            // This stub shows a plain coloured view, while the OpenMediation SDK loads a banner
            // from its mediated ad networks.
            View view = new FrameLayout(activity);
            float density = activity.getResources().getDisplayMetrics().density;
            view.setMinimumWidth((int) (320 * density));
            view.setMinimumHeight((int) (50 * density));
            view.setBackgroundColor(Color.rgb(0x81, 0xC7, 0x84));
            view.setOnClickListener(v -> {
                if (listener != null && adView == v) {
                    listener.onAdClicked();
                }
            });
            adView = view;
            OmManager.getInstance().impression(AD_TYPE, placementId, fill);
            listener.onAdReady(view);
        });
    }

    public void destroy() {
        listener = null;
        adView = null;
    }
}
