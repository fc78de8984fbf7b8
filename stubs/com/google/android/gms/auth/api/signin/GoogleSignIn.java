// Stand-in for Google Sign-In's GoogleSignIn entry point. No Google services here: the result of a
// sign-in activity is "cancelled" (status 12501) unless a test set the account the user signs in with
// (setTestAccount) or another failure status (setTestStatusCode).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignIn {

    private static final List<String> sCalls = new ArrayList<>();
    private static GoogleSignInAccount sTestAccount;
    private static int sTestStatusCode = 12501;

    /** Test hook: the account the next sign-in returns (null: not signed in). */
    public static void setTestAccount(GoogleSignInAccount account) {
        sTestAccount = account;
    }

    /** Test hook: the status a sign-in without an account fails with (default 12501, cancelled). */
    public static void setTestStatusCode(int statusCode) {
        sTestStatusCode = statusCode;
    }

    /** What was asked of Google Sign-In, in order. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(sCalls);
    }

    static synchronized void record(String call) {
        sCalls.add(call);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (sTestAccount != null) {
            return Tasks.forResult(sTestAccount);
        }
        return Tasks.forException(new ApiException(sTestStatusCode, "sign-in not completed"));
    }
}
