/*
 * Holds the pen stroke for the signature surface as a Path, together with the last point and a
 * point count, and draws it onto a supplied Canvas. startPoint begins a new path and replaces any
 * previous one; addPoint extends it and asks the listener to redraw; clear drops it. All this
 * state changes under the object's lock, so draw sees a path and count that match.
 */
package com.zenlabex.jp.sde4sd.commons.signaturedialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class SdeSignatureDialogRequestManager {

    private static final String LOG_TAG = "SdeSignatureDialogRequestManager";

    /**
     * 前回登録された座標のX座標を格納します。
     */
    private float mLastX = 0;

    /**
     * 前回登録された座標のY座標を格納します。
     */
    private float mLastY = 0;

    /**
     * ペイントを格納します
     */
    private final Paint mPaint;

    private final SdeSignatureDialogSurfaceView.RedrawListener mRedrawListener;

    private Path mPath;

    /**
     * Counts distinct consecutive points in mPath: 0 means there is nothing to draw, and 1 means a
     * single dot.
     */
    private int mCount = 0;

    public SdeSignatureDialogRequestManager(SdeSignatureDialogSurfaceView.RedrawListener listener, Paint paint) {

        SdeSignatureDialogLog.d(LOG_TAG, "SdeSignatureDialogRequestManager#IN");

        mRedrawListener = listener;

        mPaint = paint;

        SdeSignatureDialogLog.d(LOG_TAG, "SdeSignatureDialogRequestManager#OUT");
    }

    /**
     * Returns the Paint passed to the constructor, so changes made through it affect drawing here.
     */
    public Paint getPaint() {

        SdeSignatureDialogLog.d(LOG_TAG, "getPaint#IN");
        SdeSignatureDialogLog.d(LOG_TAG, "getPaint#OUT");

        return mPaint;
    }

    public synchronized void startPoint(float x, float y) {

        SdeSignatureDialogLog.d(LOG_TAG, "startPoint#IN");

        mPath = new Path();
        mPath.moveTo(x, y);
        mLastX = x;
        mLastY = y;
        mCount = 1;

        SdeSignatureDialogLog.d(LOG_TAG, "startPoint#OUT");

    }

    public void addPoint(float x, float y) {

        SdeSignatureDialogLog.d(LOG_TAG, "addPoint#IN");
        synchronized (this) {

            Path path = mPath;

            // Points that arrive before any startPoint, or after clear, are ignored and trigger no
            // redraw.
            if (path == null) {

                SdeSignatureDialogLog.d(LOG_TAG, "addPoint#OUT");
                return;
            }

            // A repeated point is skipped, so it neither extends the path nor raises mCount, but a
            // redraw is still requested.
            if (mLastX != x || mLastY != y) {
                path.lineTo(x, y);
                mLastX = x;
                mLastY = y;
                mCount = mCount + 1;
            }
        }
        mRedrawListener.redraw();

        SdeSignatureDialogLog.d(LOG_TAG, "addPoint#OUT");
    }

    public synchronized void clear() {

        SdeSignatureDialogLog.d(LOG_TAG, "clear#IN");

        mPath = null;
        mCount = 0;

        SdeSignatureDialogLog.d(LOG_TAG, "clear#OUT");
    }

    public synchronized void draw(Canvas canvas) {

        SdeSignatureDialogLog.d(LOG_TAG, "draw#IN");
        if (mCount > 0) {
            // A path holding only moveTo draws nothing, so a single point is painted as a filled
            // circle whose diameter equals the stroke width; a width of 6 gives radius 3. The
            // shared Paint then gets its previous style back.
            if (mCount < 2) {
                float mLastWidth = mPaint.getStrokeWidth();
                Paint.Style savedStyle = mPaint.getStyle();
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mLastX, mLastY, mLastWidth / 2, mPaint);
                mPaint.setStyle(savedStyle);
            } else {
                canvas.drawPath(mPath, mPaint);
            }
        }


        SdeSignatureDialogLog.d(LOG_TAG, "draw#OUT");
    }
}
