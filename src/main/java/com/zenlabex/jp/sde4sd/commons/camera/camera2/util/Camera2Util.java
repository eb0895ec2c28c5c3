/*
 * Helpers for a Camera2 preview: they find a camera by lens direction, read sensor limits, build a
 * centered crop rectangle for digital zoom, and work out the rotation and scale needed to show the
 * camera buffer in a TextureView. Most methods read characteristics of the camera that the passed
 * CameraStateMachine currently has open, so its cameraManager and cameraDevice must already be
 * set. The orientation methods also read the current display rotation through its activity.
 * adjustTextureViewTransform depends on getRotatedViewSize, which in turn depends on
 * isDimensionSwapped.
 */
package com.zenlabex.jp.sde4sd.commons.camera.camera2.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.CameraStateMachine;

public class Camera2Util {
    public static final String TAG = "Camera2Util";
    // Instantiation is prohibited because all methods are static
    private Camera2Util() {

    }

    /**
     * Get camera ID from camera characteristics
     * @param cameraManager camera manager
     * @param lensFacing lens direction
     * @return camera ID
     * @throws CameraAccessException
     */
    public static String getCameraId(CameraManager cameraManager, int lensFacing) throws CameraAccessException {
        // Returns the first ID, in the order the manager lists them, whose LENS_FACING equals the
        // requested value; returns null when no camera matches.
        for (String cameraId : cameraManager.getCameraIdList()) {
            if (cameraManager.getCameraCharacteristics(cameraId).get(
                    CameraCharacteristics.LENS_FACING) == lensFacing) {
                return cameraId;
            }
        }
        return null;
    }

    /**
     * Get camera maximum zoom value
     * @param owner state machine
     * @return the value of max digital zoom
     */
    public static float getCameraMaxZoomScale(CameraStateMachine owner) throws CameraAccessException {
        // Reads characteristics of the device the state machine holds open, so this can only be
        // used after the camera has been opened.
        CameraCharacteristics cameraCharacteristics = owner.cameraManager.getCameraCharacteristics(owner.cameraDevice.getId());

        // The sensor's maximum digital zoom ratio is returned unchanged; makeZoomRect clamps only
        // the lower end of a zoom value, at 1.
        return cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
    }

    /**
     * Prepare zoom rectangle
     * @param owner state machine
     * @return crop rectangle
     */
    public static Rect makeZoomRect(CameraStateMachine owner, float zoomValue) throws CameraAccessException {
        // Values below 1 are raised to 1, so the crop can never be larger than the full active
        // array; nothing caps the upper end here.
        zoomValue = Math.max(zoomValue, 1.0F);
        
        CameraCharacteristics cameraCharacteristics = owner.cameraManager.getCameraCharacteristics(owner.cameraDevice.getId());
        Rect currentZoomRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // At exactly 1 the whole active array is the crop region.
        if(zoomValue <= 1.0F) {
            return currentZoomRect;
        }
        
        // Centered in rectangle
        int centerX = currentZoomRect.centerX();
        int centerY = currentZoomRect.centerY();

        // Crop region will be 1/zoomValue the size of the original rect
        int halfWidth = (int) (currentZoomRect.width() / zoomValue / 2f);
        // Example: a 4000x3000 active array starting at 0,0 with zoom 2 gives half sizes 1000 and
        // 750, so the crop is (1000,750)-(3000,2250) around the center; the int casts drop any
        // fractions.
        int halfHeight = (int) (currentZoomRect.height() / zoomValue / 2f);

        return new Rect(centerX - halfWidth, centerY - halfHeight,
                centerX + halfWidth, centerY + halfHeight);
    }

    /**
     * Get preview size after display orientation correction
     * @param owner state machine
     * @param textureView TextureView
     * @return Rotated preview size
     */
    public static Size getRotatedViewSize(CameraStateMachine owner, View textureView) throws CameraAccessException {
        int rotatedPreviewWidth = textureView.getMeasuredWidth();
        int rotatedPreviewHeight = textureView.getMeasuredHeight();

        // When the display and sensor are a quarter turn apart, the measured width and height are
        // exchanged so the size is in sensor orientation.
        if (isDimensionSwapped(owner)) {
            rotatedPreviewWidth = textureView.getMeasuredHeight();
            rotatedPreviewHeight = textureView.getMeasuredWidth();
        }
        return new Size(rotatedPreviewWidth, rotatedPreviewHeight);
    }

