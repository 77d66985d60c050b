// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk;

import com.openmediation.sdk.utils.error.Error;

public interface InitCallback {
    void onSuccess();

    void onError(Error error);
}
