// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.core.imp.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.splash.SplashAdListener;
import com.openmediation.sdk.utils.error.Error;

import java.util.HashMap;
import java.util.Map;

public class SplashAdManager {
    private static final String AD_TYPE = "Splash";
    private static SplashAdManager sInstance;

    private final Map<String, SplashAdListener> listeners = new HashMap<>();
    private final Map<String, OmManager.Fill> loaded = new HashMap<>();
    private String shownId;
    private View shownView;

    public static synchronized SplashAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new SplashAdManager();
        }
        return sInstance;
    }

    public void initSplashAd(String placementId) {
        loaded.remove(placementId);
    }

    public void setSplashAdListener(String placementId, SplashAdListener listener) {
        listeners.put(placementId, listener);
    }

    /**
     * The timeout is ignored in this stub, so a splash load here never times out, whereas the SDK
     * fails a load that runs past the timeout set for it.
     */
    public void setLoadTimeout(String placementId, long timeout) {
    }

    public void loadAd(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SplashAdListener listener = listeners.get(placementId);
            Error error = null;
            OmManager.Fill fill = OmManager.getInstance().getNetworkFill();
            if (TextUtils.isEmpty(placementId)) {
                error = new Error(202, "Splash placement id is empty");
            } else if (!OmManager.getInstance().isInit()) {
                error = new Error(201, "SDK not initialized");
            } else if (fill == null) {
                error = new Error(204, "No fill");
            }
            if (error != null) {
                if (listener != null) {
                    listener.onSplashAdFailed(placementId, error.toString());
                }
                return;
            }
            loaded.put(placementId, fill);
            if (listener != null) {
                listener.onSplashAdLoad(placementId);
            }
        });
    }

    public boolean isReady(String placementId) {
        return loaded.containsKey(placementId);
    }

    public void showAd(Activity activity, String placementId, ViewGroup container) {
        SplashAdListener listener = listeners.get(placementId);
        OmManager.Fill fill = loaded.remove(placementId);
        if (fill == null) {
            if (listener != null) {
                listener.onSplashAdShowFailed(placementId, new Error(301, "Splash ad not ready").toString());
            }
            return;
        }
        // This stub shows a plain coloured view, never calls onSplashAdTick and never closes the
        // splash by itself; it stays until dismissShown is called, whereas the SDK counts down and
        // dismisses the splash on its own.
        View view = new View(activity);
        view.setBackgroundColor(Color.rgb(0xFF, 0xB7, 0x4D));
        view.setOnClickListener(v -> {
            SplashAdListener current = listeners.get(placementId);
            if (current != null && shownView == v) {
                current.onSplashAdClicked(placementId);
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shownId = placementId;
        shownView = view;
        OmManager.getInstance().impression(AD_TYPE, placementId, fill);
        if (listener != null) {
            listener.onSplashAdShowed(placementId);
        }
    }

    public void dismissShown() {
        if (shownId == null) {
            return;
        }
        String placementId = shownId;
        shownId = null;
        shownView = null;
        SplashAdListener listener = listeners.get(placementId);
        if (listener != null) {
            listener.onSplashAdDismissed(placementId);
        }
    }
}