    /**
     * Proceed transform matrix to TextureView
     * @param owner state machine
     * @param textureView TextureView
     * @param previewSize Preview size
     * @param zoomScale Magnification ratio
     */
    public static void adjustTextureViewTransform(CameraStateMachine owner, TextureView textureView, Size previewSize, float zoomScale) throws CameraAccessException {
        // Get view size
        Size textureSize = new Size(textureView.getMeasuredWidth(), textureView.getMeasuredHeight());
        // Get view size after orientation correction
        Size rotatedPreviewSize = getRotatedViewSize(owner, textureView);

        Matrix textureViewMatrix = new Matrix();
        RectF viewRect = new RectF(0, 0, textureSize.getWidth(), textureSize.getHeight());
        // Preview height and width are used as buffer width and height, matching a sensor-oriented
        // buffer; the next line centers it on the view before the view-to-buffer mapping.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
        textureViewMatrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
        // The larger of the two ratios makes the buffer cover the whole view, cropping what
        // overflows instead of leaving bars; the result is then multiplied by the zoom factor.
        float scale = Math.max(
                (float) rotatedPreviewSize.getWidth() / previewSize.getWidth(),
                (float) rotatedPreviewSize.getHeight() / previewSize.getHeight()) * zoomScale;
        textureViewMatrix.postScale(scale, scale, centerX, centerY);
        int displayRotation = owner.activity.getWindowManager().getDefaultDisplay().getRotation();
        if (Surface.ROTATION_90 == displayRotation || Surface.ROTATION_270 == displayRotation) {
            // Surface.ROTATION_90 is 1 and ROTATION_270 is 3, so this rotates by -90 or +90
            // degrees about the view center to undo the display rotation.
            textureViewMatrix.postRotate(90 * (displayRotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == displayRotation) {
            textureViewMatrix.postRotate(180, centerX, centerY);
        }
        // The matrix is built new on every call, so it replaces any earlier transform instead of
        // adding to it.
        textureView.setTransform(textureViewMatrix);
    }

    /**
     * Check if preview width and height are swapped relative to the sensor
     * @param owner state machine
     * @return Reversal result
     */
    public static boolean isDimensionSwapped(CameraStateMachine owner) throws CameraAccessException {
        CameraCharacteristics characteristics = owner.cameraManager.getCameraCharacteristics(owner.cameraDevice.getId());
        // Check device orientation
        int displayRotation = owner.activity.getWindowManager().getDefaultDisplay().getRotation();
        // Sensor orientation
        int mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // True when exactly one of display and sensor is at a quarter turn, e.g. a ROTATION_0
        // display with a 90-degree sensor.
        boolean swappedDimensions = false;
        switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (mSensorOrientation == 90 || mSensorOrientation == 270) {
                    swappedDimensions = true;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (mSensorOrientation == 0 || mSensorOrientation == 180) {
                    swappedDimensions = true;
                }
                break;
            // An unknown rotation is only logged, and the method then returns false.
            default:
                SdeCmnLogTrace.e(TAG, "Display rotation is invalid: " + displayRotation);
        }
        return swappedDimensions;
    }

    /**
     * Computes a rotation in degrees from sensor orientation, display rotation and lens facing.
     * The table below maps ROTATION_0/90/180/270 to 90/0/270/180, and an unknown rotation maps to
     * 0.
     */
    public static int getOrientation(CameraStateMachine owner) throws CameraAccessException {
        CameraCharacteristics characteristics = owner.cameraManager.getCameraCharacteristics(owner.cameraDevice.getId());
        int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // Check device orientation
        int displayRotation = owner.activity.getWindowManager().getDefaultDisplay().getRotation();
        int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
        boolean flipX = (lensFacing == CameraCharacteristics.LENS_FACING_FRONT);
        int rotationAdjustment;
        switch (displayRotation) {
            case Surface.ROTATION_0:
                rotationAdjustment = 90;
                break;
            case Surface.ROTATION_90:
                rotationAdjustment = 0;
                break;
            case Surface.ROTATION_180:
                rotationAdjustment = 270;
                break;
            case Surface.ROTATION_270:
                rotationAdjustment = 180;
                break;
            default:
                rotationAdjustment = 0;
                break;
        }
        if (flipX) {
            // Front lenses get a mirrored adjustment: for ROTATION_0, 90 becomes -90, Java's
            // remainder keeps it at -90, and 360 minus that gives 450.
            rotationAdjustment -= 180;
            rotationAdjustment = 360 - (rotationAdjustment % 360);
        }
        // Example: a back sensor at 90 with ROTATION_0 gives (90 + 90 + 270) % 360 = 90; a front
        // sensor at 270 with ROTATION_0 gives (270 + 450 + 270) % 360 = 270.
        int rotation = (sensorOrientation + rotationAdjustment + 270) % 360;
        return rotation;
    }
}
