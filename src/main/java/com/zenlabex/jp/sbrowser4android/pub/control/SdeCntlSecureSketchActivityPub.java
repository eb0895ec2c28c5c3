/*
 * Activity for drawing over a browser capture. It locks the current orientation, measures the real
 * screen size, takes its own copy of the capture bitmap held by the application object, and then
 * builds a sketch surface sized from that bitmap and the screen. The clear and finish buttons and
 * the color label/swatch all report to onTouch, which acts only when a touch is released. The
 * color swatch opens a palette dialog that is built once and reused. The bitmap copy is recycled
 * in onDestroy.
 */
package com.zenlabex.jp.sbrowser4android.pub.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;
import com.zenlabex.jp.sbrowser4android.securesketch.SdeSecureSketchSurfaceView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * セキュアスケッチ制御Activityクラス
 */
public class SdeCntlSecureSketchActivityPub extends Activity implements OnTouchListener{
	private static final String LOG_TAG = "SdeCntlSecureSketchActivityPub"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SdeCmnLogTrace.d(LOG_TAG, "onCreate#IN");
		//端末の向きを固定
		int orientation = getWindowManager().getDefaultDisplay().getRotation();
		// The current rotation is mapped to a fixed orientation so that turning the device does
		// not recreate the activity and lose the drawing. ROTATION_180 has no case, so in that
		// position no orientation is requested.
		switch (orientation) {
		case Surface.ROTATION_0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Surface.ROTATION_90:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Surface.ROTATION_270:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and Android throws if it is
		// called afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトルバーを非表示

		// initSize must run before makeDrawView, which reads size.y to compute the surface height.
		this.initSize();

		Point tmpSize = new Point();
		Display disp = getWindowManager().getDefaultDisplay();
		disp.getSize(tmpSize);

		//画面のDpiを取得してframeの高さを作成
		float scale = getResources().getDisplayMetrics().density;

		// Converts 80 dp into pixels. For example, a density of 2.0 gives frameHeight = 160 px.
		frameHeight = 80.0f * scale;

		setContentView(R.layout.activity_securesketch);

		// Bitmap.copy makes a new mutable ARGB_8888 bitmap, so this activity owns its own copy
		// before the application's reference is cleared. This must happen before makeDrawView,
		// which reads mBmpCapture's width.
		mBmpCapture = ((SdeDataApplication)getApplicationContext()).getbrowserCaptureData().copy(Bitmap.Config.ARGB_8888, true);
		((SdeDataApplication)getApplicationContext()).clearbrowserCaptureData();

		this.makeDrawView();

		mPickerThickness = (NumberPicker)findViewById(R.id.securesketch_numberPicker);
		// Thickness ranges from 1 to 20 and starts at 5. Blocking descendant focus keeps the
		// picker's inner text field from taking focus for typing.
		mPickerThickness.setMaxValue(20);
		mPickerThickness.setMinValue(1);
		mPickerThickness.setValue(5);
		mPickerThickness.setFocusable(false);
		mPickerThickness.setFocusableInTouchMode(false);
		mPickerThickness.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		mBtnClear = (TextView)findViewById(R.id.clear);
		mBtnClear.setOnTouchListener(this);
		mBtnFinish = (TextView)findViewById(R.id.end);
		mBtnFinish.setOnTouchListener(this);
		mSelectedImageLabel = (TextView)findViewById(R.id.securesketch_color_title);
		mSelectedImageLabel.setOnTouchListener(this);
		mSelectedImageView = (ImageView)findViewById(R.id.securesketch_selected_imageview);
		mSelectedImageView.setOnTouchListener(this);

		// The starting color is read from the swatch's background in the layout, which must be a
		// ColorDrawable or this cast fails.
		mSelectedColor = ((ColorDrawable)mSelectedImageView.getBackground()).getColor();

		SdeCmnLogTrace.d(LOG_TAG, "onCreate#OUT");
	}
	/*
	 *  (非 Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SdeCmnLogTrace.d(LOG_TAG, "onTouch#IN");
		// Only ACTION_UP triggers an action. Because true is returned for every event, the whole
		// gesture stays with these views.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if(v.equals(mSelectedImageLabel) || v.equals(mSelectedImageView)){
				this.changeColor();
			}else if(v.equals(mBtnClear)) {
				mSignView.clear();
			}else if(v.equals(mBtnFinish)) {
				this.finish();
			}
		}
		SdeCmnLogTrace.d(LOG_TAG, "onTouch#OUT (true)");
		return true;
	}

	@Override
	public void onDestroy(){
		SdeCmnLogTrace.d(LOG_TAG, "onDestroy#IN");
		// recycle frees the copied bitmap's pixel memory, and the field is then cleared.
		mBmpCapture.recycle();
		mBmpCapture = null;
		super.onDestroy();
		SdeCmnLogTrace.d(LOG_TAG, "onDestroy#OUT");
	}

	/** バックグランド画像 */
	public Bitmap mBmpCapture;

	/*-------------------------------------------------------------------*
	 * 画面操作
	 */

	/** スケッチ描画View */
	private SdeSecureSketchSurfaceView mSignView;

