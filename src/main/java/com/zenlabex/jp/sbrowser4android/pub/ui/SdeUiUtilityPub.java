package com.zenlabex.jp.sbrowser4android.pub.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * SdeUiUtilityPub
 *
 *   Screen sizes in pixels for SdeUiUtility, which calls these methods by name.
 *   The available size is the screen in the given orientation less the status bar.
 */
public class SdeUiUtilityPub {

	/**
	 * Raw DisplayMetrics width, which follows the current orientation; getAvailableScreenWidth
	 * gives the width for a fixed orientation instead.
	 */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		// The status bar height is looked up by name in the platform resources; an id of 0 means
		// the platform does not define it, and the height is then taken as 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}

	public static int getAvailableScreenWidth(Context context, int orientation) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The long side is the width in landscape
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return Math.max(metrics.widthPixels, metrics.heightPixels);
		}
		// Portrait and any orientation other than landscape get the short side.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getAvailableScreenHeight(Context context, int orientation) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Long side in portrait, short side in landscape, less the status bar: 1080x1920 with a 72
		// px bar gives 1848 in portrait and 1008 in landscape.
		int height = Math.max(metrics.widthPixels, metrics.heightPixels);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			height = Math.min(metrics.widthPixels, metrics.heightPixels);
		}
		return height - getStatusBarHeight(context);
	}
}
