package com.zenlabex.jp.sbrowser4android.pub.control;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiCustomEditText;

/**
 * Browser main screen (launcher)
 *
 *   Builds the toolbar, the address bar and the side menu, then opens the start page
 *   of the security profile in the first widget.
 */
public class SdeCntlTopActivityPub extends SdeCntlTopActivity {
	// Tag for Logcat
	private static final String TAG = "SdeCntlTopActivityPub";
	/** Name of the first widget */
	private static final String FIRST_WIDGET_NAME = "defalt_widget";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdeCmnLogTrace.d(TAG, "onCreate#IN");
		// The start failed (configuration or security profile error): the screen is ending
		if (isFinishing() || getmSecurityProfileParser() == null) {
			SdeCmnLogTrace.d(TAG, "onCreate#OUT start failed");
			return;
		}
		// Zero allows screen capture; any other value forbids it.
		if (getmSecurityProfileParser().getScreen_capture() != 0) {
			forbidScreenCapture();
		}

		setContentView(R.layout.top_activity);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mMainToolBarLayout = (FrameLayout) findViewById(R.id.main_toolbar_layout);
		mToolBarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);
		mVariableMenuLayout = (LinearLayout) findViewById(R.id.variable_menu_layout);
		mBaseLayout = (RelativeLayout) findViewById(R.id.base_layout);
		mMenuListView = (ListView) findViewById(R.id.menu_list);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mUriText = (SdeUiCustomEditText) findViewById(R.id.uri_text);
		// There is no wrapper layout for the address bar here: the edit text itself serves as it.
		mAddressBarLayout = mUriText;
		mImageBtnBack = (ImageView) findViewById(R.id.btn_back);
		mImageBtnNext = (ImageView) findViewById(R.id.btn_next);
		mImageBtnReload = (ImageView) findViewById(R.id.btn_reload);
		mImageBtnDeleteUrl = (ImageView) findViewById(R.id.btn_delete_url);
		mImageBtnCancelLoad = (ImageView) findViewById(R.id.btn_cancel_load);
		mImageBtnMenu = (ImageView) findViewById(R.id.btn_menu);
		// All six toolbar buttons send their clicks to this activity's onClick.
		for (ImageView button : new ImageView[] {mImageBtnBack, mImageBtnNext, mImageBtnReload,
				mImageBtnDeleteUrl, mImageBtnCancelLoad, mImageBtnMenu}) {
			button.setOnClickListener(this);
		}
		createMenu();

		// The start page: the profile's init_url, or the URL this screen was opened with
		String url = getmSecurityProfileParser().getInit_url();
		Intent intent = getIntent();
		// Only a VIEW intent that carries data replaces init_url. A VIEW without data, or any
		// other action, keeps the profile's page.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			url = intent.getData().toString();
		}
		initializeWidget(FIRST_WIDGET_NAME, url, null);
		SdeCmnLogTrace.d(TAG, "onCreate#OUT url=" + url);
	}
}
