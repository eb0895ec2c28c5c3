/*
 * Provides the signature-drawing surface. Touch events feed stroke points to the request manager,
 * and a finished stroke is drawn into an off-screen bitmap that save() exports as a Base64 PNG
 * string. A dedicated thread repaints the surface (bitmap plus the stroke in progress) whenever
 * RedrawListenerImpl's flag is raised. The bitmap is guarded by synchronizing on
 * mBackgroundCanvas, and the redraw flag by the listener's lock. surfaceCreated must run before
 * anything reaches the screen, and surfaceDestroyed stops the thread it started.
 */
package com.zenlabex.jp.sde4sd.commons.signaturedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * サインURI取得画面用サーフェイスビュー。
 */
public class SdeSignatureDialogSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String LOG_TAG = "SdeSignatureDialogSurfaceView";
    /**
     * Default stroke width in pixels, given to Paint.setStrokeWidth; setThickness overrides it
     * later.
     */
    private static final float DEFAULT_THICKNESS = 2f;
    /** 線の色のデフォルト値：black */
    private static final int DEFAULT_COLOR = Color.BLACK;
    /**
     * Starting background fill; mBackgroundColor begins at this value until
     * setCanvasBackgroundColor changes it.
     */
    private static final int DEFAULT_BACKGROUNDCOLOR = Color.WHITE;
    private static final float CORNER_EFFECT_PATH_RADIUS = 25f;

    private final SurfaceHolder mHolder;
    /**
     * Holds every committed stroke and is what save() encodes; its size is fixed from
     * primWidth/primHeight and does not follow surfaceChanged.
     */
    private final Bitmap mBackgroundBitmap;
    /**
     * Besides drawing into the bitmap, this object is the monitor that keeps the drawing thread's
     * reads apart from the UI thread's writes and clears.
     */
    private final Canvas mBackgroundCanvas;
    /**
     * Null until surfaceCreated; a fresh thread is made each time because a finished Java Thread
     * cannot be started again.
     */
    private ViewThread mThread;
    /**
     * Shared by the request manager and ViewThread; its flag and condition are what wake the
     * drawing thread.
     */
    private final RedrawListenerImpl mRedrawListener = new RedrawListenerImpl();
    private final SdeSignatureDialogRequestManager mRequestManager;
    private final Context mContext;
    /**
     * Fill colour used by clearAllCanvas, so a changed background also applies to later clears.
     */
    private int mBackgroundColor = DEFAULT_BACKGROUNDCOLOR;

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     * @param primWidth 描画領域の幅(in pixels)
     * @param primHeight 描画領域の高さ(in pixels)
     */
    public SdeSignatureDialogSurfaceView(final Context context,
                          final int primWidth,
                          final int primHeight) {
        super(context);
        SdeSignatureDialogLog.d(LOG_TAG, "SdeSignatureDialogSurfaceView#IN");
        mContext = context;
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Bitmap.createBitmap throws IllegalArgumentException if either dimension is zero or
        // negative.
        mBackgroundBitmap = Bitmap.createBitmap(primWidth,
                        primHeight, Bitmap.Config.ARGB_8888);
        mBackgroundCanvas = new Canvas(mBackgroundBitmap);
        // SRC mode replaces every pixel including alpha, so the bitmap starts fully opaque rather
        // than blended.
        mBackgroundCanvas.drawColor(DEFAULT_BACKGROUNDCOLOR, PorterDuff.Mode.SRC);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DEFAULT_THICKNESS);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        //フリックの軌跡を角丸矩形風にする。
        paint.setPathEffect(new CornerPathEffect(CORNER_EFFECT_PATH_RADIUS));
        paint.setColor(DEFAULT_COLOR);
        // The paint is handed to the request manager; setColor and setThickness change it
        // afterwards through getPaint(), not through a reference kept here.
        mRequestManager = new SdeSignatureDialogRequestManager(mRedrawListener, paint);
        SdeSignatureDialogLog.d(LOG_TAG, "SdeSignatureDialogSurfaceView#OUT");
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        SdeSignatureDialogLog.d(LOG_TAG, "surfaceCreated#IN");
        // Touches are only forwarded once the surface exists and the drawing thread is about to
        // start.
        setOnTouchListener(new TouchListener());
        mThread = new ViewThread();
        mThread.start();
        // Requests the first frame so the background appears even before any touch.
        mRedrawListener.redraw();
        SdeSignatureDialogLog.d(LOG_TAG, "surfaceCreated#OUT");
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
                               final int width, final int height) {
        SdeSignatureDialogLog.d(LOG_TAG, "surfaceChanged#IN");
        // 他に対応することがないので何もしない
        SdeSignatureDialogLog.d(LOG_TAG, "surfaceChanged#OUT");
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        SdeSignatureDialogLog.d(LOG_TAG, "surfaceDestroyed#IN");
        // Clears the run flag and interrupts a thread blocked in await; it does not wait for the
        // thread to finish.
        mThread.stopThread();
        SdeSignatureDialogLog.d(LOG_TAG, "surfaceDestroyed#OUT");
    }

    /**
     * 背景と描画中の線を指定キャンバスに描画する。
     */
    private void drawTo(final Canvas canvas) {
        SdeSignatureDialogLog.d(LOG_TAG, "drawTo#IN");
        // Holding the monitor means the bitmap is never copied to the screen while a stroke is
        // being committed or the canvas cleared.
        synchronized (mBackgroundCanvas) {
            canvas.drawBitmap(mBackgroundBitmap, 0, 0, null);
            // Drawn after the bitmap so the stroke in progress appears on top of committed
            // strokes.
            mRequestManager.draw(canvas);
        }
        SdeSignatureDialogLog.d(LOG_TAG, "drawTo#OUT");
    }

    /**
     * 描画中の線を背景に描き込む。
     */
    private void drawToBackground() {
        SdeSignatureDialogLog.d(LOG_TAG, "drawToBackground#IN");
        synchronized (mBackgroundCanvas) {
            // Burns the current stroke into the bitmap; the touch handler clears the request
            // manager right after, so the stroke is not drawn twice.
            mRequestManager.draw(mBackgroundCanvas);
        }
        mRedrawListener.redraw();
        SdeSignatureDialogLog.d(LOG_TAG, "drawToBackground#OUT");

    }

    /**
     * 線の色を変更する。
     * @param strColor 色（Hex値）
     */
    public void setColor(final String strColor) {
        SdeSignatureDialogLog.d(LOG_TAG, "setColor#IN (" + strColor + ")");

        try {
            // 不透明度 100% の色指定
            final int color = parseHexString("ff" + strColor);
            mRequestManager.getPaint().setColor(color);
            SdeSignatureDialogLog.d(LOG_TAG, "setColor: " + color);

        } catch (NumberFormatException e) {
            SdeCmnLogTrace.w(LOG_TAG, "setColor# NumberFormatException", e);
            SdeSignatureDialogLog.ex(e, 11, 34);
            SdeSignatureDialogLog.d(LOG_TAG, "setColor:invalid strColor");
        }

        SdeSignatureDialogLog.d(LOG_TAG, "setColor#OUT");
    }

    /**
     * 背景色を変更する。
     * @param strColor 色（Hex値）
     */
    public void setCanvasBackgroundColor(final String strColor) {
        SdeSignatureDialogLog.d(LOG_TAG, "setCanvasBackgroundColor#IN (" + strColor + ")");

        try {
            // 不透明度 100% の色指定
            mBackgroundColor = parseHexString("ff" + strColor);
            // 背景色が変更されたのでキャンバスを更新する
            clearAllCanvas();

        } catch (NumberFormatException e) {
            SdeCmnLogTrace.w(LOG_TAG, "setCanvasBackgroundColor# NumberFormatException", e);
            SdeSignatureDialogLog.ex(e, 11, 34);
            SdeSignatureDialogLog.d(LOG_TAG, "setBackgroundColor:invalid strColor");
        }

        SdeSignatureDialogLog.d(LOG_TAG, "setCanvasBackgroundColor#OUT");
    }

    /**
     * 「aarrggbb」のような形式の文字列をcolor型の数値に直す。int は 32bit なので8桁までの数字のみをとる。
     * @param hexString 「aarrggbb」のような形式の文字列
     * @return color型の数値
     */
    private int parseHexString(final String hexString)
            throws NumberFormatException {
        SdeSignatureDialogLog.d(LOG_TAG, "parseHexString#IN (" + hexString + ")");

        if (hexString == null) {
            SdeSignatureDialogLog.d(LOG_TAG, "parseHexString: hexString is null");
            throw new NumberFormatException();
        }
        // Only an exact length of 8 passes; for example null input becomes "ffnull" in the
        // callers, whose letters are not all hex, so parseColor rejects it.
        final int numberOfDigits = hexString.length();
        SdeSignatureDialogLog.d(LOG_TAG, "parseHexString: numberOfDigits:" + numberOfDigits);
        if (numberOfDigits != 8) {
            SdeSignatureDialogLog.d(LOG_TAG, "parseHexString: invalid numberOfDigits");
            throw new NumberFormatException();
        }

        // Color.parseColor reads "#ff000000" as alpha-red-green-blue, giving 0xFF000000, which is
        // -16777216 as a signed int.
        int result;
        try {
            // 文字列を color 型に直す。(Integer.parseIntでは負数(0x8xxxxxxx-0xfxxxxxxx)を定数にできない)
            result = Color.parseColor("#" + hexString);
        } catch (IllegalArgumentException e) {
            // 処理しやすいように例外を変更
            SdeCmnLogTrace.w(LOG_TAG, "parseHexString# IllegalArgumentException", e);
            SdeSignatureDialogLog.d(LOG_TAG, "parseHexString: invalid numberOfDigits");
            // Rethrown as NumberFormatException so callers need to catch only one exception type.
            throw new NumberFormatException();
        }

        SdeSignatureDialogLog.d(LOG_TAG, "parseHexString#OUT (" + result + ")");
        return result;
    }

    /**
     * 描画線の太さを変更する。
     * @param thickness 線の太さ
     */
    public void setThickness(final int thickness) {
        SdeSignatureDialogLog.d(LOG_TAG, "setThickness#IN (" + thickness + ")");
        // No range check; the int is used as a float pixel width, and Paint treats 0 as a
        // one-pixel hairline.
        mRequestManager.getPaint().setStrokeWidth(thickness);
        SdeSignatureDialogLog.d(LOG_TAG, "setThickness#OUT");
    }

    /**
     * Asks for confirmation first; only the OK button clears, and the null cancel listener just
     * dismisses the dialog. builder.show() must run on the UI thread.
     */
    public void clear() {
        SdeSignatureDialogLog.d(LOG_TAG, "clear#IN");
        final AlertDialog.Builder builder
                = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.msg_clear_sign)
                + System.getProperty("line.separator")
                + getResources().getString(R.string.msg_is_ok));
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        clearAllCanvas();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                null);
        builder.show();
        SdeSignatureDialogLog.d(LOG_TAG, "clear#OUT");
    }

    /**
     * Refills the whole bitmap with mBackgroundColor, erasing committed strokes; a stroke still
     * held by the request manager is not touched here.
     */
    public void clearAllCanvas() {
        SdeSignatureDialogLog.d(LOG_TAG, "clearAllCanvas#IN");
        synchronized (mBackgroundCanvas) {
            mBackgroundCanvas.drawColor(mBackgroundColor, PorterDuff.Mode.SRC);
        }
        mRedrawListener.redraw();
        SdeSignatureDialogLog.d(LOG_TAG, "clearAllCanvas#OUT");
    }

    /**
     * Encodes only committed strokes as lossless PNG (the quality 100 is ignored for PNG). NO_WRAP
     * yields one line without newlines, and the result is "" if an IOException occurs.
     */
    public String save() {
        SdeSignatureDialogLog.d(LOG_TAG, "save#IN");

        String signStr = "";

        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            mBackgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            final byte[] byteArray = stream.toByteArray();
            signStr = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        } catch (IOException e) {
            SdeCmnLogTrace.e(LOG_TAG, "save# IOException", e);
            SdeSignatureDialogLog.ex(e, 11, 34);
            SdeCmnLogTrace.e(LOG_TAG, "save# IOException", e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                SdeCmnLogTrace.e(LOG_TAG, "save# IOException", e);
                SdeSignatureDialogLog.ex(e, 11, 16);
                SdeCmnLogTrace.e(LOG_TAG, "save# IOException", e);
            }
        }

        SdeSignatureDialogLog.d(LOG_TAG, "save#OUT (" + signStr + ")");
        return signStr;
    }

    private class TouchListener implements View.OnTouchListener {
        private static final String LOG_TAG = "TouchListener";
        @Override
        public boolean onTouch(final View v, final MotionEvent e) {
            SdeSignatureDialogLog.d(LOG_TAG, "onTouch#IN");
            // The action is not masked, so pointer events carrying an index, and ACTION_CANCEL,
            // fall to the default branch without committing or clearing the stroke.
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mRequestManager.startPoint(e.getX(), e.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mRequestManager.addPoint(e.getX(), e.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Commit must come before clear; reversing them would discard the stroke.
                drawToBackground();
                mRequestManager.clear();
                break;
            default:
                SdeSignatureDialogLog.d(LOG_TAG, "onTouch#OUT");
                return false;
            }

            SdeSignatureDialogLog.d(LOG_TAG, "onTouch#OUT");
            // Returning true for ACTION_DOWN is what makes Android keep sending the following MOVE
            // and UP events to this listener.
            return true;
        }
    }

    /**
     * 画面の再描画をリクエストするためのインターフェース。
     */
    protected interface RedrawListener {
        /**
         * 再描画をリクエストする。
         */
        void redraw();
    }

    /**
     * Repeated redraw calls before the thread wakes collapse into one repaint, because they only
     * set the flag. didRedraw relies on the caller already holding mLock.
     */
    private class RedrawListenerImpl implements RedrawListener {
        private static final String LOG_TAG = "RedrawListener";
        private final Lock mLock = new ReentrantLock();
        private final Condition mCondition = mLock.newCondition();
        /**
         * Starts true so the thread's first pass paints without waiting for a request.
         */
        private boolean mNeedRedraw = true;
        @Override
        public void redraw() {
            SdeSignatureDialogLog.d(LOG_TAG, "redraw#IN");
            mLock.lock();
            mNeedRedraw = true;
            mCondition.signalAll();
            mLock.unlock();
            SdeSignatureDialogLog.d(LOG_TAG, "redraw#OUT");
        }

        private void didRedraw() {
            SdeSignatureDialogLog.d(LOG_TAG, "didRedraw#IN");
            mNeedRedraw = false;
            SdeSignatureDialogLog.d(LOG_TAG, "didRedraw#OUT");
        }
    }

    /**
     * 描画用スレッド。
     */
    private class ViewThread extends Thread {
        private static final String LOG_TAG = "ViewThread";
        /**
         * Cleared by stopThread and checked once per loop pass, after the current frame finishes.
         */
        private boolean mCanRun = true;

        /**
         * 内部スレッドを中断させる。
         */
        public void stopThread() {
            SdeSignatureDialogLog.d(LOG_TAG, "stopThread#IN");
            mCanRun = false;
            interrupt();
            SdeSignatureDialogLog.d(LOG_TAG, "stopThread#OUT");
        }

        @Override
        public void run() {
            SdeSignatureDialogLog.d(LOG_TAG, "run#IN");
            while (mCanRun) {
                try {
                    // The lock is held through the whole frame, so a redraw call made while
                    // drawing blocks until it is unlocked and then raises the flag again; no
                    // request is lost.
                    mRedrawListener.mLock.lock();
                    while ( !mRedrawListener.mNeedRedraw) {
                        mRedrawListener.mCondition.await();
                    }
                    // lockCanvas returns null when the surface cannot be drawn; the request is
                    // dropped, and the continue still runs the finally block, so the lock is
                    // released.
                    final Canvas canvas = mHolder.lockCanvas();
                    if (canvas == null) {
                        mRedrawListener.didRedraw();
                        continue;
                    }
                    drawTo(canvas);
                    // The flag is cleared before posting, while still holding the lock, so only
                    // redraws after this frame trigger another pass.
                    mRedrawListener.didRedraw();
                    mHolder.unlockCanvasAndPost(canvas);
                } catch (InterruptedException e) {
                    SdeCmnLogTrace.e(LOG_TAG, "run# InterruptedException", e);
                    // Restores the interrupt status after await consumed it; the loop then
                    // re-checks mCanRun, which stopThread clears before interrupting.
                    Thread.currentThread().interrupt();
                } finally {
                    mRedrawListener.mLock.unlock();
                }
            }
            SdeSignatureDialogLog.d(LOG_TAG, "run#OUT");
        }
    }
}
