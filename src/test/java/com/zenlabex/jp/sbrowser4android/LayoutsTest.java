/*
 * Inflates layouts the app uses into a plain Robolectric activity and checks that each root and
 * each looked-up view has the class the app expects. The check helper takes a layout, the required
 * root class and a flat list of alternating id and class arguments. everyLayoutHasItsViews calls
 * check once per layout. Failures are reported by resource entry name, so the message names the
 * layout or id that is missing or of the wrong type.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiCustomEditText;
import com.zenlabex.jp.sbrowser4android.ui.tab.NavTabScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each layout the code inflates has each id the code looks up, as the type the code casts it to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * A default activity set up by Robolectric supplies the context, resources and theme that
     * inflation needs; it is created once per test instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * idsAndTypes must hold pairs: each even index is an R.id value and the next is the class that
     * view must be, so an odd-length array would fail with an index error on its last id.
     */
    private void check(int layout, Class<?> root, Object... idsAndTypes) {
        // Inflating with no parent returns the layout's own root rather than attaching it to a
        // parent, so root.isInstance checks the top element of the file.
        View view = LayoutInflater.from(activity).inflate(layout, null);
        // The assertion message is the layout's entry name, for example widget for
        // R.layout.widget.
        assertTrue(activity.getResources().getResourceEntryName(layout), root.isInstance(view));
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            // findViewById searches the whole inflated tree, including the root; an absent id
            // gives null and isInstance(null) is false, so a missing view fails the same way as a
            // wrong type.
            View found = view.findViewById((Integer) idsAndTypes[i]);
            assertTrue(activity.getResources().getResourceEntryName((Integer) idsAndTypes[i]),
                    ((Class<?>) idsAndTypes[i + 1]).isInstance(found));
        }
    }

    @Test
    public void everyLayoutHasItsViews() {
        // The widget layout must hold the app's own WebView subclass, not a plain WebView.
        check(R.layout.widget, RelativeLayout.class, R.id.webview_widget, SdeUiWidgetWebView.class);
        check(R.layout.menu_list_inner, View.class, R.id.menu_icon, ImageView.class, R.id.menu_name, TextView.class);
        // Layouts inflated as a single view are checked by their root type only.
        check(R.layout.toolbar_item, ImageView.class);
        check(R.layout.toolbar_item_tab_wrapper_layout, RelativeLayout.class);
        check(R.layout.toolbar_item_tab_text, TextView.class);
        check(R.layout.app_info_dialog, View.class, R.id.spVerText, TextView.class, R.id.appVerText, TextView.class,
                R.id.ossCredits, Button.class);
        check(R.layout.app_info_custom_title, ViewGroup.class, R.id.root, ViewGroup.class, R.id.logUpload, Button.class);
        check(R.layout.bookmarklayout, View.class, R.id.bookmark_title, EditText.class, R.id.bookmark_url, EditText.class,
                R.id.msg, TextView.class);
        // Passing View.class checks only that the empty-list views exist, whatever their type.
        check(R.layout.bookmarks_list_activity, View.class, R.id.BookmarksListActivity_EmptyTextView, View.class,
                R.id.BookmarksListActivity_List, ListView.class, R.id.expandableListView1, ExpandableListView.class);
        check(R.layout.contentslist_activity, View.class, R.id.contentsListActivity_EmptyTextView, View.class,
                R.id.contentsListActivity_List, ListView.class);
        check(R.layout.filelist, View.class, R.id.filelist_empty, TextView.class, R.id.filelist, ListView.class);
        check(R.layout.filelist_inner, View.class, R.id.file_name, TextView.class, R.id.file_date, TextView.class,
                R.id.file_size, TextView.class, R.id.file_path, TextView.class);
        // Custom classes such as NavTabScroller and SdeUiCustomEditText must be inflatable from
        // XML for these checks to pass.
        check(R.layout.nav_screen, View.class, R.id.scroller, NavTabScroller.class);
        check(R.layout.remote_auth_dialog, View.class, R.id.remoteAuthDialogUserId, EditText.class,
                R.id.remoteAuthDialogPassword, EditText.class);
        check(R.layout.activity_oss_credits, View.class, R.id.webView, WebView.class);
        check(R.layout.activity_securesketch, View.class, R.id.securesketch_numberPicker, NumberPicker.class,
                R.id.clear, TextView.class, R.id.end, TextView.class, R.id.securesketch_color_title, TextView.class,
                R.id.securesketch_selected_imageview, ImageView.class, R.id.securesketch_surface_layout, FrameLayout.class);
        check(R.layout.securesketch_select, View.class, R.id.color_palette_layout, RelativeLayout.class,
                R.id.selectedimage, ImageView.class);
        check(R.layout.activity_sdecamera, View.class, R.id.cameraPreview, FrameLayout.class, R.id.capture, ImageButton.class,
                R.id.reCapture, TextView.class, R.id.finish, TextView.class, R.id.cancel, TextView.class,
                R.id.captureImage, ImageView.class, R.id.viewFinderImage, ImageView.class);
        // The top activity layout is the largest: a DrawerLayout root holding the toolbar buttons,
        // the address field, the progress bar and the menu list.
        check(R.layout.top_activity, DrawerLayout.class, R.id.main_layout, LinearLayout.class,
                R.id.main_toolbar_layout, FrameLayout.class, R.id.toolbar_layout, LinearLayout.class,
                R.id.variable_menu_layout, LinearLayout.class, R.id.base_layout, RelativeLayout.class,
                R.id.menu_list, ListView.class, R.id.progress_bar, ProgressBar.class, R.id.uri_text, SdeUiCustomEditText.class,
                R.id.btn_back, ImageView.class, R.id.btn_next, ImageView.class, R.id.btn_reload, ImageView.class,
                R.id.btn_delete_url, ImageView.class, R.id.btn_cancel_load, ImageView.class, R.id.btn_menu, ImageView.class);
    }
}
