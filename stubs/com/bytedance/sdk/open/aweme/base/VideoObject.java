// Stand-in for the Douyin OpenSDK (not served by any registry): plain replacement written from this app's callers.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
