/*
 * Stand-in for the Play In-App Review API (com.google.android.play:review), which is not on the
 * classpath. The Play Store app is absent on these machines, so the flow completes locally:
 * requestReviewFlow() succeeds with a ReviewInfo and launchReviewFlow() completes successfully
 * without showing a dialog, as the real API does when no review dialog is shown. No review is
 * ever submitted. Only the members this project calls are present.
 */
package com.google.android.play.core.review;

/** Failure of a review request, with the Play review error code. */
public class ReviewException extends Exception {
    private final int errorCode;

    public ReviewException(int errorCode) {
        super("Review Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
