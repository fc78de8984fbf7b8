// Stand-in for Google Sign-In's GoogleSignInClient: hands out the sign-in intent and signs out,
// recording what it was asked (no network).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stand_in.SIGN_IN";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.record("signInIntent:" + mOptions);
        return new Intent(ACTION_SIGN_IN).putExtra("options", mOptions.toString());
    }

    public Task<Void> signOut() {
        GoogleSignIn.record("signOut");
        return Tasks.forResult(null);
    }
}
