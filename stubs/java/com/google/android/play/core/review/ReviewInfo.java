/*
 * Stand-in for the Play In-App Review API (com.google.android.play:review), which is not on the
 * classpath. The Play Store app is absent on these machines, so the flow completes locally:
 * requestReviewFlow() succeeds with a ReviewInfo and launchReviewFlow() completes successfully
 * without showing a dialog, as the real API does when no review dialog is shown. No review is
 * ever submitted. Only the members this project calls are present.
 */
package com.google.android.play.core.review;

/** Handle for one review flow, obtained from ReviewManager.requestReviewFlow(). */
public class ReviewInfo {
    ReviewInfo() {
    }
}
