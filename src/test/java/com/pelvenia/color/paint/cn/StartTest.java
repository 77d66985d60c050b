/*
 * Follows a cold start: SplashActivity launches UnityPlayerActivity and finishes itself. The
 * launched activity's unity_root holds the UnityPlayer view as its first child and its purchase
 * spinner starts hidden. Unloading the player then moves the task to the back.
 */
package com.pelvenia.color.paint.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashStartsUnityPlayerActivityHoldingThePlayer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash's own started intent is reused, so the main activity starts the way the
        // splash launched it.
        UnityPlayerActivity main = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        ViewGroup root = main.findViewById(R.id.unity_root);
        assertTrue(root.getChildAt(0) instanceof UnityPlayer);
        assertEquals(View.GONE, main.findViewById(R.id.purchase_pb).getVisibility());

        main.onUnityPlayerUnloaded();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
