/*
 * Walks the app's screens, starting from the launcher activity, and prints what each one shows.
 * start() builds each activity from the intent the previous one started. It runs the main looper
 * for that activity, prints its view tree through print(), then takes the next intent the activity
 * started. The walk ends after five screens or when an activity starts nothing.
 */
package com.dalravik.video.cut.sucess.light;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.video.cut.sucess.light.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric: the manifest's launcher activity, then each activity
 * it opens, printed with the texts its screen shows. Not part of the tests; the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The host's start runs on this Application before any activity is built.
        Host.start(application);
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The cap of five screens also bounds a chain of activities that keep starting one
        // another.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
            intent = null;
            // Waits up to 500 rounds of about 10 ms, idling the main looper each time, and stops
            // early once the activity is finishing.
            for (int i = 0; i < 500 && intent == null && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // One more idle lets work posted in the last round run before the tree is read.
            ShadowLooper.idleMainLooper();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // This is null when nothing was started, which ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Depth first, a hidden view skips its whole subtree; a TextView's text wins over a content
     * description, and a ViewPager also lists its adapter's page titles.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                System.out.println("  page: " + pager.getAdapter().getPageTitle(page));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
