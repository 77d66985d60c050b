// Stand-in for the Tencent QQ SDK (not served by any registry): plain replacement written from this app's callers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
