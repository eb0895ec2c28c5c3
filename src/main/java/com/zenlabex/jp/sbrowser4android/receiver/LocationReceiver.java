/*
 * Listener for location updates that only writes each received location to the debug log; nothing
 * else reads or keeps the location.
 */
package com.zenlabex.jp.sbrowser4android.receiver;

import android.location.Location;
import android.location.LocationListener;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * LocationReceiver
 *
 * 位置情報の更新を受け取るリスナー。受け取った位置はログに出すだけで使わない。
 *
 */
public class LocationReceiver implements LocationListener {
	/** ログ用TAG */
	private final String TAG = getClass().getSimpleName();

	@Override
	public void onLocationChanged(Location location) {
		SdeCmnLogTrace.d(TAG, "onLocationChanged# " + location);
	}
}
