/*
 * Stand-in for Play In-App Review's ReviewManager: a request gives a fresh ReviewInfo, a launch
 * completes at once (the store shows no dialog here); each launch is counted.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private static int sLaunchCount;

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        sLaunchCount++;
        return Tasks.forResult(null);
    }

    /** How many review flows were launched in this process. */
    public static int launchCount() {
        return sLaunchCount;
    }
}
