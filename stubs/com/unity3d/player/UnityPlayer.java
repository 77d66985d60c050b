// Stand-in for the Unity engine's player (not served by any registry): plain replacement written from this app's callers.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
    }

    /**
     * Only logs here; Unity's own delivers the message to the named method on a scene GameObject.
     */
    public static void UnitySendMessage(String go, String method, String msg) {
        Log.i("Unity", go + "." + method + ": " + msg);
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(KeyEvent event) {
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        return true;
    }
}
