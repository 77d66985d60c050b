// Stand-in for the Unity engine's player (not served by any registry): plain replacement written from this app's callers.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
