// Stand-in for the Tencent QQ SDK (not served by any registry): plain replacement written from this app's callers.
package com.tencent.tauth;

/**
 * This stub keeps only errorMessage; the QQ SDK's UiError also has errorCode and errorDetail.
 */
public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
