/*
 * Collects a handwritten signature in a dialog-like panel drawn over a translucent full-screen
 * backdrop, with a drawing surface above a row of Cancel, Clear and Decide buttons, all sized from
 * intent extras or from fractions of the screen. onCreate locks the current orientation, builds
 * the views in code, applies the pen and background settings to SdeSignatureDialogSurfaceView and
 * registers a receiver for an app-wide stop broadcast. Button touches go through onTouch, which
 * highlights a button on press and acts on release. Decide stores the string returned by the
 * surface view's save(), while Cancel, the back key and the stop broadcast all empty it. However
 * the activity closes, onDestroy sends the status, message, image and size in a package-local
 * broadcast whose action the caller passed in.
 */
package com.zenlabex.jp.sde4sd.commons.signaturedialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the touch listener of all three buttons. The result fields start as failure
 * values, so any close that passes through neither Decide nor doCancel reports failure.
 */
public class SdeSignatureDialogActivity extends Activity implements View.OnTouchListener {

    // ログ用
    private static final String LOG_TAG = "SdeDevSignatureDialogActivity";

    // intent用 内部定義
    public static final String KEY_PARAMS = "params";
    public static final String KEY_PARAMS_WIDTH = "width";
    public static final String KEY_PARAMS_HEIGHT = "height";
    public static final String KEY_PARAMS_COLOR = "strokecolor";
    public static final String KEY_PARAMS_THICKNESS = "strokewidth";
    public static final String KEY_PARAMS_BGCOLOR = "bgcolor";
    public static final String KEY_RESULT_WIDTH = "width";
    public static final String KEY_RESULT_HEIGHT = "height";
    public static final String KEY_RESULT_STATUS = "status";
    public static final String KEY_RESULT_ERRMESSAGE = "errormsg";
    public static final String KEY_RESULT_DATA = "data";
    public static final String KEY_RESULT_RESULT = "result";
    public static final String KEY_RESULT_PNG = "image";
    public static final String KEY_CALLBACK = "callback";
    /**
     * Used twice: onCreate reads it as the extra that holds the result broadcast action, and
     * onDestroy reuses it as the extra key of the status map.
     */
    public static final String KEY_ACTIVITY_RESULT = "result";
    public static final String KEY_ACTIVITY_TOOLBAR_WIDTH = "toolbarWidth";
    public static final String KEY_ACTIVITY_TOOLBAR_HEIGHT = "toolbarHeight";
    public static final String KEY_ACTIVITY_DIALOG_MARGIN = "dialogMargin";

    /**
     * Static, so it holds the action read by the most recently created instance; onDestroy
     * broadcasts the result under this action.
     */
    protected static String ACTION_SIGNATURE_DIALOG_RESULT;
    public static final String RESULT_SUCCESS = "status.OK"; //$NON-NLS-1$
    public static final String RESULT_FAILED = "status.NG"; //$NON-NLS-1$
    public static final String RESULT_MSG_SUCCESS = ""; //$NON-NLS-1$

    public static final int TOOLBAR_WIDTH = 250;
    /**
     * Used as a pixel count without density scaling.
     */
    public static final int TOOLBAR_HEIGHT = 40;
    /**
     * In dip and converted by scaleDipforPixel before use, so 3 dip at density 2.0 gives 6 px.
     */
    public static final int MARGIN_SIZE_DEFAULT = 3;
    static final int BUTTON_FONT_SIZE = 10;

    // デフォルトペン成分
    public final int PEN_SIZE_DEFAULT = 2; // ペンの太さdefault値

    /** ダイアログ背景 */
    static String BACKGROUND_ACTIVITY_COLOR = "#99000000";
    /** ダイアログ背景 */
    static int BACKGROUND_DIALOG_COLOR = Color.rgb(0x28, 0x28, 0x28);
    /** ボタン:ハイライト */
    static int BACKGROUND_BTN_HILIGHT_COLOR = Color.rgb(0x51, 0x51, 0x51);


    // 変数
    private Button mBtnCancel;
    private Button mBtnClear;
    private Button mBtnDecision;
    private SdeSignatureDialogSurfaceView mSignView;
    /**
     * Stays RESULT_FAILED unless Decide or doCancel changes it, so a destroy from any other path,
     * such as the system finishing the activity, reports failure.
     */
    private String mResultCode = RESULT_FAILED;
    private String mResultMessage = "";
    /**
     * An empty string means no image; onDestroy uses its length to choose between the surface
     * view's real size and "0" for width and height.
     */
    private String mPngData = "";

