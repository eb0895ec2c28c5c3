/*
 * Full-screen, portrait-only camera screen that previews, takes one picture, shows it for retake
 * or confirmation, and hands the result back as base64 JPEG. onCreate reads intent options and
 * waits for the first layout to create the CameraStateMachine and a TextureView. When the texture
 * surface becomes available, the lens facing and view are given to the machine and it is opened.
 * The capture button passes a listener to takePicture; the listener decodes, rotates and
 * recompresses the image into imageData, and the finish button stores it through
 * SdeDataApplication. An orientation listener counter-rotates the controls because the screen
 * itself stays portrait, and pinch gestures drive the zoom.
 */
package com.zenlabex.jp.sde4sd.commons.camera.camera2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.data.SdeCameraImageData;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;
import com.zenlabex.jp.sde4sd.commons.camera.SecureCameraOption;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.state.CameraPermissionCheckState;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class SdeCamera2Activity extends Activity {
    private static final String TAG = "SdeCamera2Activity";
    private static final String SURFACE_TEXTURE_LISTENER = "SurfaceTextureListener";

    private TextureView previewView;
    private PreviewOrientationEventListener orientationListener;
    private CameraStateMachine cameraStateMachine;
    private ScaleGestureDetector scaleGestureDetector;
    private MediaActionSound shutterSound;

    /**
     * Stays an empty array until a picture has been processed; the finish button encodes whatever
     * is here.
     */
    private byte imageData[] = new byte[0];
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Holds the defaults of SecureCameraOption until setCameraOption overrides them from intent
     * extras.
     */
    private SecureCameraOption cameraOption = new SecureCameraOption();

    private static final String FACING_BACK  = "back";
    private static final String FACING_FRONT = "front";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdecamera);

        setCameraOption();

        // Camera and preview setup is deferred until cameraPreview has been laid out.
        initUiAfterMeasured();

        this.orientationListener = new PreviewOrientationEventListener(this);
        this.scaleGestureDetector = new ScaleGestureDetector(this, onScaleGestureListener);

        this.shutterSound = new MediaActionSound();
        // Loading in advance lets the shutter click play without delay when the image arrives.
        this.shutterSound.load(MediaActionSound.SHUTTER_CLICK);

        this.setOnClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The machine is still null before the first layout; after a pause has closed the camera,
        // resume reopens it.
        if (this.cameraStateMachine != null) {
            this.cameraStateMachine.open();
        }
        if (this.orientationListener != null) {
            this.orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        if (this.cameraStateMachine != null) {
            this.cameraStateMachine.close();
        }
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }
        // A pause ends the activity only once the camera permission is granted, so a pause while
        // the permission is still missing, such as when the permission dialog is shown, keeps the
        // screen for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            finish();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player loaded in onCreate.
        this.shutterSound.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == CameraStateMachine.REQUEST_PERMISSION_CAMERA) {
            // An empty result array counts as denied; on a grant the camera is reopened only if
            // the machine is still waiting in CameraPermissionCheckState.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SdeCmnLogTrace.d(TAG, "REQUEST_PERMISSION_CAMERA -> GRANTED");
                boolean isDuringPermissionCheck = (this.cameraStateMachine != null
                        && this.cameraStateMachine.state != null
                        && this.cameraStateMachine.state instanceof CameraPermissionCheckState);
                if (isDuringPermissionCheck) {
                    this.cameraStateMachine.open();
                }
            } else {
                SdeCmnLogTrace.w(TAG, "REQUEST_PERMISSION_CAMERA -> DENIED");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ズームイン・アウトのジェスチャ処理は、プレビュー中のみ行う
        if (this.previewView != null && this.previewView.isShown()) {
            // The preview view is hidden by setPreviewDisplay(false) after a capture, so pinching
            // over the result image does not zoom.
            this.scaleGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    // UIの再配置が確定した後に呼び出す
    private void initUiAfterMeasured() {
        final FrameLayout cameraPreview = findViewById(R.id.cameraPreview);
        cameraPreview.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        SdeCmnLogTrace.d(TAG, "onGlobalLayout: " + this);
                        // Removed on first call so the setup below runs once, not on every later
                        // layout pass.
                        cameraPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        initSystemUi();
                        initUiOrientation();
                        initCamera();
                        initViewFinderImage();
                    }
                });
    }

    private void initSystemUi() {
        // From Lollipop on, the status and navigation bars are hidden in sticky immersive mode;
        // older versions only dim them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    private void initUiOrientation() {
        // 画面の向きは縦固定とする
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initCamera() {
        if (this.cameraStateMachine == null) {
            this.cameraStateMachine = new CameraStateMachine(this);
        }

        // The TextureView is inserted at index 0 so it sits behind the other children of
        // cameraPreview.
        if (this.previewView == null) {
            FrameLayout cameraPreview = findViewById(R.id.cameraPreview);
            this.previewView = new TextureView(this);
            this.previewView.setSurfaceTextureListener(this.surfaceTextureListener);
            cameraPreview.addView(previewView, 0);
        }
    }

    private void initViewFinderImage() {
        ImageView viewFinderImage = findViewById(R.id.viewFinderImage);
        // An empty viewfinder option hides the overlay; any other value only makes it visible
        // here.
        if (cameraOption.viewFinderImage.isEmpty()) {
            viewFinderImage.setVisibility(View.INVISIBLE);
        } else {
            viewFinderImage.setVisibility(View.VISIBLE);
        }
    }

    private void setOnClickListeners() {
        ImageButton takePhotoButton = findViewById(R.id.capture);
        takePhotoButton.setOnClickListener(new TakePictureClickListener());
        TextView reCaptureButton = findViewById(R.id.reCapture);
        reCaptureButton.setOnClickListener(new ReCaptureClickListener());
        TextView finishButton = findViewById(R.id.finish);
        finishButton.setOnClickListener(new FinishClickListener());
        TextView cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CancelClickListener());
    }

    private void setCameraOption(){
        Intent intent = getIntent();
        final String facing = intent.getStringExtra("facing");
        if (facing != null) {
            // Only "front" and "back" change the facing; any other value keeps the default.
            switch (facing) {
                case FACING_FRONT:
                    cameraOption.lensFacing = CameraCharacteristics.LENS_FACING_FRONT;
                    break;
                case FACING_BACK:
                    cameraOption.lensFacing = CameraCharacteristics.LENS_FACING_BACK;
                    break;
            }
        }
        final String viewfinderimage = intent.getStringExtra("viewfinderimage");
        if (viewfinderimage != null) {
            cameraOption.viewFinderImage = viewfinderimage;
        }
    }

    private void setPreviewDisplay(boolean isPreviewing) {
        // true shows capture, cancel and the live preview; false shows the captured image with
        // finish and retake.
        int buttonShow = isPreviewing ? View.VISIBLE : View.INVISIBLE;
        int buttonHide = isPreviewing ? View.INVISIBLE : View.VISIBLE;
        ((ImageButton) findViewById(R.id.capture)).setVisibility(buttonShow);
        ((TextView) findViewById(R.id.finish)).setVisibility(buttonHide);
        ((TextView) findViewById(R.id.reCapture)).setVisibility(buttonHide);
        ((ImageView) findViewById(R.id.captureImage)).setVisibility(buttonHide);
        ((TextView) findViewById(R.id.cancel)).setVisibility(buttonShow);
        this.previewView.setVisibility(buttonShow);
    }

    private class PreviewOrientationEventListener extends OrientationEventListener {
        /**
         * Extra degrees beyond 45 that the device must turn past the last orientation before it
         * counts as changed, giving 50 in all.
         */
        private static final int ORIENTATION_HYSTERESIS = 5;
        public int lastRawOrientation = 0;

        public PreviewOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }

            // The sensor angle is made relative to the display rotation, then snapped: with
            // display 0 and last 0, a reading of 100 is 100 away, at least 50, so it becomes 90; a
            // reading of 40 stays 0.
            int rawOrientation = roundOrientation(orientation - getDegrees(), this.lastRawOrientation);
            if (rawOrientation != this.lastRawOrientation) {
                SdeCmnLogTrace.d(TAG, "onOrientationChanged");
                adjustViewRotations(rawOrientation);
                adjustCaptureImageSize(rawOrientation);
            }
            // Stored on every event; the capture listener reads it to rotate the picture.
            this.lastRawOrientation = rawOrientation;
        }

        private void adjustViewRotations(int rawOrientation) {
            ImageButton captureButton = findViewById(R.id.capture);
            TextView reCaptureButton = findViewById(R.id.reCapture);
            TextView finishButton = findViewById(R.id.finish);
            ImageView viewFinderImage = findViewById(R.id.viewFinderImage);
            ImageView captureImage = findViewById(R.id.captureImage);
            TextView cancelButton = findViewById(R.id.cancel);

            // Rotating the controls opposite to the device keeps them upright while the activity
            // stays portrait.
            final float rotation = rawOrientation * -1;
            captureButton.setRotation(rotation);
            reCaptureButton.setRotation(rotation);
            finishButton.setRotation(rotation);
            viewFinderImage.setRotation(rotation);
            captureImage.setRotation(rotation);
            cancelButton.setRotation(rotation);

            // Only at 90 and 270 is the viewfinder shifted sideways, in opposite directions; at
            // other angles the shift is cleared.
            if (rawOrientation == 90) {
                viewFinderImage.setTranslationX(210);
            } else if (rawOrientation == 270) {
                viewFinderImage.setTranslationX(-210);
            } else {
                viewFinderImage.setTranslationX(0);
            }
        }

        private void adjustCaptureImageSize(int rawOrientation) {
            ImageView captureImage = findViewById(R.id.captureImage);
            FrameLayout cameraPreview = findViewById(R.id.cameraPreview);
            int displayWidth = cameraPreview.getWidth();
            int displayHeight = cameraPreview.getHeight();
            // When device plus display rotation is 90 or 270, width and height are swapped, so the
            // rotated captured image fills the preview area: raw 90 with display 0 gives 90 % 180
            // != 0, a swap.
            if ((rawOrientation + getDegrees()) % 180 != 0) {
                displayWidth = cameraPreview.getHeight();
                displayHeight = cameraPreview.getWidth();
            }
            SdeCmnLogTrace.d(TAG, "adjustCaptureImageSize: " + displayWidth + "x" + displayHeight);

            ViewGroup.LayoutParams captureImageLayout = captureImage.getLayoutParams();
            captureImageLayout.width = displayWidth;
            captureImageLayout.height = displayHeight;
            captureImage.setLayoutParams(captureImageLayout);
        }

        private int getDegrees() {
            int degrees;
            // Maps the display's rotation constant to degrees; an unknown value is treated as 0.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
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
                default:
                    degrees = 0;
                    break;
            }
            return degrees;
        }

        private int roundOrientation(int orientation, int referenceOrientation) {
            boolean isOrientationChanged = true;
            // An unknown reference always counts as changed; otherwise the distance is measured
            // along the shorter arc.
            if (referenceOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                int dist = Math.abs(orientation - referenceOrientation);
                // Shorter arc: 350 against 0 gives 350, then min(350, 10) = 10, so no change.
                dist= Math.min(dist, 360 - dist);
                isOrientationChanged = dist >= 45 + ORIENTATION_HYSTERESIS;
            }
            if (isOrientationChanged) {
                // Rounds to the nearest multiple of 90 in 0 to 270: 350 gives (395 / 90) * 90 =
                // 360, and % 360 gives 0.
                return (((orientation + 45) / 90) * 90) % 360;
            }
            return referenceOrientation;
        }
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener
            = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            SdeCmnLogTrace.d(SURFACE_TEXTURE_LISTENER, "onSurfaceTextureAvailable");

            // Makes sure a machine exists before it is configured.
            if (cameraStateMachine == null) {
                initCamera();
            }
            // The requested facing is applied, this view is attached, then the camera opens; if no
            // camera has that facing, setLensFacing returns -1 and the previous facing stays.
            cameraStateMachine.setLensFacing(cameraOption.lensFacing);
            cameraStateMachine.previewTextureView = previewView;
            cameraStateMachine.open();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            SdeCmnLogTrace.d(SURFACE_TEXTURE_LISTENER, "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            SdeCmnLogTrace.d(SURFACE_TEXTURE_LISTENER, "onSurfaceTextureDestroyed");
            if (cameraStateMachine != null) {
                // The camera is closed before the view is detached; returning true lets the
                // TextureView release the SurfaceTexture itself.
                cameraStateMachine.close();
                cameraStateMachine.previewTextureView = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // DO NOTHING
        }
    };

    // Preview中プレビューのズーム処理のコールバック
    private final ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // With a threshold of 0, every event whose ratio is not exactly 1.0 changes the zoom.
        private final float SCALE_DELTA_THRESHOLD = 0.0f;
        private float prevScaleFactor = 1.0f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // The super call below returns false, so the detector keeps measuring the factor from
            // the last accepted event; dividing by prevScaleFactor gives the step since the last
            // applied change: factor 1.2 over 1.0 with zoom 2.0 asks for 2.4, which the machine
            // clamps.
            float scaleDelta = scaleFactor / this.prevScaleFactor;
            if (cameraStateMachine != null && SCALE_DELTA_THRESHOLD < Math.abs(scaleDelta - 1.0f)) {
                float zoomScale = cameraStateMachine.getZoomScale();
                cameraStateMachine.setZoomScale(zoomScale * scaleDelta);
                this.prevScaleFactor = scaleFactor;
            }
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Each gesture measures its factor from 1.0 again, so the stored factor is reset to
            // match.
            this.prevScaleFactor = 1.0f;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    };

    // Takeボタン押下（撮影指示）のコールバック
    private class TakePictureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 撮影開始出来ていない場合None
            if (cameraStateMachine == null) { return; }

            boolean result = cameraStateMachine.takePicture(
                    new ImageReader.OnImageAvailableListener() {
                        @Override
                        public void onImageAvailable(ImageReader imageReader) {
                            // Runs when the reader has an image: plays the shutter, hides the
                            // viewfinder, then builds the picture.
                            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                            ImageView viewFinderImage = findViewById(R.id.viewFinderImage);
                            viewFinderImage.setVisibility(View.INVISIBLE);
                            try (ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream()) {
                                Bitmap bitmap = this.makePictureBitmap(imageReader);
                                ImageView captureImage = findViewById(R.id.captureImage);
                                captureImage.setImageBitmap(bitmap);
                                // The rotated bitmap is shown and recompressed as JPEG at quality
                                // 85; its width and height are kept with the bytes for the finish
                                // button.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, imageBuffer);
                                imageWidth = bitmap.getWidth();
                                imageHeight = bitmap.getHeight();
                                imageData = imageBuffer.toByteArray();
                            } catch (Exception e) {
                                SdeCmnLogTrace.e(TAG, "TakePictureCallback# Exception", e);
                            } finally {
                                // The review layout is shown even if decoding failed, leaving
                                // imageData as it was.
                                setPreviewDisplay(false);
                            }
                        }
                        private Bitmap makePictureBitmap(ImageReader imageReader) {
                            // Plane 0 of the acquired image is copied into an array and decoded by
                            // BitmapFactory; the image is closed once its bytes are copied.
                            Image image = imageReader.acquireLatestImage();
                            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                            int rawSize = buffer.remaining();
                            byte[] rawData = new byte[rawSize];
                            buffer.get(rawData);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawSize);
                            image.close();

                            boolean isFacing = (cameraStateMachine.getLensFacing()
                                    == CameraCharacteristics.LENS_FACING_FRONT);
                            // Device orientation is added for the back lens and subtracted for the
                            // front one: with takePictureOrientation 90 and device at 90, back
                            // gives 180 and front gives 0.
                            int degree = (isFacing) ? -1 : 1;
                            int rotate = cameraStateMachine.takePictureOrientation
                                            + orientationListener.lastRawOrientation * degree;

                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotate);
                            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                            // 呼び出し元でmakePictureBitmapの返り値を再利用しているためこの中でreleaseしない
                            ByteBuffer rotateBuffer = ByteBuffer.allocate(rotateBitmap.getByteCount());
                            rotateBitmap.copyPixelsToBuffer(rotateBuffer);

                            return rotateBitmap;
                        }
                    });

            // 撮影指示出来た場合のみ連打を抑止
            if (result) {
                findViewById(R.id.capture).setEnabled(false);
            }
        }
    }

    // 再撮影ボタン押下のコールバック
    private class ReCaptureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Retake clears the shown picture, returns to the preview layout and restores the
            // viewfinder's visibility from the options.
            findViewById(R.id.capture).setEnabled(true);
            ((ImageView) findViewById(R.id.captureImage)).setImageBitmap(null);
            setPreviewDisplay(true);
            initViewFinderImage();
        }
    }

    // 登録ボタン押下のコールバック
    private class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SdeCameraImageData sdeImageData = new SdeCameraImageData();
            // NO_WRAP yields a single line with no line breaks; the data reaches the caller
            // through SdeDataApplication.setImageData, and the result intent itself is empty.
            sdeImageData.base64Data = Base64.encodeToString(imageData, Base64.NO_WRAP);
            sdeImageData.width  = imageWidth;
            sdeImageData.height = imageHeight;

            SdeDataApplication appData = (SdeDataApplication)getApplication();
            SdeDataApplication.setImageData(sdeImageData);

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    // キャンセルボタン押下のコールバック
    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancel returns RESULT_CANCELED with no image data.
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }
}
