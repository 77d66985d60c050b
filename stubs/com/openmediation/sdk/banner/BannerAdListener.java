// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.banner;

import android.view.View;

public interface BannerAdListener {
    void onAdReady(View view);

    void onAdFailed(String error);

    void onAdClicked();
}
