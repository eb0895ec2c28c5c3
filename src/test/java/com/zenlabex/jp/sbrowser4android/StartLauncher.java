/*
 * Runs as a test only to print a text view of the started top activity. It prints the app name,
 * then either a note that the activity was finishing or the last loaded page, the address bar text
 * and the side menu's item names. It asserts nothing, so it fails only if starting or reading the
 * screen throws.
 */
package com.zenlabex.jp.sbrowser4android;

import android.widget.ListAdapter;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlMenuInfo;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program in its host (Robolectric) and prints what the screen shows:
 * mvn -B test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
    @Test
    public void start() {
        SdeCntlTopActivityPub activity = AppHost.start();
        StringBuilder screen = new StringBuilder("\n=== " + activity.getString(R.string.app_name) + " ===\n");
        if (activity.isFinishing()) {
            screen.append("The start failed: the screen ended.\n");
        } else {
            // An empty prefix matches any entry, so this prints the most recently loaded one.
            screen.append("Page loaded: ").append(AppHost.last(activity.mWidgetWebView, "")).append('\n');
            screen.append("Address bar: ").append(activity.mUriText.getText()).append('\n');
            screen.append("Side menu:\n");
            ListAdapter menu = activity.mMenuListView.getAdapter();
            // A missing adapter prints an empty menu instead of throwing.
            for (int i = 0; menu != null && i < menu.getCount(); i++) {
                screen.append("  - ").append(((SdeCntlMenuInfo) menu.getItem(i)).getName()).append('\n');
            }
        }
        System.out.println(screen);
    }
}
