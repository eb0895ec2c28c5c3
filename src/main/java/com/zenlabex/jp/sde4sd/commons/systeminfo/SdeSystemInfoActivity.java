/*
 * Gathers the device model, OS release, window size in pixels, and display DPI and density, then
 * closes itself at once. The values go into a map of strings, which Gson turns into a JSON object.
 * The result is not returned with setResult. Instead, onDestroy sends it as a broadcast with
 * SdeSystemInfo's result action, carrying a status string and the JSON. onCreate must fill both
 * fields before calling finish, so the broadcast has data.
 */
package com.zenlabex.jp.sde4sd.commons.systeminfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SdeSystemInfoActivity extends Activity {
    public static final String RESULT_SUCCESS = "status.OK";
    public static final String RESULT_FAILED = "status.NG";
    public static final String KEY_RESULT_RESULT = "result";
    public static final String KEY_RESULT_DATA = "data";
    public static final String KEY_RESULT_DEVICE_NAME = "device_name";
    public static final String KEY_RESULT_SYSTEM_VERSION = "system_version";
    public static final String KEY_RESULT_WIN_WIDTH = "win_width";
    public static final String KEY_RESULT_WIN_HEIGHT = "win_height";
    public static final String KEY_RESULT_XDPI = "xdpi";
    public static final String KEY_RESULT_YDPI = "ydpi";
    public static final String KEY_RESULT_PIXELRATIO = "pixel_ratio";

    /**
     * Stays null until onCreate reaches serialization, so a broadcast sent before then carries
     * null extras.
     */
    private String mData = null;
    private String mScanResult = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize reports the app's window area, while getRealMetrics reports the full display, so
        // the width and height are measured differently from the DPI values.
        display.getSize(size);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Map<String, String> data = new HashMap<String, String>();
        data.put(KEY_RESULT_DEVICE_NAME, Build.MODEL);
        data.put(KEY_RESULT_SYSTEM_VERSION, Build.VERSION.RELEASE);
        data.put(KEY_RESULT_WIN_WIDTH, String.valueOf(size.x));
        data.put(KEY_RESULT_WIN_HEIGHT, String.valueOf(size.y));
        // Each number is stored as a String, so a density of 2.0f appears as "2.0" and every JSON
        // value is a string.
        data.put(KEY_RESULT_XDPI, String.valueOf(metrics.xdpi));
        data.put(KEY_RESULT_YDPI, String.valueOf(metrics.ydpi));
        data.put(KEY_RESULT_PIXELRATIO, String.valueOf(metrics.density));

		Gson gson = new Gson();
		mData = gson.toJson(data);
        mScanResult = RESULT_SUCCESS;
        finish();
    }
    @Override
    protected void onDestroy() {
        // Sent during teardown, so receivers get the data only after finish has closed the
        // activity.
        Intent result = new Intent(SdeSystemInfo.ACTION_SYSTEM_INFO_RESULT);
        result.putExtra(KEY_RESULT_RESULT, mScanResult);
        result.putExtra(KEY_RESULT_DATA, mData);
        sendBroadcast(result);
        super.onDestroy();
    }
}
