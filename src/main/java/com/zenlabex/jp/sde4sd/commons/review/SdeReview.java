/*
 * Plugin that opens the in-app review flow and tells JavaScript when it ends. callreviewapi saves
 * the callback and asks the ReviewManager for review info without blocking. On success it launches
 * the flow on the webview's activity and reports status.OK when the flow completes. If the request
 * fails it reports status.NG. Nothing happens when no callback is given.
 */
package com.zenlabex.jp.sde4sd.commons.review;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * 推奨評価投稿画面の起動プラグインです。
 *
 */
public class SdeReview extends SdeCmnIFBase {
    private static final String TAG = "SdeReview";
    public static final String RESULT_SUCCESS = "status.OK";
    public static final String RESULT_FAILED = "status.NG";
    private ReviewInfo reviewInfo;
    private String mResult = null;
    private static String sCallBack;
    /**
     * ReviewInfo APIで推奨評価投稿画面を起動
     *
     * @param param SdeCmnIFParam 起動パラメータ
     * <ul>
     * <li>callback　…　コールバック関数 </li>
     * </ul>
     */
    public void callreviewapi(SdeCmnIFParam param) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        // Static and replaced on each call; notifyResult reads whatever value is current when a
        // listener fires.
        sCallBack = param.getStringParam("callback");

        if (sCallBack != null) {
            // 起動処理
            ReviewManager manager = ReviewManagerFactory.create(sdeGetContext());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo result = task.getResult();
                    // The flow needs the ReviewInfo from this request and an activity to show it
                    // on.
                    Task<Void> flow = manager.launchReviewFlow(getWebview().mActivity, result);
                    // The completion task is not checked, so any end of the flow is reported as
                    // success.
                    flow.addOnCompleteListener(task2 -> {
                        // 評価フローの終了時に成功を通知
                        notifyResult(RESULT_SUCCESS);
                    });

                } else {
                    ((ReviewException) task.getException()).getErrorCode();
                    notifyResult(RESULT_FAILED);
                }
            });
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    private void notifyResult(String result) {
        SdeCmnLogTrace.d(TAG, "notifyResult#IN (" + result + ")");
        if (sCallBack != null) {
            StringBuilder sb = new StringBuilder();
            // Produces for example cb({'status':'status.NG'}).
            sb.append(sCallBack)
                    .append("({")
                    .append("'status':").append("'")
                    .append(result)
                    .append("'")
                    .append("})");
            sdeCallBackJavaScript(sb.toString());
        }
        SdeCmnLogTrace.d(TAG, "notifyResult#OUT");
    }
}
