/*
 * Runs Google Sign-In as a third-party login provider, enabled only when the Play Services sign-in
 * classes are present and the string resource yh_google_client_id is non-empty. login builds a
 * sign-in client on the top activity that asks for an ID token for that client id and for the
 * email. It then signs out and starts the sign-in activity with REQUEST_CODE_GOOGLE.
 * onActivityResult later matches that code, reads the account from the result intent and reports
 * through the callback stored by login.
 */
package com.yh.sdk.intl.user.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.util.ResUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.user.bean.LoginInfo;
import com.yh.sdk.intl.user.callback.LogoutCallback;
import com.yh.sdk.intl.user.constant.YHAccountCode;
import com.yh.sdk.intl.user.manager.ThirdLoginManager;
import com.yh.sdk.intl.user.util.AccountLogUtils;
import com.yh.sdk.intl.user.util.PropertiesUtils;

import java.util.Map;

public class GoogleLoginManager implements ThirdLoginManager, Initializable {

    /**
     * Status treated as a user cancel. Every other ApiException status maps to
     * AUTHENTICATION_ERROR.
     */
    private static final int RESPONSE_CODE_GOOGLE_CANCEL = 12501;
    private static final int REQUEST_CODE_GOOGLE = 10000;

    private GoogleSignInClient mGoogleSignInClient;

    private InnerCallback<LoginInfo> mCallback;

    private Activity mTopActivity;

    /**
     * Starts true and is cleared only after both the class probe and the client id check pass, so
     * any failure in init leaves the provider disabled.
     */
    private boolean mUnsupported = true;

    private String mClientId;

    @Override
    public void init() {

        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
            mClientId = ResUtils.getString(YHSDK.sharedInstance().getActivity(), "yh_google_client_id");
            if (TextUtils.isEmpty(mClientId))
                return;

            mUnsupported = false;
        } catch (Exception e) {
            // Google sign-in stays unsupported
        }
    }

    @Override
    public void login(InnerCallback<LoginInfo> callback) {

        if (mUnsupported) {
            callback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
            return;
        }

        // The client and activity are rebuilt on each login, so the sign-in screen opens from
        // whichever activity is on top at that moment.
        mTopActivity = YHSDK.sharedInstance().getTopActivity();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mTopActivity, gso);
        mCallback = callback;
        callGoogleLogin();
    }

    @Override
    public void logout(LogoutCallback callback) {

        if (mUnsupported) {
            callback.onLogoutFailure();
            return;
        }

        AccountLogUtils.Log.i("call_google_logout");
        // The client exists only after a first login, so a logout without one still reports
        // success. The signOut task is not awaited before onLogoutSuccess.
        if (mGoogleSignInClient != null) mGoogleSignInClient.signOut();
        callback.onLogoutSuccess();
    }

    private void callGoogleLogin() {
        AccountLogUtils.Log.i("call_google_logout");
        // Signing out before getSignInIntent makes the user pick an account instead of silently
        // reusing the last one.
        mGoogleSignInClient.signOut();
        AccountLogUtils.Log.i("call_google_login");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mTopActivity.startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with other request codes belong to other managers and are ignored.
        if (requestCode == REQUEST_CODE_GOOGLE) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            LoginInfo loginInfo = new LoginInfo();
            try {

                // getResult throws ApiException when sign-in did not succeed. For example, status
                // 12501 logs "12501" and reports AUTHENTICATION_CANCELED, while a success logs
                // "0".
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String googleUserId = account.getId();
                // The ID token becomes the session, and the Google account id is sent as the
                // user_id extra.
                loginInfo.setSession(account.getIdToken());
                loginInfo.addExtra("user_id", googleUserId);
                AccountLogUtils.Log.d("google", "google login succeed");
                Map<String, Object> callbackProperties = PropertiesUtils.getCallbackProperties("0", null);
                AccountLogUtils.Log.i("google_result_callback", callbackProperties);
            } catch (ApiException e) {
                AccountLogUtils.Log.d("google", "google login failed, google result code: " + e.getStatusCode() + ", " + e);
                Map<String, Object> callbackProperties = PropertiesUtils.getCallbackProperties(e.getStatusCode() + "", e.getMessage());
                AccountLogUtils.Log.i("google_result_callback", callbackProperties);
                int code;
                if (e.getStatusCode() == RESPONSE_CODE_GOOGLE_CANCEL) {
                    code = YHAccountCode.AUTHENTICATION_CANCELED;
                } else {
                    code = YHAccountCode.AUTHENTICATION_ERROR;
                }
                mCallback.onFailure(code, "");
                // Returning here keeps the unfilled loginInfo from reaching onSuccess after a
                // failure.
                return;

            }

            mCallback.onSuccess(loginInfo);
        }
    }
}
