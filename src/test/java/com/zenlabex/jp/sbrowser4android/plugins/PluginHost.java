package com.zenlabex.jp.sbrowser4android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.AppHost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's side for plug-ins: the callbacks the page gets and the screens plug-ins open. */
final class PluginHost {
    private PluginHost() {
    }

    /** Waits up to 5 s for the script that calls callback, as the page would get it; null if none came. */
    static String await(WebView webView, String callback) throws InterruptedException {
        // The loop polls every 10 ms and runs the main looper each time, since answers may be
        // posted rather than run directly.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            AppHost.idle();
            // The latest matching call wins, so a reused callback name returns its most recent
            // answer.
            String found = AppHost.last(webView, callback + "(");
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The JSON arguments of the call to callback. */
    static JSONArray args(WebView webView, String callback) throws InterruptedException, JSONException {
        String script = await(webView, callback);
        // "onSign({…},{…})" loses "onSign(" and the final ")" and is wrapped in brackets to make
        // one array. When nothing came, the script is null and this throws.
        return new JSONArray("[" + script.substring(callback.length() + 1, script.length() - 1) + "]");
    }

    /** The activity last started, of the given type, created, started and resumed as the system does. */
    static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each lookup removes the intent from the queue, so calls must follow the order in which
        // activities were started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so views are laid out before tap measures them.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A finger taps the view that shows the given text. */
    static void tap(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // This throws when no view shows the text.
        View view = found.get(0);
        long now = SystemClock.uptimeMillis();
        // Down and up at the view's centre, in view coordinates, make one click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** The user presses Back. */
    static void back(Activity activity) {
        // A real key press delivers both down and up, and both are sent here.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The system ends an activity that finished. */
    static void end(ActivityController<?> controller) {
        assertTrue(controller.get().isFinishing());
        // Robolectric does not run pause, stop and destroy after finish(), and answers sent on
        // destroy need them.
        controller.pause().stop().destroy();
    }
}
