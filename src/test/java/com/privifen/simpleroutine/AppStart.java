/*
 * Checks start-up by hand. It resolves the launcher activity from the package manager instead of
 * naming a class, builds it with its launch intent, then prints the header texts, the tab strip
 * and a text outline of the current page. print walks the view tree depth first and indents two
 * more spaces per level.
 */
package com.privifen.simpleroutine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric: launches the manifest's launcher activity and prints
 * what its screen shows. It asserts nothing and is left out of the test run (README: start).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A launch intent exists only if the manifest declares a launcher activity; without one,
        // launch is null and the test stops here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        AppDriver.idle();

        System.out.println("=== " + launcher.getSimpleName());
        ViewPager pager = activity.findViewById(R.id.vp_main);
        System.out.println("Today: " + ((TextView) activity.findViewById(R.id.tv_today)).getText());
        System.out.println("Date:  " + ((TextView) activity.findViewById(R.id.tv_date)).getText());
        StringBuilder tabs = new StringBuilder();
        // The current tab is bracketed and the others are padded with spaces, e.g. current index 1
        // of titles A, B, C prints " A [B] C ".
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(i == pager.getCurrentItem() ? "[" : " ").append(pager.getAdapter().getPageTitle(i))
                    .append(i == pager.getCurrentItem() ? "]" : " ");
        }
        System.out.println("Tabs: " + tabs);
        // The pager's child at the current index is taken to be the page on show.
        print(pager.getChildAt(pager.getCurrentItem()), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // An empty text prints nothing; a view group prints nothing itself, but its children are
        // still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // A drawable not made from a resource gives 0 or less and prints as "(image )".
            int id = shadowOf(drawable).getCreatedFromResId();
            System.out.println(indent + "(image " + (id > 0 ? view.getResources().getResourceEntryName(id) : "") + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
