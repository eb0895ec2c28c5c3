package com.zenlabex.jp.sbrowser4android.pub.ui;

import android.content.Context;

import com.zenlabex.jp.sbrowser4android.ui.SdeUiNowLoading;

/**
 * SdeUiNowLoadingPub
 *
 *   The loading dialog of ui.screen/showpageloading (created by name in
 *   SdeCntlActivity.createProgressDialog): shows the message the page gave.
 */
public class SdeUiNowLoadingPub extends SdeUiNowLoading {

	public SdeUiNowLoadingPub(Context context) {
		super(context);
	}

	/**
	 * loadingMessage is reapplied on every show, so a message changed after creation or between
	 * shows appears.
	 */
	@Override
	public void show() {
		// The message is set by the caller after this dialog is created
		setMessage(loadingMessage);
		super.show();
	}
}
