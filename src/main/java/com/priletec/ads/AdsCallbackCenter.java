/*
 * Forwards ad events, a Google ID and impression JSON to the Unity game object "AdsManager". Each
 * kind goes as a string to its own handler method.
 */
package com.priletec.ads;

import com.unity3d.player.UnityPlayer;

public class AdsCallbackCenter {
    private static final String GAME_OBJECT = "AdsManager";

    public static void sendMessageToEngine(String event) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnAdsEvent", event);
    }

    public static void sendGoogleId(String id) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnGoogleId", id);
    }

    public static void sendAdImpressionData(String json) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnAdImpressionData", json);
    }
}
