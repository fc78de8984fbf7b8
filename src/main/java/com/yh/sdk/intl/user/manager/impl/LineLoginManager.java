/*
 * Connects LINE Login as a third-party login provider, enabled only when the LINE SDK is present
 * and the string resource yh_line_channel_id is non-empty. init builds a LineApiClient on the
 * application context. login records the top activity and callback, logs out on a background
 * thread, then opens the LINE login screen on the UI thread with REQUEST_CODE_LINE.
 * onActivityResult hands matching results to resultLogin, which maps the LINE response code to a
 * LoginInfo or a failure code.
 */
package com.yh.sdk.intl.user.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import bolts.Task;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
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

import java.util.Arrays;

public class LineLoginManager implements ThirdLoginManager, Initializable {

    private static final int REQUEST_CODE_LINE = 10001;

    private InnerCallback<LoginInfo> mCallback;

    private LineApiClient mLineApiClient;

    private Activity mTopActivity;

    /**
     * Starts true and stays true when the class probe throws or the channel id is empty. In that
     * case no client is built.
     */
    private boolean mUnsupported = true;

    private String mChannelId;

    @Override
    public void init() {

        Activity activity = YHSDK.sharedInstance().getActivity();
        try {
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            mChannelId = ResUtils.getString(activity, "yh_line_channel_id");
            if (TextUtils.isEmpty(mChannelId))
                return ;

            mUnsupported = false;
        } catch (Exception e) {
            return;
        }

        // Built on the application context rather than on the current activity.
        mLineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), mChannelId).build();
    }

    @Override
    public void login(InnerCallback<LoginInfo> callback) {
        if (mUnsupported) {
            callback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
            return;
        }
        mTopActivity = YHSDK.sharedInstance().getTopActivity();
        mCallback = callback;
        callLineLogin();
    }

    @Override
    public void logout(LogoutCallback callback) {
        if (mUnsupported) {
            callback.onLogoutFailure();
            return;
        }
        AccountLogUtils.Log.i("call_line_logout");
        // The client logout runs on the Bolts background executor to keep it off the UI thread.
        // The continuation then reports on the UI thread, failing only when that task faulted.
        Task<Boolean> backgroundTask = Task.call(() -> {
            mLineApiClient.logout();
            return true;
        }, Task.BACKGROUND_EXECUTOR);
        backgroundTask.continueWith(task -> {
            if (task.isFaulted()) {
                callback.onLogoutFailure();
                return true;
            }
            callback.onLogoutSuccess();
            return true;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void callLineLogin() {
        AccountLogUtils.Log.i("call_line_logout");
        Task<Boolean> backgroundTask = Task.call(() -> {
            mLineApiClient.logout();
            return true;
        }, Task.BACKGROUND_EXECUTOR);
        // continueWith runs even when the logout task faulted, so a failed logout still leads to
        // the login screen. It runs on the UI thread because it starts an activity.
        backgroundTask.continueWith(task -> {
            AccountLogUtils.Log.i("call_line_login");
            // The PROFILE and OPENID_CONNECT scopes are what make getLineProfile and
            // getLineIdToken available in resultLogin.
            Intent loginIntent = LineLoginApi.getLoginIntent(mTopActivity, mChannelId,
                                                             new LineAuthenticationParams.Builder().scopes(
                                                                     Arrays.asList(Scope.PROFILE,
                                                                                   Scope.OPENID_CONNECT)).build());
            mTopActivity.startActivityForResult(loginIntent, REQUEST_CODE_LINE);
            return true;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LINE) {
            resultLogin(data);
        }
    }

    private void resultLogin(Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        LineApiResponseCode lineResultCode = result.getResponseCode();
        AccountLogUtils.Log.d("line", "line login result: " + lineResultCode.name());
        switch (result.getResponseCode()) {
            case SUCCESS: {
                // The raw ID token becomes the session, and the LINE user id becomes the user_id
                // extra.
                String lineToken = result.getLineIdToken().getRawString();
                String lineUserId = result.getLineProfile().getUserId();
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setSession(lineToken);
                loginInfo.addExtra("user_id", lineUserId);
                AccountLogUtils.Log.i("line_result_callback", PropertiesUtils.getCallbackProperties("0", null));
                mCallback.onSuccess(loginInfo);
                break;
            }
            case CANCEL:
            // An authentication-agent error is reported the same way as a user cancel, as
            // AUTHENTICATION_CANCELED.
            case AUTHENTICATION_AGENT_ERROR: {
                AccountLogUtils.Log.i("line_result_callback", PropertiesUtils.getCallbackProperties(lineResultCode.name(), null));
                mCallback.onFailure(YHAccountCode.AUTHENTICATION_CANCELED, "");
                break;
            }
            default: {
                // Any other code logs the response code name with the error message, then reports
                // AUTHENTICATION_ERROR.
                LineApiError apiError = result.getErrorData();
                AccountLogUtils.Log.i("line_result_callback", PropertiesUtils.getCallbackProperties(lineResultCode.name(), apiError.getMessage()));
                mCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
                break;
            }
        }

    }
}
