package com.zenlabex.jp.sbrowser4android.layout;

import android.content.res.Configuration;

import java.util.HashMap;

/**
 * Holds one widget's settings and its position and size per orientation. Unset fields keep the
 * defaults: empty URL and name, no iframe, scalable, POST.
 */
public class SdeLayoutWidgetManager {
	
	public static final String SET_ENABLE = "true";
	public static final String SET_DISABLE = "false";

	// Information //
	private String mUrl = "";
	private String mName = "";
	private boolean mUseIFrame = false;
	private boolean mScalable = true;
	private String mScript = "";
	private String mMethod = "POST";

	// Layout -Landscape- //
	private int mLandscape_x = 0;
	private int mLandscape_y = 0;
	private int mLandscape_width = 0;
	private int mLandscape_height = 0;

	// Layout -Portrait- //
	private int mPortrait_x = 0;
	private int mPortrait_y = 0;
	private int mPortrait_width = 0;
	private int mPortrait_height = 0;

	// Parameter //
	private final HashMap<String, String> mParams = new HashMap<String, String>();

	/**
	 * Set Url.
	 * @param url Url
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Get Url.
	 * @return Url
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * Set Widget Name.
	 * @param name widget Name
	 */
	public void setWidgetName(String name) {
		mName = name;
	}

	/**
	 * Get Widget Name.
	 * @return widget Name
	 */
	public String getWidgetName() {
		return mName;
	}

	/**
	 * Set IFrame Enable Status.
	 * @param status Enable Status
	 */
	public void setIFrameStatus(String status) {
		// Only "true" in any case turns iframe on. Other input, including null, leaves the current
		// value, so once enabled it cannot be turned off here.
		if (SET_ENABLE.equalsIgnoreCase(status)) {
			mUseIFrame = true;
		}
	}

	/**
	 * Get IFrame Enable Status.
	 * @return Enable true
	 * @return Disable false
	 */
	public boolean getIFrameStatus() {
		return mUseIFrame;
	}

	/**
	 * Set Scalable Enable Status.
	 * @param status Enable Status
	 */
	public void setScalableStatus(String status) {
		// Only "false" in any case turns scaling off, and it cannot be turned back on, as with
		// setIFrameStatus.
		if (SET_DISABLE.equalsIgnoreCase(status)) {
			mScalable = false;
		}
	}

	/**
	 * Get Scalable Enable Status.
	 * @return Enable true
	 * @return Disable false
	 */
	public boolean getScalableStatus() {
		return mScalable;
	}

	/**
	 * Set Reload Script.
	 * @param script Reload Script
	 */
	public void setScript(String script) {
		mScript = script;
	}

	/**
	 * Get Reload Script.
	 * @return Reload Script
	 */
	public String getScript() {
		return mScript;
	}

	/**
	 * Set Method.
	 * @param method Method
	 */
	public void setMethod(String method) {
		mMethod = method;
	}

	/**
	 * Get Method.
	 * @return Method
	 */
	public String getMethod() {
		return mMethod;
	}

	/**
	 * Set Layout Information.
	 * @param orientation screen orientation
	 * @param x widget X
	 * @param y widget Y
	 * @param width widget width
	 * @param height widget Height
	 */
	public void setLayoutInfo(String orientation, int x, int y, int width,
			int height) {
		// Matches the orientation name case-insensitively. Anything else, including null, sets
		// both orientations, so a later landscape or portrait call overrides just that one.
		if ("landscape".equalsIgnoreCase(orientation)) {
			mLandscape_x = x;
			mLandscape_y = y;
			mLandscape_width = width;
			mLandscape_height = height;
		} else if ("portrait"
				.equalsIgnoreCase(orientation)) {
			mPortrait_x = x;
			mPortrait_y = y;
			mPortrait_width = width;
			mPortrait_height = height;
		} else {
			mLandscape_x = x;
			mLandscape_y = y;
			mLandscape_width = width;
			mLandscape_height = height;

			mPortrait_x = x;
			mPortrait_y = y;
			mPortrait_width = width;
			mPortrait_height = height;
		}
	}

	/**
	 * Get X of Widget.
	 * @param orientation screen orientation
	 * @return widget X
	 */
	public int getX(int orientation) {
		// Any value other than landscape, such as undefined or square, falls back to the portrait
		// values. This holds for all four getters.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mLandscape_x;
		}
		return mPortrait_x;
	}

	/**
	 * Get Y of Widget.
	 * @param orientation screen orientation
	 * @return widget Y
	 */
	public int getY(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mLandscape_y;
		}
		return mPortrait_y;
	}

	/**
	 * Get Width of Widget.
	 * @param orientation screen orientation
	 * @return widget Width
	 */
	public int getWidth(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mLandscape_width;
		}
		return mPortrait_width;
	}

	/**
	 * Get Height of Widget.
	 * @param orientation screen orientation
	 * @return widget Height
	 */
	public int getHeight(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mLandscape_height;
		}
		return mPortrait_height;
	}

	/**
	 * Set Parameter.
	 * @param key key
	 * @param value value
	 */
	public void setParameter(String key, String value) {
		// A repeated key replaces the earlier value.
		mParams.put(key, value);
	}

	/**
	 * Get Parameter.
	 * @return parameter
	 */
	public HashMap<String, String> getParameter() {
		// Returns the live map, so callers' changes alter this widget's parameters.
		return mParams;
	}
}