	/** スケッチ線の太さ設定用ピッカー */
	public NumberPicker mPickerThickness;

	private TextView mBtnClear;
	private TextView mBtnFinish;
	private TextView mSelectedImageLabel;
	/** 色選択ポップアップ用AlertDialog */
	private AlertDialog mColorSelectDialog;
	public ImageView mSelectedImageView;

	/** 選択された色 */
	public int mSelectedColor;

	private float frameHeight; //frameの高さ

	/**********************************************/
	/**
	 * スケッチView生成
	 */
	public void makeDrawView() {
		// On the first call mSignView is still null, so cleanupView does nothing.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.securesketch_surface_layout);

		//既存のViewを解放
		cleanupView(mSignView);

		//描画エリアを生成
		mSignView = new SdeSecureSketchSurfaceView(this);
		//Windowの大きさを元にViewのサイズを設定 frameの高さ分下げることで上下のbuttonが押せる
		int width = (int) mBmpCapture.getWidth();
		// The width follows the captured bitmap, not the screen. The height is the real screen
		// height minus the button frame: for example, 1920 − 160 = 1760 px.
		int height = (int) size.y - (int) frameHeight;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.gravity = Gravity.TOP;
		layoutParams.setMargins(0, 0, 0, 0);
		//SurfaceViewにLayoutParamsを設定
		mSignView.setLayoutParams(layoutParams);

		frameLayout.addView(mSignView);

	}

	private void changeColor() {
		// The dialog and its palette listeners are created only on the first tap. Later taps just
		// show the same dialog again.
		if(mColorSelectDialog == null) {
			View colorSelect = LayoutInflater.from(this).inflate(R.layout.securesketch_select, null);
			mColorSelectDialog = new AlertDialog.Builder(this)
			.setView(colorSelect)
			.create();
			mColorSelectDialog.setCanceledOnTouchOutside(true);
			// show() comes before the findViewById calls because the dialog's content views are
			// only installed once the dialog is created on show.
			mColorSelectDialog.show();
			RelativeLayout relLayout = (RelativeLayout)mColorSelectDialog.findViewById(R.id.color_palette_layout);

			OnTouchListener listener = new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					//SelectedImageViewにImageViewを設定しImageViewから色とSizeを受け取る
					ImageView dialogSelectedImage = (ImageView) mColorSelectDialog.findViewById(R.id.selectedimage);
					// Moves the selection marker 4 px up and left of the touched cell so that it
					// frames the cell.
					dialogSelectedImage.setX(v.getX()-4);
					dialogSelectedImage.setY(v.getY()-4);

					int selectedColor = ((ColorDrawable)v.getBackground()).getColor();

					mSelectedColor = selectedColor;
					mSelectedImageView.setBackgroundColor(mSelectedColor);

					// This runs on any touch action, including ACTION_DOWN. The first contact
					// therefore picks the color and closes the dialog, and returning false leaves
					// the event unconsumed.
					mColorSelectDialog.cancel();
					return false;
				}

			};

			// The palette cells are found as the layout's focusable views, so only views marked
			// focusable get the color listener.
			ArrayList<View> viewList = relLayout.getFocusables(View.FOCUS_FORWARD);

			for(View colorMonoColor: viewList){
				colorMonoColor.setOnTouchListener(listener);
			}

		}else {
			mColorSelectDialog.show();
		}
	}
	Point size = new Point(); //幅、高さ
	private void initSize() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// On API 17 and later, getRealSize includes system decorations. Older versions use the
		// hidden raw-size methods through reflection, and if that fails they fall back to getSize,
		// which excludes decorations.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(size);
		} else {
			try {
				Method mGetRawH = Display.class.getMethod("getRawWidth");
				Method mGetRawW = Display.class.getMethod("getRawHeight");
				int width = (Integer) mGetRawH.invoke(display);
				int height = (Integer) mGetRawW.invoke(display);
				size.set(width, height);
			} catch (Exception e) {
				SdeCmnLogTrace.e(LOG_TAG, "initSize# Exception", e);
				SdeCmnLogTrace.d(
						"SdeCameraActivity", "get RealDeviceSize Error, set Default value");
				display.getSize(size);
			}
		}
	}
	/**
	 * 指定されたViewとその配下の全てのViewのDrawableを解放する
	 * 現時点ではImageView、ImageButton、SeekBarと背景のDrawableが対象
	 */
	private void cleanupView(View v) {
		// The method recurses through the whole view tree. A null view is ignored.
		if(v != null) {
			// ImageButton is tested before ImageView because it is a subclass and would otherwise
			// match the ImageView branch.
			if(v instanceof ImageButton) {
				((ImageButton)v).setImageDrawable(null);
			}else if(v instanceof ImageView) {
				((ImageView)v).setImageDrawable(null);
			}else if(v instanceof SeekBar) {
				((SeekBar)v).setProgressDrawable(null);
				((SeekBar)v).setThumb(null);
			}
			// The background is cleared for every view, whatever its type.
			v.setBackgroundDrawable(null);
			if(v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup)v;
				for(int i = 0; i < vg.getChildCount(); i++) {
					cleanupView(vg.getChildAt(i));
				}
			}
		}
	}
}
