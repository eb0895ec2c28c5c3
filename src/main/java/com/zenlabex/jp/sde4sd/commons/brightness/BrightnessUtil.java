/*
 * Converts between a 0–65535 gamma scale and a linear value range in both directions, using the
 * same constants so that one conversion undoes the other. Below the midpoint of the gamma scale
 * the curve is a square. Above it, the curve is an exponential whose result is clamped to 0–12 and
 * divided by 12, so the full gamma range lands on the linear range.
 */
package com.zenlabex.jp.sde4sd.commons.brightness;

public class BrightnessUtil {
    /**
     * Both conversions use these three curve constants, so they must change together. Otherwise a
     * value taken through one conversion and back will drift.
     */
    private static final float GAMMA_CURVE_OFFSET  = 0.28466892f;
    private static final float GAMMA_CURVE_SHIFT   = 0.5599107f;
    private static final float GAMMA_CURVE_SCALE   = 0.17883277f;
    private static final float GAMMA_LINEAR_THRESHOLD = 0.5f;

    public static final int GAMMA_SPACE_MIN = 0;
    public static final int GAMMA_SPACE_MAX = 65535;

    public static float convertGammaToLinearFloat(int val, float min, float max) {
        final float ret;
        final float normalizedVal = norm(GAMMA_SPACE_MIN, GAMMA_SPACE_MAX, val);
        if (normalizedVal <= GAMMA_LINEAR_THRESHOLD) {
            ret = sq(normalizedVal / GAMMA_LINEAR_THRESHOLD);
        } else {
            ret = exp((normalizedVal - GAMMA_CURVE_SHIFT) / GAMMA_CURVE_SCALE) + GAMMA_CURVE_OFFSET;
        }
        // Example: val 16384 normalizes to about 0.25. Divided by the threshold that is 0.5, which
        // squares to 0.25. The result is 0.25/12 of the range, about 5.3 for 0 to 255.
        return lerp(min, max, constrain(ret, 0f, 12f) / 12f);
    }

    public static int convertLinearToGammaFloat(float val, float min, float max) {
        final float ret;
        final float normalizedVal = norm(min, max, val);
        final float normalizedRatio = normalizedVal * 12f;
        // This inverts the example above: 5.3 of 0–255 gives a ratio near 0.25, and sqrt times 0.5
        // gives about 0.25, which is a gamma near 16384.
        if (normalizedRatio <= 1f) {
            ret = sqrt(normalizedRatio) * GAMMA_LINEAR_THRESHOLD;
        } else {
            ret = GAMMA_CURVE_SHIFT + GAMMA_CURVE_SCALE * log(normalizedRatio - GAMMA_CURVE_OFFSET);
        }
        return Math.round(lerp(GAMMA_SPACE_MIN, GAMMA_SPACE_MAX, ret));
    }

    // math or other
    private static float sq(float val) {
        return val * val;
    }

    private static float sqrt(float val) {
        return (float) Math.sqrt(val);
    }

    private static float log(float val) {
        return (float) Math.log(val);
    }

    private static float exp(float val) {
        return (float) Math.exp(val);
    }

    private static float lerp(float start, float stop, float amount) {
        return start + amount * (stop - start);
    }

    private static float lerp(int start, int stop, float amount) {
        return lerp((float) start, (float) stop, amount);
    }

    private static float norm(float start, float stop, float value) {
        // Divides by stop - start, so the two bounds must differ.
        return (value - start) / (stop - start);
    }

    public static float constrain(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

}
