// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk;

import com.openmediation.sdk.utils.error.Error;

public interface ImpressionDataListener {
    void onImpression(Error error, ImpressionData impressionData);
}