    // 外部よりキャンセルされたことを検知するレシーバー
    private BroadcastReceiver mBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SdeSignatureDialogLog.d(LOG_TAG, "onCreate#IN");
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Default message that goes with RESULT_FAILED; Decide and doCancel replace it with an
        // empty message.
        this.mResultMessage = getResources().getString(R.string.result_msg_error);

        // ディスプレイ情報の読込
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // size is the display size in pixels. It drives the default toolbar and drawing sizes and
        // the height cap below.
        display.getSize(size);

        // Display Orientation Fix. Affect to Android 8.0.
        if (Build.VERSION.SDK_INT != 26) {
            int rotation = display.getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    if (size.x < size.y) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;

                case Surface.ROTATION_90:
                    if (size.x < size.y) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;

                case Surface.ROTATION_180:
                    if (size.x < size.y) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;

                case Surface.ROTATION_270:
                    if (size.x < size.y) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;
                // An unknown rotation value leaves orientation to the user setting.
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    break;
            }
        }

        // パラメータ取得
        Intent intent = getIntent();
        // The margin, toolbar and drawing-size extras are pixel counts; only the default margin
        // goes through dip conversion.
        int marginPix = intent.getIntExtra(KEY_ACTIVITY_DIALOG_MARGIN, scaleDipforPixel(MARGIN_SIZE_DEFAULT));
        SdeSignatureDialogLog.d(LOG_TAG, "marginPix=" + marginPix);
        int toolBarWidthPix = intent.getIntExtra(KEY_ACTIVITY_TOOLBAR_WIDTH, (int)(size.x * 2 / 3));
        SdeSignatureDialogLog.d(LOG_TAG, "toolBarWidthPix=" + toolBarWidthPix);
        int toolBarHeightPix = intent.getIntExtra(KEY_ACTIVITY_TOOLBAR_HEIGHT, TOOLBAR_HEIGHT);
        SdeSignatureDialogLog.d(LOG_TAG, "toolBarWidthPix=" + toolBarWidthPix);
        // Each default is two thirds of the screen on that axis, using integer division, so a
        // width of 1080 px gives 720.
        int paintWidthPix = intent.getIntExtra(KEY_PARAMS_WIDTH, (int)(size.x * 2 / 3));
        SdeSignatureDialogLog.d(LOG_TAG, "drawWidthPix=" + paintWidthPix);
        int paintHeightPix = intent.getIntExtra(KEY_PARAMS_HEIGHT, (int)(size.y * 2 / 3));
        SdeSignatureDialogLog.d(LOG_TAG, "drawHeightPix=" + paintHeightPix);
        // Example on a 1080x1920 screen at density 3 with no extras: margin 9, toolbar 720x40 and
        // drawing 720x1280. That gives width = max(720, 18 + 720) = 738 and height = min(18 + 1280
        // + 40, 1920) = 1338. Height is capped at the screen height; width is not capped.
        int dialogWidthPix = Math.max(toolBarWidthPix, (marginPix * 2 + paintWidthPix));
        int dialogHeightPix = Math.min(marginPix * 2 + paintHeightPix + toolBarHeightPix, size.y);
        // Null when the extra is absent, and handed unchanged to the surface view, as is bgColor.
        String penColor = intent.getStringExtra(KEY_PARAMS_COLOR);
        SdeSignatureDialogLog.d(LOG_TAG, "penColor=" + penColor);
        // The thickness is in dip and reaches the surface view as the raw dip value, with
        // PEN_SIZE_DEFAULT as the fallback.
        int penThicknessDip = intent.getIntExtra(KEY_PARAMS_THICKNESS, PEN_SIZE_DEFAULT); // DIP(単位)
        SdeSignatureDialogLog.d(LOG_TAG, "penThicknessDip" + penThicknessDip);
        String bgColor = intent.getStringExtra(KEY_PARAMS_BGCOLOR);
        SdeSignatureDialogLog.d(LOG_TAG, "bgColor=" + bgColor);

        // ダイアログを管理するレイアウトの生成
        RelativeLayout wholeLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams wholeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        wholeLayout.setLayoutParams(wholeParams);
        wholeLayout.setGravity(Gravity.CENTER);
        // The backdrop fills the window and centres the dialog panel inside it.
        wholeLayout.setBackgroundColor(Color.parseColor(BACKGROUND_ACTIVITY_COLOR));
        setContentView(wholeLayout);

        // 全体を管理するレイアウトの生成
        LinearLayout mLayout = new LinearLayout(this);
        // Fixed pixel size computed above; the drawing area and the button row stack vertically
        // inside it.
        FrameLayout.LayoutParams mLayoutParam = new FrameLayout.LayoutParams(dialogWidthPix, dialogHeightPix);
        mLayout.setLayoutParams(mLayoutParam);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
        wholeLayout.addView(mLayout);

        // 署名エリアレイアウトの生成
        RelativeLayout paintLayout = new RelativeLayout(this);
        paintLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paintParams = new RelativeLayout.LayoutParams(
                paintWidthPix,
                paintHeightPix);
        // These margins on every side are the 2 * marginPix added to the dialog size above.
        paintParams.setMargins(marginPix, marginPix, marginPix, marginPix);
        paintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // 描画エリア生成
        mSignView = new SdeSignatureDialogSurfaceView(this, paintWidthPix, paintHeightPix);
        paintLayout.addView(mSignView, paintParams);
        mLayout.addView(paintLayout);

        // 描画エリア属性設定
        mSignView.setThickness(penThicknessDip);
        mSignView.setColor(penColor);
        mSignView.setCanvasBackgroundColor(bgColor);

        // ボタンレイアウト生成
        RelativeLayout.LayoutParams taskbarParams = new RelativeLayout.LayoutParams(
                dialogWidthPix,
                toolBarHeightPix);
        LinearLayout buttonLayout = new LinearLayout(this);
        FrameLayout.LayoutParams buttonLayoutParam = new FrameLayout.LayoutParams(
                dialogWidthPix,
                toolBarHeightPix);
        buttonLayout.setLayoutParams(buttonLayoutParam);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.addView(buttonLayout, taskbarParams);
        buttonLayout.setMinimumWidth(1);

        // Width 0 with a weight makes the row divide its width by weight rather than by text
        // width.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Cancel
        mBtnCancel = new Button(this);
        mBtnCancel.setText(R.string.cancel);
        mBtnCancel.setTextScaleX(0.6f);
        mBtnCancel.setTextColor(Color.WHITE);
        mBtnCancel.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
        mBtnCancel.setLayoutParams(buttonParams);
        // A touch listener rather than a click listener; onTouch does all highlighting and all
        // button actions.
        mBtnCancel.setOnTouchListener(this);
        buttonLayout.addView(mBtnCancel);

        //Clear
        mBtnClear = new Button(this);
        mBtnClear.setText(R.string.clear);
        mBtnClear.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
        mBtnClear.setTextColor(Color.WHITE);
        mBtnClear.setLayoutParams(buttonParams);
        mBtnClear.setOnTouchListener(this);
        buttonLayout.addView(mBtnClear);

        // Decide
        mBtnDecision = new Button(this);
        mBtnDecision.setText(R.string.decide);
        mBtnDecision.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
        mBtnDecision.setTextColor(Color.WHITE);
        mBtnDecision.setLayoutParams(buttonParams);
        mBtnDecision.setOnTouchListener(this);
        buttonLayout.addView(mBtnDecision);

        // ボタンのサイズ修正
        buttonParams.weight = 4;

        //返却要求onDestoryで使用
        ACTION_SIGNATURE_DIALOG_RESULT = intent.getStringExtra(KEY_ACTIVITY_RESULT);
        SdeSignatureDialogLog.d(LOG_TAG, "ACTION_SIGNATURE_DIALOG_RESULT=" + ACTION_SIGNATURE_DIALOG_RESULT);

        // 外部からの実行停止を検知するためのレシーバ
        IntentFilter filter = new IntentFilter();
        // onResume sends this same action, and on receipt the dialog cancels itself.
        filter.addAction("com.zenlabex.jp.sbrowser4android.all_end");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent receivedIntent) {
                doCancel();
            }
        };
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mBroadcastReceiver, filter);
        }

        SdeSignatureDialogLog.d(LOG_TAG, "onCreate#OUT");
    }

    /**
     * Returns true for every event, which consumes it, so the buttons' own pressed-state handling
     * never runs and the only highlight is the one set by changeHighlight. A touch point outside
     * the touched button only clears the highlight, so releasing off a button does nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        SdeSignatureDialogLog.d(LOG_TAG, "onTouch#IN");
        // レイアウト全体のタッチイベントを判定する

        if (isInViewArea(view, event)) {
            int action = event.getActionMasked();

            //ボタンをタッチした際の処理
            if (action == MotionEvent.ACTION_DOWN) {
                changeHighlight(view);
            } else if (action == MotionEvent.ACTION_UP) {

                // Cancel
                if (view.equals(mBtnCancel)) {
                    doCancel();
                // Clear
                } else if (view.equals(mBtnClear)) {
                    // Clear empties the drawing and removes the highlight but leaves the activity
                    // open.
                    mSignView.clear();
                    changeHighlight(null);
                // Decide
                } else if (view.equals(mBtnDecision)) {
                    // データ取得：サーフェスビューからpngデータを取得
                    mPngData = mSignView.save();

                    // データをAPIに返却
                    this.mResultCode = RESULT_SUCCESS;
                    this.mResultMessage = RESULT_MSG_SUCCESS;
                    // finish leads to onDestroy, which broadcasts the stored status and image.
                    finish();
                }
            }
        } else {
            // ユーザのタッチ開始位置か、終了位置が範囲外の場合は、
            // 何もしない。ユーザはActivity画面外に範囲を外れないうように、タッチすることを仕様とする。
            // ただし、万一カーソルが範囲外になった場合には、ボタンのハイライトを解除しておく
            changeHighlight(null);
        }
        SdeSignatureDialogLog.d(LOG_TAG, "onTouch#OUT (true)");
        return true;
    }

    /**
     * The back key runs doCancel before the default back handling, so the result is marked as a
     * cancel; other keys go straight to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SdeSignatureDialogLog.d(LOG_TAG, "onKeyDown#IN (" + keyCode + ")");
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Cancelの処理
            doCancel();
        }

        boolean ret = super.onKeyDown(keyCode, event);

        SdeSignatureDialogLog.d(LOG_TAG, "onKeyDown#OUT");
        return ret;
    }

    @Override
    public void onDestroy() {

        SdeSignatureDialogLog.d(LOG_TAG, "onDestroy#IN");
        // The status map carries mResultCode and mResultMessage; the data map below carries the
        // image string and its size.
        Map<String, String> result = new HashMap<>();
        result.put(KEY_RESULT_STATUS, this.mResultCode);
        result.put(KEY_RESULT_ERRMESSAGE, this.mResultMessage);
        {
            Map<String, String> data = new HashMap<>();
            data.put(KEY_RESULT_PNG, mPngData);

            // The size is read from the live surface view only when an image exists; an empty
            // image reports "0" by "0".
            if (mPngData.length() > 0) {
                data.put(KEY_RESULT_WIDTH, String.valueOf(mSignView.getWidth()));
                data.put(KEY_RESULT_HEIGHT, String.valueOf(mSignView.getHeight()));
            } else {
                data.put(KEY_RESULT_WIDTH, "0");
                data.put(KEY_RESULT_HEIGHT, "0");
            }

            // 結果を呼び出し元へ通知
            Intent intent = new Intent(ACTION_SIGNATURE_DIALOG_RESULT);
            // setPackage restricts delivery to receivers in this app.
            intent.setPackage(getPackageName());
            // HashMap is Serializable, so both maps travel as Serializable extras: the status map
            // under "result" and the data map under "data".
            intent.putExtra(KEY_ACTIVITY_RESULT, (Serializable)result);
            intent.putExtra(KEY_RESULT_DATA, (Serializable)data);
            sendBroadcast(intent);
        }
        super.onDestroy();

        // The stop receiver registered in onCreate is removed here, after the result has been
        // sent.
        unregisterReceiver(mBroadcastReceiver);

        SdeSignatureDialogLog.d(LOG_TAG, "onDestroy#OUT");
    }

    /**
     * Reports a cancel as status OK with an empty message and an empty image, so the caller also
     * gets width and height "0". Called from the Cancel button, the back key and the stop
     * broadcast.
     */
    private void doCancel() {

        SdeSignatureDialogLog.d(LOG_TAG, "doCancel#IN");
        this.mPngData = "";
        this.mResultCode = RESULT_SUCCESS;
        this.mResultMessage = RESULT_MSG_SUCCESS;
        finish();

        SdeSignatureDialogLog.d(LOG_TAG, "doCancel#OUT");
    }

    /**
     * ボタンのハイライト色の切り替え処理を行う。
     * @param view ハイライトさせる対象のボタンのViewオブジェクト
     */
    private void changeHighlight(final View view) {

        SdeSignatureDialogLog.d(LOG_TAG, "changeHighlight#IN");
        // Null, or any view other than the three buttons, resets all three to the dialog colour;
        // otherwise exactly one button is highlighted.
        if (view != null) {
            if (view.equals(mBtnCancel)) {
                mBtnCancel.setBackgroundColor(BACKGROUND_BTN_HILIGHT_COLOR);
                mBtnClear.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
                mBtnDecision.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
            } else if (view.equals(mBtnClear)) {
                mBtnCancel.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
                mBtnClear.setBackgroundColor(BACKGROUND_BTN_HILIGHT_COLOR);
                mBtnDecision.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
            } else if (view.equals(mBtnDecision)) {
                mBtnCancel.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
                mBtnClear.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
                mBtnDecision.setBackgroundColor(BACKGROUND_BTN_HILIGHT_COLOR);
            } else {
                mBtnCancel.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
                mBtnClear.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
                mBtnDecision.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
            }
        } else {
            mBtnCancel.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
            mBtnClear.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
            mBtnDecision.setBackgroundColor(BACKGROUND_DIALOG_COLOR);
        }
        SdeSignatureDialogLog.d(LOG_TAG, "changeHighlight#OUT");
    }

    /**
     * DIP値をピクセル値に変換する。
     * @param dipSize 変換対象のDIP値
     * @return 変換後のピクセル値
     */
    private int scaleDipforPixel(int dipSize) {

        SdeSignatureDialogLog.d(LOG_TAG, "scaleDipforPixel#IN");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cast truncates toward zero: 3 dip at density 1.5 is 4.5 and becomes 4 px.
        int pix = (int)(dipSize * dm.density);

        SdeSignatureDialogLog.d(LOG_TAG, "scaleDipforPixel#OUT");
        return pix;
    }

    /**
     * カーソルの位置がViewの範囲内かを判定し、結果を返却する。
     * @param view 判定対象のViewオブジェクト
     * @param event 判定対象のイベントオブジェクト
     * @return 範囲内の場合、true 範囲外の場合、false
     */
    private boolean isInViewArea(final View view, final MotionEvent event) {

        SdeSignatureDialogLog.d(LOG_TAG, "isInViewArea#IN");
        // The coordinates are relative to the view, and the strict comparisons count the edges as
        // outside: with a width of 200, an x of 0 or 200 is out.
        boolean isInViewArea =
                0 < event.getX()
                && event.getX() < view.getWidth()
                && 0 < event.getY()
                && event.getY() < view.getHeight();

        SdeSignatureDialogLog.d(LOG_TAG, "isInViewArea#OUT");
        return isInViewArea;
    }

    @Override
    protected void onResume() {
        // Runs on every resume. When the stored USB debug setting equals 1 and the monitor reports
        // USB debug mode, it sends the stop broadcast, which this activity's receiver answers with
        // doCancel, and records MSG_REASON_USB_DEBUG in SdeCntlActivity.reason_.
        SdeCmnLaunchMonitor monitor = new SdeCmnLaunchMonitor(this);
        int usbDebugSetting =  SdeUiSharedData.getSecurityInfo(this, SdeUiSharedData.SECURITY_PARAMS.USB_DEBUG_MODE);
        if(usbDebugSetting == 1) {
            // アプリの実行を停止
            if (monitor.isUsbDebugMode()) {
                sendBroadcast(new Intent("com.zenlabex.jp.sbrowser4android.all_end"));

                // 起動理由を設定
                SdeCntlActivity.reason_ = SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_USB_DEBUG;
            }
        }

        super.onResume();
    }

}
