package com.zenlabex.jp.sbrowser4android.ui.screen;

import java.util.HashMap;

import android.content.Intent;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

/**
 * SdeUiScreenController
 *
 *   Controls the screens (ui.screen messages other than the dialog and the loading page)
 *   and keeps the state shared by the screens.
 */
public class SdeUiScreenController {
	// Tag for Logcat
	private static final String TAG = "SdeUiScreenController";

	/** ui.screen path: fixes the orientation (key "side": both / landscape / portrait) */
	private static final String PATH_SET_ORIENTATION = "setorientation";
	/** ui.screen path: publishes a popup screen (key "name": screen name) */
	private static final String PATH_PUBLISH_SCREEN = "publishscreen";
	/** ui.screen path: closes a popup screen (key "name": screen name) */
	private static final String PATH_CLOSE_SCREEN = "closescreen";
	/** Parameter key of the screen name */
	private static final String KEY_NAME = "name";

	/**
	 * Created eagerly; the state fields are shared by every screen.
	 */
	private static SdeUiScreenController sInstance = new SdeUiScreenController();

	/** Screen that called the controller last */
	public SdeCntlActivity mSdeCntlActivity = null;

	/** True until the SDK configuration file has been parsed once */
	public boolean mbReadyParseConfigFile = true;

	private SdeUiScreenController() {
	}

	public static SdeUiScreenController getInstance() {
		return sInstance;
	}

	/**
	 * Runs a ui.screen function.
	 *
	 * @param widget widget that sent the message
	 * @param path function name
	 * @param params message parameters
	 * @return true when the function ran
	 */
	public boolean callFunction(SdeUiWidgetWebView widget, String path, HashMap<String, String> params) {
		SdeCmnLogTrace.d(TAG, "callFunction#IN path=" + path);
		// Overwritten on every call, so this field holds the most recent caller.
		mSdeCntlActivity = widget.getmActivity();
		boolean result = false;
		if (PATH_SET_ORIENTATION.equals(path)) {
			// The "side" key is not required; if it is missing, setOrientation gets null.
			result = mSdeCntlActivity.setOrientation(params.get(SdeUiVarSpec.KEY_SIDE));
		} else if (PATH_PUBLISH_SCREEN.equals(path) && params.containsKey(KEY_NAME)) {
			Intent intent = new Intent(SdeUiVarSpec.ACTION_ACTIVITY_POPUP);
			// The package restricts the intent to activities of this app.
			intent.setPackage(mSdeCntlActivity.getPackageName());
			intent.putExtra(SdeUiVarSpec.KEY_EXTRA_NAME, params.get(KEY_NAME));
			mSdeCntlActivity.startActivity(intent);
			result = true;
		} else if (PATH_CLOSE_SCREEN.equals(path) && params.containsKey(KEY_NAME)) {
			// The action is ACTION_RECEIVER with the screen name appended. Only receivers
			// registered for that name, and holding the permission passed below, get it.
			Intent intent = new Intent(SdeUiVarSpec.ACTION_RECEIVER + params.get(KEY_NAME));
			intent.setPackage(mSdeCntlActivity.getPackageName());
			mSdeCntlActivity.sendBroadcast(intent, mSdeCntlActivity.getString(R.string.broadcast_permission));
			result = true;
		}
		SdeCmnLogTrace.d(TAG, "callFunction#OUT " + result);
		return result;
	}
}
