/*
 * Shows a live camera preview, takes one still picture and lets the user review it. On finish it
 * hands the picture back as base64 PNG through SdeDataApplication and returns RESULT_OK; cancel
 * returns RESULT_CANCELED. The screen is locked to portrait, so an orientation listener follows
 * device turns instead. It rounds the sensor angle to a multiple of 90 with hysteresis, keeps it
 * in mLastRawOrientation, and counter-rotates the buttons and captured image. The same stored
 * angle, offset by defaultOrientation, decides how the captured bitmap is rotated and whether
 * width and height are swapped when the result is stored.
 */
package com.zenlabex.jp.sde4sd.commons.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.data.SdeCameraImageData;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class SdeCameraActivity extends Activity {
    private static final String TAG = "SdeCameraActivity";

    private MyOrientationEventListener mOrientationListener;
    // The degrees of the device rotated clockwise from its natural orientation.
    private int mLastRawOrientation = 0;
    /**
     * A turn must go this many degrees past 45 before a new quadrant is taken, so the angle does
     * not flicker near a boundary.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;
    private SdeCameraClass mSdeCameraClass;
    private SdeCameraSurfaceView mSdeCameraSurfaceView;

    /**
     * PNG bytes of the last capture, filled by TakePictureCallback and read by
     * FinishClickListener. The width and height below are those of the bitmap before rotation.
     */
    private byte imageData[];
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Display rotation that is subtracted from the sensor angle. getDegrees sets it to (360 -
     * rotation) % 360, so a display at 90 gives 270.
     */
    private int defaultOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > 20) {
            //Viewが画面遷移しても常に表示されるステータスバー(画面上の枠)を非表示とするメソッドです。
            getWindow().getDecorView().setSystemUiVisibility (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        setContentView(R.layout.activity_sdecamera);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getDegrees also sets defaultOrientation, which the orientation listener and the capture
        // rotation rely on, so it must run before onResume enables the listener.
        int orientation = getDegrees();
        mSdeCameraClass = new SdeCameraClass();
        mSdeCameraSurfaceView = new SdeCameraSurfaceView(this, mSdeCameraClass, orientation);

        FrameLayout preview = findViewById(R.id.cameraPreview);
        // Index 0 puts the preview beneath the frame's other children, so the buttons and captured
        // image draw over it.
        preview.addView(mSdeCameraSurfaceView, 0);

        mOrientationListener = new MyOrientationEventListener(this);

        // button setting
        ImageButton captureButton = findViewById(R.id.capture);
        captureButton.setOnClickListener(new TakePictureClickListener());
        TextView reCaptureBtn = findViewById(R.id.reCapture);
        reCaptureBtn.setOnClickListener(new ReCaptureClickListener());
        TextView finishBtn = findViewById(R.id.finish);
        finishBtn.setOnClickListener(new FinishClickListener());
        TextView cancelBtn = findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new CancelClickListener());
    }

    @Override
    protected void onPause() {
        //リソースを解放する
        mOrientationListener.disable();
        // The listener and surface stop here and restart in onResume, in the reverse order.
        mSdeCameraSurfaceView.pauseSurface();
        super.onPause();
        //自分のアプリにカメラの権限がある場合、画面ローテーション中に最前面に出てこないのでfinishする
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            finish();
        };
    }

    @Override
    protected void onResume() {
        mSdeCameraSurfaceView.resumeSurface();
        mOrientationListener.enable();
        super.onResume();
    }

    private int getDegrees(){
        Display display = getWindowManager().getDefaultDisplay();
        int degrees = 0;
        switch(display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Example: ROTATION_270 gives degrees 270 and defaultOrientation 90, while ROTATION_0
        // gives 0 for both.
        defaultOrientation = (360 - degrees) % 360;
        return degrees;
    }

    // Rounds the orientation so the screen makes a nice rectangle.
    public int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Without a history, the angle is always rounded.
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min( dist, 360 - dist );
            // A new quadrant is taken only at 50 degrees from the current one (45 plus the
            // hysteresis). The distance wraps, so 350 against 0 counts as 10 and keeps 0.
            changeOrientation = ( dist >= ( 45 + ORIENTATION_HYSTERESIS ));
        }
        if (changeOrientation) {
            // Rounds to the nearest multiple of 90: 60 becomes (105 / 90) * 90 = 90, and 320
            // becomes 360 % 360 = 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    private class MyOrientationEventListener
            extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN) return;
            // Offsets the sensor angle by defaultOrientation before rounding, so the comparison
            // uses the same frame as mLastRawOrientation.
            orientation = orientation - defaultOrientation;
            int roundOrientation = roundOrientation(orientation, mLastRawOrientation);
            // Views change only when the rounded quadrant changes, but mLastRawOrientation is
            // reassigned in either case.
            if (roundOrientation != mLastRawOrientation) {
                ImageButton captureButton = findViewById(R.id.capture);
                TextView reCaptureView = findViewById(R.id.reCapture);
                TextView finishView = findViewById(R.id.finish);
                ImageView captureImageView = findViewById(R.id.captureImage);
                TextView cancelView = findViewById(R.id.cancel);
                // Rotating the controls by the negative angle keeps them upright for the user
                // while the screen stays in portrait.
                float rotate = -1 * roundOrientation;
                captureButton .setRotation(rotate);
                reCaptureView .setRotation(rotate);
                finishView.setRotation(rotate);
                captureImageView.setRotation(rotate);
                cancelView.setRotation(rotate);

                //画面全体のサイズを取得する
                //API 17未満だとgetRealSizeがない
                Point realSize = new Point();
                Display display = getWindowManager().getDefaultDisplay();
                // getRealSize includes the system bar areas. Before API 17, the getRawWidth and
                // getRawHeight methods are called by reflection, falling back to getSize if they
                // are not available.
                if (Build.VERSION.SDK_INT >= 17) {
                    display.getRealSize(realSize);
                } else {
                    try{
                        Method getRawWidth = Display.class.getMethod("getRawWidth");
                        Method getRawHeight = Display.class.getMethod("getRawHeight");
                        realSize.set(
                                (Integer) getRawWidth.invoke(display),
                                (Integer) getRawHeight.invoke(display));
                    } catch (Exception e) {
                        SdeCmnLogTrace.d(TAG,"get RealDeviceSize Error, set Default value");
                        display.getSize(realSize);
                    }

                }

                ViewGroup.LayoutParams layoutparams = captureImageView.getLayoutParams();

                // At 0 or 180 the image view takes the screen size as is. At 90 or 270 the width
                // and height are swapped, so the rotated view still covers the screen.
                if ((roundOrientation /90) % 2 == 0) {
                    layoutparams.width = realSize.x;
                    layoutparams.height = realSize.y;
                } else {
                    layoutparams.height = realSize.x;
                    layoutparams.width = realSize.y;
                }
            }

            mLastRawOrientation = roundOrientation;
        }
    }

    /**
     * true shows the live preview with capture and cancel. false hides the preview and shows the
     * captured image with recapture and finish.
     */
    private void setPreviewDisplay(boolean isPreview) {
        if (isPreview) {
            ((ImageButton) findViewById(R.id.capture)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.finish)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.reCapture)).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.captureImage)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.cancel)).setVisibility(View.VISIBLE);
            mSdeCameraSurfaceView.setVisibility(View.VISIBLE);

        } else {
            mSdeCameraSurfaceView.setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.captureImage)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.reCapture)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.finish)).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.capture)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.cancel)).setVisibility(View.INVISIBLE);
        }
    }

    class TakePictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // The review layout is shown before decoding, so it appears even if a later step
                // fails.
                setPreviewDisplay(false);

                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                imageWidth = bmp.getWidth();
                imageHeight = bmp.getHeight();
                Matrix matrix = new Matrix();
                // Example: a default of 0 and an angle of 0 give 90, and an angle of 270 gives
                // 360, which is reset to 0. A default of 270 and an angle of 0 give -180, which is
                // normalized to 180.
                int rotate = mLastRawOrientation + 90 - defaultOrientation;
                if (rotate == 360){
                    rotate = 0;
                }
                if (rotate < 0) {
                    rotate = (rotate % 360 + 360) % 360;
                }
                matrix.postRotate(rotate);
                // Rotation produces a new bitmap. imageWidth and imageHeight keep the unrotated
                // size, which FinishClickListener swaps as needed.
                Bitmap changedBmp = Bitmap.createBitmap(bmp, 0, 0, imageWidth, imageHeight, matrix, true);

                //回転後のビットマップの画素をバッファへコピー
                ByteBuffer buffer = ByteBuffer.allocate(changedBmp.getByteCount());
                changedBmp.copyPixelsToBuffer(buffer);

                //ImageViewのビットマップを変更
                ImageView captureImage = findViewById(R.id.captureImage);
                captureImage.setImageBitmap(changedBmp);

                //PNG形式のバイト列を作成
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The quality argument is ignored for PNG, which is lossless.
                changedBmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                imageData = bos.toByteArray();
            } catch (Exception e) {
                // On failure, imageData keeps whatever it held before.
                SdeCmnLogTrace.e(TAG, "TakePictureCallback# Exception", e);
            }
        }
    }

    class TakePictureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // No raw callback is requested, so only the JPEG data reaches TakePictureCallback.
            mSdeCameraClass.getCamera().takePicture(new Camera.ShutterCallback() {
                // シャッター音用のコールバック
                @Override
                public void onShutter() {
                    // ここにシャッター音を入れたければいれる
                }
            }, null, new TakePictureCallback());
            // Capture stays disabled until recapture, so a second picture cannot be requested
            // while one is pending or under review.
            findViewById(R.id.capture).setEnabled(false);
        }
    }

    class ReCaptureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Re-enables capture and drops the shown bitmap before returning to the preview
            // layout.
            findViewById(R.id.capture).setEnabled(true);
            ((ImageView) findViewById(R.id.captureImage)).setImageBitmap(null);
            setPreviewDisplay(true);
        }
    }

    class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SdeCameraImageData imageData = new SdeCameraImageData();
            // NO_WRAP keeps the base64 text on one line.
            imageData.base64Data = Base64.encodeToString(SdeCameraActivity.this.imageData, Base64.NO_WRAP);
            int rotate = mLastRawOrientation + 90 - defaultOrientation;
            // The rotation is not normalized here, but it is a multiple of 90, so its quadrant
            // parity is unchanged: 90, 270 and -90 swap the stored width and height, while 0, 180
            // and 360 keep them.
            if ((rotate /90) % 2 == 0) {
                imageData.width = imageWidth;
                imageData.height = imageHeight;
            } else {
                imageData.width = imageHeight;
                imageData.height = imageWidth;
            }
            SdeDataApplication application = (SdeDataApplication) getApplication();
            // The image is handed over through a static setter on SdeDataApplication, not in the
            // result intent, which carries no extras.
            SdeDataApplication.setImageData(imageData);

            // Cameraを解放する
            mSdeCameraClass.closeCamera();

            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cameraを解放する
            mSdeCameraClass.closeCamera();

            Intent intent = new Intent();
            // The camera is closed on both the finish and the cancel path before the activity
            // ends.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }
}
