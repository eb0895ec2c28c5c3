/*
 * Shows one blocking message dialog and finishes when the user acknowledges it. onStart cancels
 * any dialog left in the static sAlertDialog, then builds a new one whose message is the ERROR_MSG
 * extra and whose title depends on SdeCntlActivity.reason_. OK finishes the activity, and leaving
 * the screen by the user's own action ends the whole process.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * ブラウザのEndクラス
 * ブラウザの終了処理を行う
 * UI禁止画面及びDialog以外を表示しない。
 */
public class SdeCntlEndActivity extends Activity {

    /** アラートダイアログ */
    private static AlertDialog sAlertDialog;

    /** クラス名 */
    private final String TAG = getClass().getSimpleName();

    /**
     * 起動時に1度だけ呼ばれる
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        SdeCmnLogTrace.d(TAG, "onCreate#IN");
        super.onCreate(savedInstanceState);
        SdeCmnLogTrace.d(TAG, "onCreate#OUT");
    }

    /**
     * onCreate()の後で必ず呼ばれる
     * onCreate()の設定を基に表示の準備中であることを伝え、UIに変更を反映させるタイミング
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        // sAlertDialog is static, so it outlives this instance. A dialog left from an earlier
        // start is cancelled first so that dialogs do not stack. Any exception from cancel is
        // logged, and the field is cleared either way.
        if(sAlertDialog != null) {
            SdeCmnLogTrace.d(TAG, "onStart#IN mAlertDialog != null");
            try {
                // アラートダイアログが存在したらダイアログを一旦終了
                sAlertDialog.cancel();
            } catch (Exception e) {
                SdeCmnLogTrace.e(TAG, "onStart# Exception", e);
            } finally {
                sAlertDialog = null;
            }
        } else {
            SdeCmnLogTrace.d(TAG, "onStart#IN mAlertDialog == null");
        }

        // 表示するメッセージを取得します。
        String msg = getIntent().getStringExtra("ERROR_MSG");
        // タイトルを出力します。
        String title = "";
        // reason_が"MSG_REASON_OTHER"の場合にタイトル変更出力します。
        if(SdeCntlActivity.reason_ == SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_OTHER) {
            // タイトルを取得します。
            title = getResources().getString(R.string.error);
        } else {
            // タイトルを取得します。
            title = getResources().getString(R.string.notice);
        }

        // The title is the error string only when reason_ is MSG_REASON_OTHER. Every other reason,
        // including the USB debug one set by the list screens, gets the notice string.
        SdeCmnLogTrace.e(TAG, "onStart#IN getResources = " + getResources() + " Smsg = " + msg);

        // ダイアログ表示
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // タイトル設定
        alertDialogBuilder.setTitle(title)
            // メッセージ設定
            .setMessage(msg)
            // 戻るボタン押下無効
            .setCancelable(false)
            .setNegativeButton(R.string.okay,
                    new AlertDialog.OnClickListener() {
                        // Back is disabled, so this button is the usual way out: it cancels the
                        // dialog and then finishes the activity.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ダイアログを画面上から消去
                            dialog.cancel();
                            // Activity終了
                            finish();
                        }
            });
        // The dialog is stored in the static field so that the next onStart can cancel it.
        sAlertDialog = alertDialogBuilder.create();
        sAlertDialog.show();

        SdeCmnLogTrace.d(TAG, "onStart#OUT");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        SdeCmnLogTrace.d(TAG, "onPause#IN");
        super.onPause();
        SdeCmnLogTrace.d(TAG, "onPause#OUT");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        SdeCmnLogTrace.d(TAG, "onStop#IN");
        super.onStop();
        SdeCmnLogTrace.d(TAG, "onStop#OUT");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserLeaveHint() {
        SdeCmnLogTrace.e(TAG, "onUserLeaveHint#IN");
        // The process exits at once with status 1 when the user leaves this screen, for example
        // with Home, so nothing stays running in the background and the trace line after it does
        // not run.
        System.exit(1);
        SdeCmnLogTrace.e(TAG, "onUserLeaveHint#OUT");
    }

    /**
     * 終了
     */
    @Override
    protected void onDestroy() {
        SdeCmnLogTrace.d(TAG, "onDestroy#IN");
        super.onDestroy();
        SdeCmnLogTrace.d(TAG, "onDestroy#OUT");
    }
}
