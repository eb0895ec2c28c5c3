/*
 * Brightness commands act on the current activity window's brightness override and report the
 * result through a JavaScript callback. Callers work in a 0–1 fraction of the gamma scale.
 * setBrightness converts that fraction to a linear window brightness with BrightnessUtil, and
 * getBrightness converts the window or system brightness back. Every command that changes
 * brightness ends in setBrightness, which reads the value back and passes it to the callback named
 * by the "callback" parameter.
 */
package com.zenlabex.jp.sde4sd.commons.brightness;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

public class SdeBrightness extends SdeCmnIFBase {

    private static final String TAG=SdeBrightness.class.getSimpleName();
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String RESULT_SUCCESS = "status.OK";

    public final static float BRIGHTNESS_VALUE_MAX = 255.0f;
    public final static float BRIGHTNESS_VALUE_MIN = 0.0f;


    public boolean up(SdeCmnIFParam param) {
        float current = getBrightness();
        // Steps the gamma fraction by 0.1, then clamps it to 0–1, so at full brightness up leaves
        // it at 1 and at zero down leaves it at 0.
        float value = current + 0.1f;
        value = boundsBrightness(value);
        setBrightness(value, param);
        return true;
    }
    public boolean down(SdeCmnIFParam param) {
        float current = getBrightness();
        float value = current - 0.1f;
        value = boundsBrightness(value);
        setBrightness(value, param);
        return true;
    }
    public boolean get(SdeCmnIFParam param) {
        float currentBrightness = getBrightness();
        String callback = param.getStringParam("callback");
        notifyResult(callback, currentBrightness);
        return true;
    }
    public boolean set(SdeCmnIFParam param) {
        float value = BRIGHTNESS_VALUE_MIN;
        try {
            // If the parameter cannot be parsed as a float, the exception leaves value at the
            // minimum, so brightness is set to 0 rather than left unchanged.
            value = Float.parseFloat(param.getStringParam(KEY_BRIGHTNESS));
            value = boundsBrightness(value);

        } catch(Exception e) {
            SdeCmnLogTrace.e(TAG, e.getMessage(), e);
        }
        setBrightness(value, param);
        return true;
    }
    public boolean toggle(SdeCmnIFParam param) {
        float ref = 1.0f;
        float current = getBrightness();
        // At or above full brightness the override is removed (-1 equals
        // BRIGHTNESS_OVERRIDE_NONE), so the window follows the system setting again. Otherwise
        // brightness is forced to 1.
        if (ref <= current) {
            current = -1.0f;//適用解除
        } else {
            current = ref;
        }
        setBrightness(current, param);
        return true;
    }
    public boolean reset(SdeCmnIFParam param) {
        // Clearing the override hands brightness back to the system setting.
        setBrightness(-1.0f, param);
        return true;
    }

    // Methods
    private float getBrightness(){

        Activity activity = (Activity) sdeGetContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        float currentBrightness = layoutParams.screenBrightness;
        int gamma = 0;
        // With no window override, the system setting (0–255) is read instead, defaulting to 255
        // if the setting is absent.
        if(currentBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            int systemBrightness = (int)BRIGHTNESS_VALUE_MAX;
            try {
                systemBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);    // 0~255
            } catch(Settings.SettingNotFoundException e) {
                SdeCmnLogTrace.e(TAG, "getBrightness# Settings.SettingNotFoundException", e);
            }
            gamma = BrightnessUtil.convertLinearToGammaFloat((float)systemBrightness, BRIGHTNESS_VALUE_MIN, BRIGHTNESS_VALUE_MAX);
        }
        else{
            // Window brightness is 0–1, so it is scaled to 0–255 before conversion. For example,
            // 1.0 gives 255, a ratio of 12 and a gamma of 65535, which returns 1.0.
            gamma = BrightnessUtil.convertLinearToGammaFloat(currentBrightness * BRIGHTNESS_VALUE_MAX, BRIGHTNESS_VALUE_MIN, BRIGHTNESS_VALUE_MAX);
        }
        currentBrightness = (float)gamma / (float)BrightnessUtil.GAMMA_SPACE_MAX;
        return currentBrightness;
    }

    private void setBrightness(float value, SdeCmnIFParam param) {
        Activity activity = (Activity) sdeGetContext();
        Window   window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        if(value == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            layoutParams.screenBrightness = value;
        } else {
            // Example: 0.5 becomes gamma 32768, which maps back to about 1/12 of the linear range,
            // so the window gets roughly 0.083.
            int value_gamma = Math.round(value * BrightnessUtil.GAMMA_SPACE_MAX);
            //ガンマを0~255へ変換
            float value_brightness = BrightnessUtil.convertGammaToLinearFloat(value_gamma, BRIGHTNESS_VALUE_MIN, BRIGHTNESS_VALUE_MAX);
            layoutParams.screenBrightness = value_brightness / BRIGHTNESS_VALUE_MAX;
        }
        // The read-back that follows reports the value after gamma rounding, not the exact value
        // passed in.
        window.setAttributes(layoutParams);

        //設定後の輝度をCallbackへ返却
        String callback = param.getStringParam("callback");
        notifyResult(callback, getBrightness());
    }

    private float boundsBrightness(float value) {
        value = Math.min(value, 1.0f);
        value = Math.max(value, 0.0f);
        return value;
    }

    private void notifyResult(String callback, float value) {
        SdeCmnLogTrace.d(TAG, "notifyResult#IN ("+RESULT_SUCCESS+", "+value+")");
        if( callback != null ) {
            // The status is always status.OK, and the value uses Java's float formatting. With a
            // null callback nothing is sent.
            String code = callback + "({'status':'"+RESULT_SUCCESS+"'}," + value + ")";
            sdeCallBackJavaScript(code);
        }
        SdeCmnLogTrace.d(TAG, "notifyResult#OUT");
    }


}
