// Stand-in for Google Sign-In's GoogleSignInOptions (built with a Builder): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

/**
 * Keeps only the ID-token client id and email flag; toString gives, e.g.,
 * "idToken=null,email=false" for DEFAULT_SIGN_IN.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String mServerClientId;
    private final boolean mEmail;

    private GoogleSignInOptions(String serverClientId, boolean email) {
        mServerClientId = serverClientId;
        mEmail = email;
    }

    @Override
    public String toString() {
        return "idToken=" + mServerClientId + ",email=" + mEmail;
    }

    public static final class Builder {
        private String mServerClientId;
        private boolean mEmail;

        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
            mEmail = options.mEmail;
        }

        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            mEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId, mEmail);
        }
    }
}
