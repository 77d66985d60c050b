/*
 * Resolves the app's launcher activity and builds it with the launcher intent. It then builds the
 * one activity the launcher starts and prints that activity's content view tree, one view per line
 * with its class, resource id name and visibility.
 */
package com.pelvenia.color.paint.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): plays the phone's launcher and prints what is on screen. */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is used; with no launcher activity, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        System.out.println("launcher: " + info.activityInfo.name);
        launcher.setClassName(app, info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // If the splash starts nothing during setup, next is null and the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println(info.activityInfo.name + " finished=" + splash.isFinishing() + ", started " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("on screen: " + main.getClass().getName());
        print(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Views without an id print no id part, and ids are shown by their resource entry name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // Anything that is neither VISIBLE nor GONE is printed as invisible.
        String shown = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
        System.out.println(indent + view.getClass().getName() + id + " (" + shown + ")");
        // Children are printed depth first, with each level indented two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
