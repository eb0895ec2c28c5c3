/*
 * Robolectric tests of tabs in the launcher activity: adding, closing, listing, selecting and
 * swiping tabs away, and how the back key moves through page history, tabs and the end prompt.
 * Each test launches through BrowserMenuTest helpers and picks menu items by string resource. It
 * then checks the widget list of mWidgetManager together with which view is current in
 * mWidgetWebView. Tab removal finishes later on the main looper, so the tests idle it for a second
 * before checking. The tab list is a separate activity started for a result, and its choice is
 * handed back to the launcher.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTabActivityPub;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;
import com.zenlabex.jp.sbrowser4android.ui.tab.NavTabScroller;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Test
    public void addTabLoadsTheTabStartPageUpToTheMaximum() throws Exception {
        // The pair lowers the profile's max_tab_num from 4 to 2, which the refused second add
        // below bears out.
        SdeCntlTopActivityPub top = BrowserMenuTest.start("<max_tab_num>4<", "<max_tab_num>2<");
        SdeUiWidgetWebView first = top.mWidgetWebView;
        BrowserMenuTest.tapMenu(top, R.string.menu_add_tab);
        assertNotSame(first, top.mWidgetWebView);
        assertEquals(2, top.mWidgetManager.getWidgetList().size());
        assertEquals("file:///android_asset/index.html", shadowOf(top.mWidgetWebView).getLastLoadedUrl());
        // The change-tab item shows the tab count in parentheses, so its title changes with each
        // add.
        assertTrue(BrowserMenuTest.menuNames(top).contains(top.getString(R.string.menu_change_tab) + "(2)"));

        // With two tabs open the add is refused: the list keeps its size and a toast says why.
        BrowserMenuTest.tapMenu(top, R.string.menu_add_tab);
        assertEquals(2, top.mWidgetManager.getWidgetList().size());
        assertEquals(top.getString(R.string.max_page_num), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addTabItemFollowsTheNewTabFlagOfTheProfile() throws Exception {
        // With dispf_new_tab_btn set to 0, the add-tab item is left out while other items such as
        // add bookmark stay.
        SdeCntlTopActivityPub top = BrowserMenuTest.start("<dispf_new_tab_btn>1<", "<dispf_new_tab_btn>0<");
        assertFalse(BrowserMenuTest.menuNames(top).contains(top.getString(R.string.menu_add_tab)));
        assertTrue(BrowserMenuTest.menuNames(top).contains(top.getString(R.string.menu_add_bookmark)));
    }

    @Test
    public void closeTabShowsThePreviousTabAndTheLastOneAsksToEnd() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        SdeUiWidgetWebView first = top.mWidgetWebView;
        BrowserMenuTest.tapMenu(top, R.string.menu_add_tab);
        BrowserMenuTest.tapMenu(top, R.string.menu_delete_tab);
        // Closing completes after a delay on the main looper; idling one second lets it run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing the newest tab brings back the earlier view object itself, not a new one.
        assertSame(first, top.mWidgetWebView);
        assertEquals(1, top.mWidgetManager.getWidgetList().size());

        // With one tab left, closing asks whether to end the app instead of removing the tab.
        BrowserMenuTest.tapMenu(top, R.string.menu_delete_tab);
        assertEquals(top.getString(R.string.webview_finish_message), BrowserMenuTest.dialogMessage());
    }

    @Test
    public void tabListSelectsATabAndSwipeRemovesOne() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        SdeUiWidgetWebView first = top.mWidgetWebView;
        BrowserMenuTest.tapMenu(top, R.string.menu_add_tab);
        BrowserMenuTest.tapMenu(top, R.string.menu_add_tab);
        SdeUiWidgetWebView third = top.mWidgetWebView;

        BrowserMenuTest.tapMenu(top, R.string.menu_change_tab);
        IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        // The list is opened for result with code 111, and SELECT_TAB_POSITION is the zero-based
        // index of the current tab, 2 for the third of three.
        assertEquals(111, request.requestCode);
        assertEquals(2, request.intent.getIntExtra("SELECT_TAB_POSITION", -1));
        SdeCntlTabActivityPub list = BrowserMenuTest.open(SdeCntlTabActivityPub.class, request.intent);
        // The cards are the children of the scroller's first child, one per tab.
        ViewGroup cards = (ViewGroup) ((NavTabScroller) list.findViewById(R.id.scroller)).getChildAt(0);
        assertEquals(3, cards.getChildCount());

        // Swipe the middle card away
        swipeUp(cards.getChildAt(1));
        // A swipe removes the tab from the launcher's widget list at once, not only on return, so
        // both counts drop to two.
        assertEquals(2, top.mWidgetManager.getWidgetList().size());
        assertEquals(2, cards.getChildCount());

        // Clicking the first card finishes the list; handBack delivers its result, and the
        // launcher then shows the first tab and hides the third.
        cards.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        BrowserMenuTest.handBack(top, request, list);
        assertSame(first, top.mWidgetWebView);
        assertTrue(first.isShown());
        assertFalse(third.isShown());
    }

    @Test
    public void backKeyGoesBackThenClosesTheTabThenAsksToEnd() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        SdeUiWidgetWebView first = top.mWidgetWebView;
        BrowserMenuTest.tapMenu(top, R.string.menu_add_tab);
        SdeUiWidgetWebView second = top.mWidgetWebView;
        // While there is history, back only goes back inside the current tab.
        shadowOf(second).setCanGoBack(true);
        pressBack(top);
        assertEquals(1, shadowOf(second).getGoBackInvocations());

        // Without history, back closes the tab; after the delayed removal the first tab is current
        // and isRemoving is false again.
        shadowOf(second).setCanGoBack(false);
        pressBack(top);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(first, top.mWidgetWebView);
        assertFalse(com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity.isRemoving);

        // Back on the last tab asks to end the app.
        pressBack(top);
        assertEquals(top.getString(R.string.webview_finish_message), BrowserMenuTest.dialogMessage());
    }

    /**
     * Sends only a key-down; AppHost.idle then runs whatever the handler posted.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
    }

    /**
     * One upward drag at x 50 from y 300 to 0 over 20 ms, sent as down, move and up, then a second
     * of main-looper idling so any delayed removal can finish.
     */
    private static void swipeUp(View card) {
        long t = 0;
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
