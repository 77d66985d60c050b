// Stand-in for the Douyin OpenSDK (not served by any registry): plain replacement written from this app's callers.
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class Authorization {
    public static class Request extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return DouYinOpenApi.TYPE_AUTHORIZATION;
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;

        @Override
        public int getType() {
            return DouYinOpenApi.TYPE_AUTHORIZATION;
        }
    }
}
