/*
 * Shows each popup over a bare Activity, taps its views with real touch events, and counts
 * listener calls in a field whose value shows which callbacks ran.
 */
package com.pelvenia.color.paint.cn.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvenia.color.paint.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two permission popups as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPopsTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity and a zero count.
     */
    final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Allow adds 1 and reject adds 10, so 11 means exactly one allow and one reject.
     */
    int calls;

    /**
     * A down and an up at the same point make a click. View posts performClick, so the main looper
     * is idled for the listener to run.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accessPopShowsPolicyLinksAllowsOnceAndRejects() {
        PermissionAccessPop pop = new PermissionAccessPop(activity);
        pop.setClickListener(new PermissionAccessPop.IPermissionAccessListener() {
            public void onClickAllow() { calls++; }
            public void onClickReject() { calls += 10; }
        });
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        TextView content = pop.getContentView().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        assertTrue(text.toString().startsWith("欢迎使用魔法手指涂色故事书！"));
        String[][] links = {{"《隐私政策》", "privacy-policy.html"}, {"《服务协议》", "service-policy.html"}};
        // The content text must hold exactly two clickable spans, privacy policy then service
        // agreement. Each span opens an http URL ending in its page's file name.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(links[i][0], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(content);
            String url = shadowOf(activity).getNextStartedActivity().getDataString();
            assertTrue(url, url.startsWith("http://") && url.endsWith(links[i][1]));
        }
        View allow = pop.getContentView().findViewById(R.id.btn_allow);
        // Tapping allow twice still counts once.
        tap(allow);
        tap(allow);
        assertEquals(1, calls);
        tap(pop.getContentView().findViewById(R.id.tv_reject));
        assertEquals(11, calls);
    }

    @Test
    public void hintPopKnowDismissesAndCallsListener() {
        PermissionHintPop pop = new PermissionHintPop(activity);
        pop.setClickListener(() -> calls++);
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        TextView know = pop.getContentView().findViewById(R.id.tv_permission_know);
        // One tap on the know button both dismisses the popup and calls the listener once.
        tap(know);
        assertFalse(pop.isShowing());
        assertEquals(1, calls);
    }
}
