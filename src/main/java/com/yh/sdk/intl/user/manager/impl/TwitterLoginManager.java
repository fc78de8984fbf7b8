/*
 * Signs a user in through Twitter's three-step OAuth 1.0a flow and revokes the saved access token
 * on logout. login first runs logout, so any saved token pair is revoked or dropped. It then asks
 * for a request token, shows the authenticate page in a dialog, and trades the returned verifier
 * for an access token. The access token and secret are saved under the twitter_oauth_token keys
 * and returned in a LoginInfo. Every step reports through mLoginCallback, which login sets before
 * any request, and init must run first or every call fails at once.
 */
package com.yh.sdk.intl.user.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.network.callback.JsonResponseCallback;
import com.yh.sdk.common.util.CipherUtils;
import com.yh.sdk.common.util.HttpUtils;
import com.yh.sdk.common.util.ResUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.user.bean.LoginInfo;
import com.yh.sdk.intl.user.callback.KeyValuePairResponseCallback;
import com.yh.sdk.intl.user.callback.LogoutCallback;
import com.yh.sdk.intl.user.constant.YHAccountCode;
import com.yh.sdk.intl.user.dialog.TwitterAuthDialog;
import com.yh.sdk.intl.user.manager.ThirdLoginManager;
import static com.yh.sdk.intl.user.util.AccountLogUtils.Log;
import com.yh.sdk.intl.user.util.PropertiesUtils;
import com.yh.sdk.intl.user.util.SpUtils;
import com.yh.sdk.intl.user.util.TwitterSignatureUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwitterLoginManager implements ThirdLoginManager, Initializable {
    private Activity mActivity;
    private InnerCallback<LoginInfo> mLoginCallback;

    private static final long AUTH_TIMEOUT_TIME = 30 * 1000L;
    /**
     * Set to true when a request-token call starts and cleared by either of its callbacks; the
     * 30-second watchdog in getRequestToken reports a timeout only if it is still true.
     */
    private boolean mIsAuthTimeout;
    /**
     * Starts true and turns false only when init reads a non-empty consumer key, secret and
     * callback URL; while true, login and logout fail at once without any network call.
     */
    private boolean mUnsupported = true;

    private String mConsumerKey;
    private String mConsumerSecret;
    private String mRedirectUrl;

    @Override
    public void init() {
        // Resources are read through the activity held by YHSDK, so that activity must exist when
        // init runs.
        mActivity = YHSDK.sharedInstance().getActivity();
        // Any exception while reading the strings leaves mUnsupported true, so Twitter login stays
        // off instead of init throwing.
        try {
            mConsumerKey = ResUtils.getString(mActivity, "yh_twitter_consumer_key");
            mConsumerSecret = ResUtils.getString(mActivity, "yh_twitter_consumer_secret");
            mRedirectUrl = ResUtils.getString(mActivity, "yh_twitter_callback_url");

            if (!TextUtils.isEmpty(mConsumerKey)
                    && !TextUtils.isEmpty(mConsumerSecret)
                    && !TextUtils.isEmpty(mRedirectUrl)) {
                mUnsupported = false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stores the callback, then logs out first so each login starts without an old token pair. If
     * revoking the old token fails, the saved pair is removed locally anyway and the login goes
     * on, so a stale token does not block a new sign-in.
     */
    @Override
    public void login(InnerCallback<LoginInfo> callback) {
        if (mUnsupported) {
            // Fails at once with an empty message when init found no usable configuration.
            callback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");

        } else {
            mLoginCallback = callback;
            logout(new LogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    loginInternal();
                }

                @Override
                public void onLogoutFailure() {
                    SpUtils.remove("twitter_oauth_token");
                    SpUtils.remove("twitter_oauth_token_secret");
                    loginInternal();
                }
            });
        }
    }

    private void loginInternal() {
        Log.i("call_twitter_login");
        getRequestToken();
    }

    /**
     * Revokes the saved access token at Twitter before clearing it. With no saved pair, or only
     * one half of it, the keys are removed and success is reported without a request. If the
     * revoke call fails, the saved pair is kept and only onLogoutFailure is called.
     */
    @Override
    public void logout(LogoutCallback callback) {
        if (mUnsupported) {
            callback.onLogoutFailure();

        } else {
            Log.i("call_twitter_logout");
            String oauthToken = SpUtils.getString("twitter_oauth_token");
            String oauthTokenSecret = SpUtils.getString("twitter_oauth_token_secret");
            if (TextUtils.isEmpty(oauthToken) || TextUtils.isEmpty(oauthTokenSecret)) {
                SpUtils.remove("twitter_oauth_token");
                SpUtils.remove("twitter_oauth_token_secret");
                callback.onLogoutSuccess();

            } else {
                invalidateOauthToken(oauthToken, oauthTokenSecret, new InnerCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        SpUtils.remove("twitter_oauth_token");
                        SpUtils.remove("twitter_oauth_token_secret");
                        callback.onLogoutSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onLogoutFailure();
                    }
                });
            }
        }
    }

    /**
     * Empty because this flow starts no activity for a result; the authenticate page runs in
     * TwitterAuthDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Reports a step's outcome under twitter_result_callback; codes used here are 0 for success,
     * 1001 for a missing token or unconfirmed callback, 1002 for a denial, 1008 for timeout, or
     * the error code from a failed request or dialog.
     */
    private void logResult(String code, String reason) {
        Map<String, Object> properties = PropertiesUtils.getCallbackProperties(code, reason);
        Log.i("twitter_result_callback", properties);
    }

    /**
     * First OAuth step: asks Twitter for a temporary request token, signed with the consumer
     * secret alone because no token secret exists yet.
     */
    private void getRequestToken() {
        // A fresh 32-byte random nonce, Base64 encoded, makes each signed request unique, as OAuth
        // requires.
        byte[] nonce = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);

        final Map<String, Object> requestParams = new HashMap<String, Object>() {
            {
                put("oauth_nonce", CipherUtils.base64Encode(nonce));
                put("oauth_callback", mRedirectUrl);
                put("oauth_signature_method", "HMAC-SHA1");
                // OAuth wants the timestamp in whole seconds, so milliseconds are divided by 1000;
                // for example 5123 ms becomes "5".
                put("oauth_timestamp", System.currentTimeMillis() / 1000 + "");
                put("oauth_consumer_key", mConsumerKey);
                put("oauth_version", "1.0");
            }
        };

        String signature = TwitterSignatureUtils.generateSignature("POST", "https://api.twitter.com/oauth/request_token"
                , null, requestParams, null, mConsumerSecret, null);
        // Added only after signing, because the signature is computed over the other parameters
        // and cannot include itself.
        requestParams.put("oauth_signature", signature);

        final String authorization = TwitterSignatureUtils.makeAuthorization(requestParams);

        Map<String, String> headers = new HashMap<String, String>() {
            {
                put("Authorization", authorization);
            }
        };

        // Armed before the request, so a reply within 30 seconds clears it and the watchdog below
        // stays silent.
        mIsAuthTimeout = true;

        final CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        // Watchdog: sleeps 30 seconds on a background thread, then on the UI thread, if no
        // callback has cleared mIsAuthTimeout, cancels the token source passed to the request and
        // reports AUTHENTICATION_TIMEOUT. It watches only this first request, not the dialog or
        // the access-token step.
        Task.call(() -> {
            Thread.sleep(AUTH_TIMEOUT_TIME);
            return true;

        }, Task.BACKGROUND_EXECUTOR).continueWith(task -> {
            if (mIsAuthTimeout) {
                cancellationTokenSource.cancel();

                Log.d("twitter", "twitter login fail : time out");
                logResult("1008", null);

                mLoginCallback.onFailure(YHAccountCode.AUTHENTICATION_TIMEOUT, "");
            }

            return true;

        }, Task.UI_THREAD_EXECUTOR);

        // get request token
        HttpUtils.post("https://api.twitter.com/oauth/request_token", "", false, null
                , headers, cancellationTokenSource, new KeyValuePairResponseCallback() {
            @Override
            protected void onSucceed(Map<String, String> keyValuePairs) {
                // Any reply, even an unusable one, disarms the watchdog so a timeout is not
                // reported on top of this result.
                mIsAuthTimeout = false;

                String oauthToken = keyValuePairs.get("oauth_token");
                String oauthTokenSecret = keyValuePairs.get("oauth_token_secret");

                if (TextUtils.isEmpty(oauthToken) || TextUtils.isEmpty(oauthTokenSecret)) {
                    Log.d("twitter", "twitter get request token fail : " +
                            " request token or oauth token secret is empty");
                    logResult("1001", "fail to get request token");

                    mLoginCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");

                } else {
                    String oauthCallbackConfirmed = keyValuePairs.get("oauth_callback_confirmed");
                    // The flow goes on only if Twitter echoes oauth_callback_confirmed as exactly
                    // "true"; a missing or other value stops it with AUTHENTICATION_ERROR.
                    if (oauthCallbackConfirmed != null && oauthCallbackConfirmed.equals("true")) {
                        requestAuthenticateUrl(oauthToken, oauthTokenSecret);
                    } else {
                        logResult("1001", "callback not confirmed");
                        mLoginCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable) {
                Log.d("twitter", "twitter get request token fail :  " + throwable.getMessage());
                mIsAuthTimeout = false;

                logResult(errorCode + "", throwable.getMessage());

                mLoginCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
            }
        });
    }

    /**
     * Second OAuth step: opens the authenticate page for the request token in a dialog, which
     * hands back the redirect's values. The request token secret is carried through because the
     * access-token call must be signed with it.
     */
    private void requestAuthenticateUrl(String oauthToken, String oauthTokenSecret) {
        String authenticateUrl = "https://api.twitter.com/oauth/authenticate?oauth_token=" + oauthToken;
        TwitterAuthDialog.showTwitterAuthDialog(authenticateUrl, new InnerCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                String oauthToken = data.get("oauth_token");
                String oauthVerifier = data.get("oauth_verifier");
                String denied = data.get("denied");

                // A non-empty denied value is checked before the token fields, so a refusal
                // reports CANCELED rather than ERROR.
                if (!TextUtils.isEmpty(denied)) {
                    logResult("1002", null);
                    Log.d("twitter", "twitter login fail : login canceled");
                    mLoginCallback.onFailure(YHAccountCode.AUTHENTICATION_CANCELED, "");

                } else if (TextUtils.isEmpty(oauthToken) || TextUtils.isEmpty(oauthVerifier)) {
                    Log.d("twitter", "twitter login fail : oauth token or oauth verifier is empty");
                    logResult("1001", "fail to get request token");

                    mLoginCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");

                } else {
                    requestOauthToken(oauthToken, oauthVerifier, oauthTokenSecret);
                }
            }

            // Any dialog failure is reported as CANCELED and passes on the dialog's message,
            // unlike the other failures here, which send an empty one.
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                logResult(errorCode + "", null);
                Log.d("twitter", "twitter login fail : login canceled");
                mLoginCallback.onFailure(YHAccountCode.AUTHENTICATION_CANCELED, errorMsg);
            }
        });
    }

    /**
     * Third OAuth step: trades the authorized request token and verifier for an access token. The
     * signature is keyed with both the consumer secret and the request token secret, and the body
     * parameters are passed to the signer along with the header values.
     */
    private void requestOauthToken(String oauthToken, String oauthVerifier, String requestTokenSecret) {
        byte[] nonce = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);

        final Map<String, Object> requestParams = new HashMap<String, Object>() {
            {
                put("oauth_nonce", CipherUtils.base64Encode(nonce));
                put("oauth_callback", mRedirectUrl);
                put("oauth_signature_method", "HMAC-SHA1");
                put("oauth_timestamp", System.currentTimeMillis() / 1000 + "");
                put("oauth_consumer_key", mConsumerKey);
                put("oauth_version", "1.0");
            }
        };

        final Map<String, Object> bodyParams = new HashMap<String, Object>() {
            {
                put("oauth_token", oauthToken);
                put("oauth_verifier", oauthVerifier);
            }
        };

        String signature = TwitterSignatureUtils.generateSignature("POST", "https://api.twitter.com/oauth/access_token",
                null, requestParams, bodyParams, mConsumerSecret, requestTokenSecret);
        requestParams.put("oauth_signature", signature);

        final String authorization = TwitterSignatureUtils.makeAuthorization(requestParams);

        // oauth_token and oauth_verifier travel in the request body here, not in the Authorization
        // header.
        HttpUtils.post("https://api.twitter.com/oauth/access_token", "", false, bodyParams, new HashMap<String, String>() {
                    {
                        put("Authorization", authorization);
                    }

                }, new KeyValuePairResponseCallback() {
                    @Override
                    protected void onSucceed(Map<String, String> keyValuePairs) {
                        String oauthToken = keyValuePairs.get("oauth_token");
                        String oauthTokenSecret = keyValuePairs.get("oauth_token_secret");
                        String userId = keyValuePairs.get("user_id");

                        if (TextUtils.isEmpty(oauthToken) || TextUtils.isEmpty(oauthTokenSecret)) {
                            Log.d("twitter", "twitter get oauth token fail : oauth token or oauth token secret is empty");
                            logResult("1001", "fail to get access token");

                            mLoginCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");

                        } else {
                            Log.d("twitter", "twitter login success");
                            logResult("0", null);

                            // Saved so a later logout, or the logout that starts each login, can
                            // revoke this token through invalidateOauthToken.
                            SpUtils.putString("twitter_oauth_token", oauthToken);
                            SpUtils.putString("twitter_oauth_token_secret", oauthTokenSecret);

                            LoginInfo info = new LoginInfo();
                            // The access token becomes the session; its secret and the Twitter
                            // user_id go along as extras, and user_id is null if the reply lacked
                            // it.
                            info.setSession(oauthToken);
                            info.addExtra("oauth_token_secret", oauthTokenSecret);
                            info.addExtra("user_id", userId);

                            mLoginCallback.onSuccess(info);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, Throwable throwable) {
                        Log.d("twitter", "twitter get oauth token fail : " + throwable.getMessage());
                        logResult(errorCode + "", throwable.getMessage());

                        mLoginCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
                    }
                }
        );
    }

    /**
     * Revokes an access token with a request signed by the consumer secret and that token's
     * secret, with the token among the header parameters. Success needs a non-empty access_token
     * in the JSON reply; anything else, including a failed request, reaches onFailure with
     * AUTHENTICATION_ERROR.
     */
    private void invalidateOauthToken(String oauthToken, String oauthTokenSecret, InnerCallback<String> invalidateTokenCallback) {
        byte[] nonce = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);

        final Map<String, Object> requestParams = new HashMap<String, Object>() {
            {
                put("oauth_nonce", CipherUtils.base64Encode(nonce));
                put("oauth_consumer_key", mConsumerKey);
                put("oauth_signature_method", "HMAC-SHA1");
                put("oauth_timestamp", System.currentTimeMillis() / 1000 + "");
                put("oauth_version", "1.0");
                put("oauth_token", oauthToken);
            }
        };

        String signature = TwitterSignatureUtils.generateSignature("POST", "https://api.twitter.com/1.1/oauth/invalidate_token",
                null, requestParams, null, mConsumerSecret, oauthTokenSecret);
        requestParams.put("oauth_signature", signature);

        final String authorization = TwitterSignatureUtils.makeAuthorization(requestParams);

        HttpUtils.post("https://api.twitter.com/1.1/oauth/invalidate_token", "", false, null
                , new HashMap<String, String>() {
                    {
                        put("Authorization", authorization);
                    }

                }, new JsonResponseCallback() {
                    @Override
                    protected void onSucceed(JSONObject jsonObject) {
                        String accessToken = jsonObject.optString("access_token");
                        if (TextUtils.isEmpty(accessToken)) {
                            invalidateTokenCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
                            Log.d("twitter", "twitter invalidate token fail : " +
                                    "access token is empty");

                        } else {
                            invalidateTokenCallback.onSuccess(accessToken);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, Throwable throwable) {
                        Log.d("twitter", "twitter invalidate token fail : " + throwable.getMessage());
                        invalidateTokenCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
                    }

                    // The start and finish hooks stay empty; the outcome is handled only in
                    // onSucceed and onFailed.
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                }
        );
    }
}
