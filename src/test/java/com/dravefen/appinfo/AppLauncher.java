/*
 * Starts the app under Robolectric with a fixed set of installed packages, so tests and a console
 * run see the same list. install puts a package into the shadow package manager and can give it a
 * launcher activity. launch installs three example apps, builds MainActivity and drives the main
 * looper until the list has its adapter. run prints each visible row's name and package.
 */
package com.dravefen.appinfo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: does the host's part for MainActivity on Robolectric's device, which holds example
 * apps, and prints the rows the list shows. Run with mvn -q test -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** Installs a package; with launchable, it gets a MAIN/LAUNCHER activity. */
    static void install(String packageName, String label, boolean launchable) {
        // Goes to the shadow of the test application's package manager, which is the one
        // MainActivity queries, so these packages appear in its lookups.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is what the package manager returns as the app's label, so this text
        // becomes the row title.
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        if (launchable) {
            // Each launchable package gets packageName + ".HomeActivity", the component the tests
            // expect in copied and logged text.
            ComponentName component = new ComponentName(packageName, packageName + ".HomeActivity");
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /** Installs the example apps, starts MainActivity and waits until its list is set. */
    static MainActivity launch() throws Exception {
        // These three plus the app under test make the four rows the tests count on.
        install("com.example.browser", "浏览器", true);
        install("com.example.calculator", "计算器", true);
        install("com.example.notes", "Notes", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcy_list);
        // setup() may return before the adapter is set, so the loop sleeps 10 ms and runs queued
        // main-looper tasks until it appears; there is no timeout.
        while (list.getAdapter() == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Drains the remaining queued work, such as layout, so the rows exist as child views
        // before anyone reads them.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return activity;
    }

    @Test
    public void run() throws Exception {
        RecyclerView list = (RecyclerView) launch().findViewById(R.id.rcy_list);
        // Only rows currently laid out as child views are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.tv_name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.tv_package)).getText());
        }
    }
}
