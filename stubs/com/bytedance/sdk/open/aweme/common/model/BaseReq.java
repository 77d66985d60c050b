// Stand-in for the Douyin OpenSDK (not served by any registry): plain replacement written from this app's callers.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
