/*
 * Checks listing, toggling, select-all, copying and icon saving through the real MainActivity,
 * each test starting it fresh through AppLauncher.launch. Rows are read as RecyclerView children
 * after the main looper is drained, so child index is taken as list position. Expected component
 * text is built by item, matching what the activity logs and copies. The static log switch is
 * reset after every test so one test's logging cannot leak into the next.
 */
package com.dravefen.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** What a user does, each through MainActivity started as AppLauncher starts it; its rows: AppInfo, Notes, 计算器, 浏览器. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void logOff() {
        // isEnableLog is static and one test turns it on, so it is cleared after each test or
        // later tests would log.
        MLog.isEnableLog = false;
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rcy_list);
    }

    private static View row(MainActivity activity, int position) {
        // Runs pending main-looper tasks first, so a rebind queued by a click has finished before
        // the row is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return list(activity).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<Boolean> checked(MainActivity activity) {
        List<Boolean> checked = new ArrayList<>();
        // Uses getChildAt(i) as position i, which holds only while all rows are laid out from the
        // top.
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            checked.add(((CheckBox) row(activity, i).findViewById(R.id.cb_select)).isChecked());
        }
        return checked;
    }

    private static String item(String packageName) {
        // Gives the expected entry for a package's HomeActivity; item("com.example.notes") starts
        // with <item component="ComponentInfo{com.example.notes/com.example.notes.HomeActivity}".
        return "<item component=\"ComponentInfo{" + packageName + "/" + packageName
                + ".HomeActivity}\" drawable=\"\" />";
    }

    @Test
    public void listsLaunchableAppsSortedByName() throws Exception {
        // A package with no launcher activity must not be listed; the expected names below leave
        // it out.
        AppLauncher.install("com.example.service", "后台服务", false);
        MainActivity activity = AppLauncher.launch();

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            names.add(text(row(activity, i), R.id.tv_name));
        }
        List<String> expected = new ArrayList<>(Arrays.asList("Notes", "计算器", "浏览器", "AppInfo"));
        // Sorting with the Chinese-locale collator makes the expected order the same as the
        // activity's, not a hand-written one.
        Collections.sort(expected, Collator.getInstance(Locale.CHINA));
        assertEquals(expected, names);
        assertEquals("com.example.notes", text(row(activity, names.indexOf("Notes")), R.id.tv_package));
        // getLatestDialog is not null here, so a dialog was shown while loading, and it must be
        // closed once the list is set.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.faButton).getVisibility());
    }

    @Test
    public void tapTogglesRowAndLogsOnlyWhenEnabled() throws Exception {
        MainActivity activity = AppLauncher.launch();
        // Position 1 is Notes in the sorted order, as the next line checks.
        int notes = 1;
        assertEquals("Notes", text(row(activity, notes), R.id.tv_name));

        row(activity, notes).performClick();
        assertEquals(Arrays.asList(false, true, false, false), checked(activity));
        // Logging is off by default, so the first tap checks the row but writes nothing under the
        // tag.
        assertTrue(ShadowLog.getLogsForTag("appinfo").isEmpty());

        MLog.isEnableLog = true;
        // The second tap unchecks Notes; with logging on it writes exactly one entry with name,
        // package and component.
        row(activity, notes).performClick();
        assertEquals(Arrays.asList(false, false, false, false), checked(activity));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("appinfo");
        assertEquals(1, logs.size());
        assertEquals("应用名：Notes\n应用包名：com.example.notes\nActivity:" + item("com.example.notes"),
                logs.get(0).msg);
    }

    @Test
    public void menuSelectsAllThenClears() throws Exception {
        MainActivity activity = AppLauncher.launch();
        TextView select = (TextView) activity.findViewById(R.id.select);
        assertEquals("全选", select.getText().toString());

        // The label switches with each press, so the same view selects all and then clears all.
        select.performClick();
        assertEquals(Arrays.asList(true, true, true, true), checked(activity));
        assertEquals("取消全选", select.getText().toString());

        select.performClick();
        assertEquals(Arrays.asList(false, false, false, false), checked(activity));
        assertEquals("全选", select.getText().toString());
    }

    @Test
    public void floatingButtonCopiesSelectedComponentsInListOrder() throws Exception {
        MainActivity activity = AppLauncher.launch();
        View faButton = activity.findViewById(R.id.faButton);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        faButton.performClick();
        // With no row checked the clipboard gets empty text.
        assertEquals("", clipboard.getText().toString());

        // Rows are tapped 3 (浏览器) then 1 (Notes), yet Notes comes first: copied entries follow
        // list position, not tap order, each after a newline.
        row(activity, 3).performClick();
        row(activity, 1).performClick();
        faButton.performClick();
        assertEquals("\n" + item("com.example.notes") + "\n" + item("com.example.browser"),
                clipboard.getText().toString());
    }

    @Test
    public void longPressSavesIconOnlyWithPermission() throws Exception {
        MainActivity activity = AppLauncher.launch();
        File icon = new File(Environment.getExternalStorageDirectory(), "appinfo/Notes.png");

        // Without the permission a long press only requests WRITE_EXTERNAL_STORAGE and writes no
        // file.
        row(activity, 1).performLongClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(icon.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the same long press saves the icon as appinfo/<name>.png under external
        // storage and shows the success toast.
        row(activity, 1).performLongClick();
        assertTrue(icon.length() > 0);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
