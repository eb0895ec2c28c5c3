/*
 * Lets the user draw freehand over a captured page image and scroll it vertically with two
 * fingers. On the UI thread, touch events become segment requests (previous point, current point)
 * queued in a request manager. A ViewThread takes them in batches, draws lines or end dots onto a
 * transparent memo bitmap, then composites background and memo onto the surface through a
 * translation matrix. A point whose x is -1 marks a stroke boundary. The hosting activity supplies
 * the capture bitmap, color and thickness, and the surface callbacks create and stop the thread.
 */
package com.zenlabex.jp.sbrowser4android.securesketch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Toast;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlSecureSketchActivityPub;

import java.util.LinkedList;

/**
 * Assumes its Context is an SdeCntlSecureSketchActivityPub; every cast of mContext fails
 * otherwise.
 */
public class SdeSecureSketchSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
	private static final String LOG_TAG = "SdeSignatureDialogSurfaceView";

	private Context mContext;
	private ViewThread mThread;
	/**
	 * Set by the UI thread when a pinch starts so the drawing thread drops the next batch it
	 * takes; the thread clears it, and volatile makes the write visible across threads.
	 */
	private volatile boolean CancelFlag = false;
	/**
	 * True once the first finger has moved 3px or more from its down point in this stroke, so
	 * later small moves no longer count as a long tap.
	 */
	private boolean WrittingFlag = false;
	/**
	 * Set when moves stay within 3px of the down point before any writing; on lift the stroke
	 * becomes a dot there.
	 */
	private boolean LongtapFlag = false;
	/**
	 * Two-finger scroll mode, entered only when the second finger lands within 30ms of the gesture
	 * start; while set, moves scroll instead of draw.
	 */
	private boolean ScrollFlag = false;
	/**
	 * -1 in mPointerID2 means no second finger is tracked.
	 */
	private int mPointerID1 = 0;
	private int mPointerID2 = 0;
	/**
	 * Screen position of the first finger at ACTION_DOWN, the reference for the 3px test and the
	 * long-tap dot.
	 */
	private float mX = 0, mY = 0;

	/**
	 * Only the Y value is assigned in this class, so scrolling is vertical.
	 */
	private float mDisplacementX, mDisplacementY;
	private SurfaceHolder mHolder = null;
	private Canvas mCanvas;
	private Bitmap mBmpBackGround;
	private Canvas mCanvasBackGround;
	private Bitmap mBmpMemo;
	private Canvas mCanvasMemo;
	private Paint memoPaint = null; // メモ用ペイント
	private Paint endPaint = null;
	/**
	 * Lowest allowed vertical translation, never above 0; drawBitmaps clamps between this and 0.
	 */
	private float maxUnderPosition;
	/**
	 * Committed scroll translation, changed only when a scroll gesture ends.
	 */
	private Matrix mMatrix = new Matrix();
	private SdeSecureSketchRequestManager<SdeSecureSketchRequest<PointF>> mReqMgr = null;
	
	/**
	 * Layer origin in screen coordinates, kept in step with mMatrix so touches map onto memo
	 * bitmap coordinates.
	 */
	private float mLeftMemo = 0, mTopMemo = 0;
	private PointF mPinchCenterStart = new PointF();

	/**
	 * (-1, -1) is the break marker: a previous point at -1 means the stroke has no earlier point,
	 * a current point at -1 ends the stroke.
	 */
	private PointF mCurrentPoint = new PointF(-1, -1);
	private PointF mPreviousPoint = new PointF(-1, -1);
	

	public SdeSecureSketchSurfaceView(Context context) {
		super(context);
		SdeCmnLogTrace.d(LOG_TAG, LOG_TAG + "#IN");

		memoPaint = new Paint();
		memoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.mHolder = this.getHolder();
		this.mHolder.addCallback(this);
		mContext = context;
		SdeCmnLogTrace.d(LOG_TAG, LOG_TAG + "#OUT");

	}


	private class ViewThread extends Thread {
		private static final String LOG_TAG = "ViewThread";		
		private boolean mCanRun = true;
		public ViewThread() {
		}

		/**
		 * The run loop ends only when takeRequest returns null, which its comment ties to this
		 * interrupt.
		 */
		public void stopThread() {
			SdeCmnLogTrace.d(LOG_TAG, "stopThread#IN");
			this.mCanRun = false;
			interrupt();
			SdeCmnLogTrace.d(LOG_TAG, "stopThread#OUT");
		}

		@Override
		public void run() {
			SdeCmnLogTrace.d(LOG_TAG, "run#IN");
			// Round caps and joins let consecutive short segments form a smooth line; color and
			// width are set per stroke in ACTION_DOWN.
			memoPaint.setAntiAlias(true);
			memoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			memoPaint.setStrokeCap(Paint.Cap.ROUND);
			memoPaint.setStrokeJoin(Paint.Join.ROUND);

			LinkedList<SdeSecureSketchRequest<PointF>> requests;
			while (true) {
				SdeCmnLogTrace.d(LOG_TAG, "run: before takeRequest");
				requests = mReqMgr.takeRequest();
				SdeCmnLogTrace.d(LOG_TAG, "run: after takeRequest");

				if (requests == null) {
					// interrupted
					SdeCmnLogTrace.d(LOG_TAG, "run: cancelled");
					SdeCmnLogTrace.d(LOG_TAG, "run#OUT");
					return;
				}
				// A batch taken while CancelFlag is set holds segments from before a pinch; it is
				// dropped and the flag cleared, but the surface is still redrawn.
				if ((CancelFlag != true)) {
					for (SdeSecureSketchRequest<PointF> request : requests) {
						PointF start = request.getPreviousPoint();
						PointF end = request.getCurrentPoint();
						SdeCmnLogTrace.d(LOG_TAG,
								"run: " + start.x + ", " + start.y + " -> "
										+ end.x + ", " + end.y);
						
						// First segment of a stroke has no earlier point to connect, so nothing is
						// drawn.
						if (start.x == -1) {
							SdeCmnLogTrace.d(LOG_TAG, "run: start is breakpoint");
							continue;
						}
						
						// End marker: a circle of half the pen thickness at the last point, e.g.
						// thickness 10 gives radius 5, so a single-point stroke still leaves a
						// dot.
						if (end.x == -1) {
							if (endPaint == null) {
								endPaint = new Paint();
							}
							endPaint.setColor(((SdeCntlSecureSketchActivityPub) mContext).mSelectedColor);
							mCanvasMemo.drawCircle(start.x, start.y, ((SdeCntlSecureSketchActivityPub) mContext).mPickerThickness.getValue()/2.0F, endPaint);
							continue;
						}
						
						// ポイント移動の線を引く
						mCanvasMemo.drawLine(start.x, start.y, end.x, end.y,
								memoPaint);
					}
				} else {
					CancelFlag = false;
				}
				drawBitmaps(mMatrix);
			}
		}
	}

	/**
	 * Copies mMatrix and adds the current displacement, so a scroll in progress can be shown
	 * without changing the committed matrix.
	 */
	private Matrix calculateMatrix() {
		Matrix matrix = new Matrix(mMatrix);
		matrix.postTranslate(mDisplacementX, mDisplacementY);
		return matrix;
	}

	/*
	 * レイヤーの原点を計算する。
	 */
	private void calculateLayerOrigin() {
		// Capped at 0 and floored at maxUnderPosition: with mTopMemo 0, displacement -200 and
		// floor -500 it becomes -200; a further -400 gives -600, raised to -500.
		mTopMemo = mTopMemo + mDisplacementY < 0 ? mTopMemo + mDisplacementY : 0;
		mTopMemo = mTopMemo > maxUnderPosition ? mTopMemo : maxUnderPosition;
	}

	@Override
	protected void onDetachedFromWindow() {
		SdeCmnLogTrace.d(LOG_TAG, "recycle");
		mContext = null;
		mReqMgr.clear();
		mReqMgr = null;
		mBmpMemo.recycle();
		mBmpMemo = null;
		// This is the activity's mBmpCapture object itself, so recycling it also invalidates the
		// activity's capture.
		mBmpBackGround.recycle();
		mBmpBackGround = null;
		super.onDetachedFromWindow();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		SdeCmnLogTrace.d(LOG_TAG, "surfaceCreated++");
		// Must exist before the thread starts, since run calls takeRequest on it at once.
		mReqMgr = new SdeSecureSketchRequestManager<SdeSecureSketchRequest<PointF>>();
		this.setOnTouchListener(new TouchListener());		
		
		mThread = new ViewThread();
		mThread.start();

		// First creation allocates and clears the memo; a later recreation only redraws the
		// existing drawing.
		if (mBmpMemo == null) {
			if (initAllCanvas(((SdeCntlSecureSketchActivityPub) mContext).mBmpCapture.getWidth(),
					((SdeCntlSecureSketchActivityPub) mContext).mBmpCapture.getHeight())) {
				clearAllCanvas();
			}
		} else {
			drawBitmaps(mMatrix);
		}
		SdeCmnLogTrace.d(LOG_TAG, "surfaceCreated--");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		SdeCmnLogTrace.d(LOG_TAG, "surfaceChanged++");
		Bitmap memoBmp = null;
		// The copy is restored at the top-left of the new memo bitmap and is clipped if the width
		// shrank.
		if (mBmpMemo != null) {
			memoBmp = mBmpMemo.copy(Bitmap.Config.ARGB_8888, true);
		}		
		
		if (initAllCanvas(width, ((SdeCntlSecureSketchActivityPub) mContext).mBmpCapture.getHeight())) {
			if (mCanvasMemo != null) {
				mCanvasMemo.drawColor(Color.TRANSPARENT, Mode.SRC);
				if (memoBmp != null) {
					mCanvasMemo.drawBitmap(memoBmp, 0, 0, null);
				}
			}
		}
		
		Configuration configuration = this.getResources().getConfiguration();
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		
		// E.g. 800dp at density 2 is 1600px; with a 2400px capture and a 100px picker this gives
		// -900, so content scrolls up 900px; a short capture gives 0 and no scroll.
		maxUnderPosition = Math.min(0, (configuration.screenHeightDp * metrics.density)
				- mCanvasBackGround.getHeight() - ((SdeCntlSecureSketchActivityPub) mContext).mPickerThickness.getHeight());
		SdeCmnLogTrace.d(LOG_TAG, "surfaceChanged--");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		SdeCmnLogTrace.d(LOG_TAG, "surfaceDestroyed++");
		mThread.stopThread();
		mThread = null;
		SdeCmnLogTrace.d(LOG_TAG, "surfaceDestroyed--");
	}
	
	private boolean initAllCanvas(int width, int height) {
		boolean result = true;
		try {
			setBackGround();
			mBmpMemo = Bitmap.createBitmap(width, ((SdeCntlSecureSketchActivityPub) mContext).mBmpCapture.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvasMemo = new Canvas(mBmpMemo);
		} catch (OutOfMemoryError e) {
			SdeCmnLogTrace.e(LOG_TAG, "initAllCanvas# OutOfMemoryError " + e.getMessage());
			// 「発生しました」エラー
			Toast.makeText(mContext, "OutOfMemory",
					Toast.LENGTH_LONG).show();
			result = false;
		} catch (Exception e) {
			SdeCmnLogTrace.e(LOG_TAG, "initAllCanvas# Exception", e);
		}
		return result;
	}

	private boolean setBackGround() {
		mBmpBackGround = ((SdeCntlSecureSketchActivityPub) mContext).mBmpCapture;
		mCanvasBackGround = new Canvas(mBmpBackGround);
		return true;
	}

	private void clearAllCanvas() {
		SdeCmnLogTrace.d(LOG_TAG, "clearAllCanvas++");
		// TRANSPARENT with SRC replaces every pixel, erasing the drawing instead of blending over
		// it.
		mCanvasMemo.drawColor(Color.TRANSPARENT, Mode.SRC);

		drawBitmaps(mMatrix);
		SdeCmnLogTrace.d(LOG_TAG, "clearAllCanvas--");
	}

	public void clear() {
		SdeCmnLogTrace.d(LOG_TAG, "clear++");
		clearAllCanvas();
		SdeCmnLogTrace.d(LOG_TAG, "clear--");
	}

	private void drawBitmaps(Matrix matrix) {
		
		// Null while the surface is unavailable, so the frame is skipped; this runs from both the
		// drawing thread and the UI thread.
		mCanvas = mHolder.lockCanvas();
		if (mCanvas == null) {
			return;
		}

		
		float[] values = new float[9];

		matrix.getValues(values);

		// Clamping overwrites the passed matrix, so mMatrix is clamped in place when passed; e.g.
		// TRANS_Y 50 becomes 0, and -1000 with floor -900 becomes -900.
		if (values[Matrix.MTRANS_Y] > 0) {
			matrix.setTranslate(0, 0);
		} else if (values[Matrix.MTRANS_Y] < maxUnderPosition) {
			matrix.setTranslate(0, maxUnderPosition);
		}

		mCanvas.drawColor(Color.TRANSPARENT, Mode.SRC);
		if (mBmpBackGround != null) {
			mCanvas.drawBitmap(mBmpBackGround, matrix, null);
		}
		if (mBmpMemo != null) {
			mCanvas.drawBitmap(mBmpMemo, matrix, null);
		}
		
		mHolder.unlockCanvasAndPost(mCanvas);
	}
	
	private void putRequest(MotionEvent event, int ptrIndex) {
		// Each point is a new PointF, so queued requests keep their own coordinates as
		// mPreviousPoint moves on.
		mCurrentPoint = calculatePointOnLayer(event, ptrIndex);
		SdeSecureSketchRequest<PointF> request = new SdeSecureSketchRequest<PointF>(
				mPreviousPoint, mCurrentPoint);
		mReqMgr.putRequest(request);
		mPreviousPoint = mCurrentPoint;
	}

	private void putEndPointRequest() {
		// If the stroke queued no point, the previous point is still -1 and the thread skips this
		// request.
		mCurrentPoint = new PointF(-1, -1);
		SdeSecureSketchRequest<PointF> request = new SdeSecureSketchRequest<PointF>(
				mPreviousPoint, mCurrentPoint);
		mReqMgr.putRequest(request);
		mPreviousPoint = mCurrentPoint;
	}
	
	/*
	 * レイヤー上の座標に変換する。
	 * @param pointerIndex: 処理対象のpointer index
	 */
	private PointF calculatePointOnLayer(MotionEvent event, int pointerIndex) {
		return calculatePointOnLayer(event.getX(pointerIndex),
				event.getY(pointerIndex));
	}

	private PointF calculatePointOnLayer(float x, float y) {
		PointF onLayer = new PointF();
		// E.g. with mTopMemo -200 a touch at y 300 maps to layer y 500.
		onLayer.x = (x - mLeftMemo) / 1;
		onLayer.y = (y - mTopMemo) / 1;
		return onLayer;
	}
	
	/*
	 * ピンチの中心位置(2つの指の中点)を求める。
	 */
	private PointF calculatePinchCenterPosition(MotionEvent event) {
		PointF centerPosition = new PointF();
		// Uses pointer indexes 0 and 1, so the event must hold at least two pointers.
		centerPosition.x = (event.getX(0) + event.getX(1)) / 2;
		centerPosition.y = (event.getY(0) + event.getY(1)) / 2;
		SdeCmnLogTrace.d(LOG_TAG, "calculateCenterPosition: x:"
				+ centerPosition.x + ", y:" + centerPosition.y);

		return centerPosition;
	}
	
	private class TouchListener implements OnTouchListener {
		private static final String LOG_TAG = "TouchListener";
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int pntIdx = event.getActionIndex();
			int pntId = event.getPointerId(pntIdx);
			float x = event.getX(pntIdx);
			float y = event.getY(pntIdx);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:		// down of the 1st finger
				SdeCmnLogTrace.d(LOG_TAG, "down");
				memoPaint.setColor(((SdeCntlSecureSketchActivityPub) mContext).mSelectedColor);
				// Read once per stroke; nothing is queued on down, the first request comes with
				// the first real move.
				memoPaint.setStrokeWidth(((SdeCntlSecureSketchActivityPub) mContext).mPickerThickness.getValue());
				mPointerID1 = pntId;
				mPointerID2 = -1;
				CancelFlag = false;
				mX = x;
				mY = y;
				SdeCmnLogTrace.d(LOG_TAG, "ptrIndex " + event.findPointerIndex(mPointerID1));
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // down of the 2nd finger and
													// over
				SdeCmnLogTrace.d(LOG_TAG, "2nd finger");
				if (mPointerID2 == -1) {
					mPointerID2 = pntId;

					// 2点目として認識するまで 30ms 以下とする。
					long dtime = event.getEventTime() - event.getDownTime();
					// Down time is the first finger's, so a later second finger leaves drawing
					// with one finger and no scroll.
					if (dtime < 30) {
						SdeCmnLogTrace.d(LOG_TAG, "2nd finger < 30 ");

						// Drops queued segments and marks the in-flight batch for discard, so a
						// pinch leaves no stray stroke.
						mReqMgr.clear();
						mPinchCenterStart = calculatePinchCenterPosition(event);
						CancelFlag = true;
						ScrollFlag = true;
						LongtapFlag = false;
					}
				}
				// falls through to the move handling
			case MotionEvent.ACTION_MOVE:
				// Also reached from ACTION_POINTER_DOWN, so scrolling redraws at once.
				if (ScrollFlag) {
					SdeCmnLogTrace.d(LOG_TAG, "move view in " + mPointerID1);
					multiTouchActionMove(event);
					return true;
				} else {
					if (mPointerID1 < 0) {
						break;
					}
					SdeCmnLogTrace.d(LOG_TAG, "firstfinger move ");
					int ptrIndex = event.findPointerIndex(mPointerID1);
					SdeCmnLogTrace.d(LOG_TAG, "ptrIndex " + ptrIndex);
					if (ptrIndex < 0) {
						break;
					}
					if ((Math.abs(mX - event.getX(ptrIndex)) < 3 && Math
							.abs(mY - event.getY(ptrIndex)) < 3)) {
						// not move like longtap
						if (WrittingFlag != true) {
							LongtapFlag = true;
						}
						break;
					}
					WrittingFlag = true;
					LongtapFlag = false;
					putRequest(event, ptrIndex);
				}
				break;
			case MotionEvent.ACTION_UP: // final finger up
			case MotionEvent.ACTION_CANCEL:
				SdeCmnLogTrace.d(LOG_TAG,
						"mPointerID1 up cancel in pntIdx"
								+ event.getPointerId(pntIdx));

				// A still press becomes a dot: the down point is queued as a first segment, then
				// the end marker draws a circle there. A tap with no move events draws nothing.
				if (LongtapFlag == true) {
					// event不要、座標だけ必要
					MotionEvent firsteve = MotionEvent.obtainNoHistory(event);
					firsteve.setLocation(mX, mY);
					putRequest(firsteve, 0);
					LongtapFlag = false;
				}

				if (mPointerID1 == -1) {
					break;
				}
				// Resetting both points to -1 keeps the next stroke from joining this one.
				if (ScrollFlag != true) {
					putEndPointRequest();
					mPreviousPoint.x = -1;
					mPreviousPoint.y = -1;
					mCurrentPoint.x = -1;
					mCurrentPoint.y = -1;
				} else {
					mReqMgr.clear();
				}
				WrittingFlag = false;
				ScrollFlag = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				SdeCmnLogTrace.d(LOG_TAG, "point up ");
				// Lifting either finger commits the displacement to mMatrix and the layer origin,
				// then re-dispatches as ACTION_UP to reset the flags.
				if (ScrollFlag) {
					PointF centerPosition = calculatePinchCenterPosition(event);
					mDisplacementY = centerPosition.y
							- mPinchCenterStart.y;
					mMatrix = calculateMatrix();
					calculateLayerOrigin();
					event.setAction(MotionEvent.ACTION_UP);
					onTouch(v, event);
					return true;
				} else {
					// Lifting the drawing finger ends the stroke as a full up; lifting the second
					// only forgets it.
					SdeCmnLogTrace.d(LOG_TAG, "mPointerID1 up " + mPointerID1);
					SdeCmnLogTrace.d(LOG_TAG, "mPointerID2 up " + mPointerID2);
					// MotionEvent pntIdx の方が取得データ
					if (mPointerID1 == pntId) {
						SdeCmnLogTrace.d(LOG_TAG, "mPointerID1 up in");
						event.setAction(MotionEvent.ACTION_UP);
						onTouch(v, event);
						return true;
					} else {
						if (mPointerID2 == pntId) {
							SdeCmnLogTrace.d(LOG_TAG, "mPointerID2 up in");
							mPointerID2 = -1;
						}
					}
					return true;
				}
			// Returning false leaves unhandled actions unconsumed.
			default:
				// do nothing here
				SdeCmnLogTrace.d(LOG_TAG, "defo");
				return false;
			}
			return true;
		}
	}
	
	private void multiTouchActionMove(MotionEvent event) {
		SdeCmnLogTrace.d(LOG_TAG, "multiTouchActionMove++");
		PointF scrollParam = calculatePinchCenterPosition(event);
		// Shown through a temporary matrix; mMatrix and mTopMemo change only when a finger lifts.
		mDisplacementY = scrollParam.y - mPinchCenterStart.y;
		drawBitmaps(calculateMatrix());
		SdeCmnLogTrace.d(LOG_TAG, "multiTouchActionMove--");
	}
}
