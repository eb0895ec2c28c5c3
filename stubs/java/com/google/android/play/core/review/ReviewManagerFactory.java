/*
 * Stand-in for the Play In-App Review API (com.google.android.play:review), which is not on the
 * classpath. The Play Store app is absent on these machines, so the flow completes locally:
 * requestReviewFlow() succeeds with a ReviewInfo and launchReviewFlow() completes successfully
 * without showing a dialog, as the real API does when no review dialog is shown. No review is
 * ever submitted. Only the members this project calls are present.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    /** Creates a ReviewManager for the given context. */
    public static ReviewManager create(Context context) {
        return new LocalReviewManager();
    }

    /** The local flow: request and launch both complete successfully. */
    private static class LocalReviewManager implements ReviewManager {
        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            return Tasks.forResult(new ReviewInfo());
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            return Tasks.forResult(null);
        }
    }
}
