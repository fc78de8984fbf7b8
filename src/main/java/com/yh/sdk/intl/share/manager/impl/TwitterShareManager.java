/*
 * Posts text, links and images to Twitter through twitter4j after an OAuth 1.0a browser login, and
 * reports each outcome to the share callback from ShareManagerImpl. init must run first: it loads
 * the consumer key, secret and callback URL, and leaves sharing unsupported if any is missing.
 * Each public share method stamps a start time and calls shareInternal, which installs a login
 * callback and calls checkAuth. checkAuth revokes any stored token pair, then fetches a request
 * token in the background and shows the authorization URL in a dialog. loginResult then exchanges
 * the verifier for an access token, which is saved before the status is built and posted off the
 * UI thread.
 */
package com.yh.sdk.intl.share.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import bolts.Task;

import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.network.callback.JsonResponseCallback;
import com.yh.sdk.common.util.CipherUtils;
import com.yh.sdk.common.util.HttpUtils;
import com.yh.sdk.common.util.ResUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.share.callback.TwitterAuthCallback;
import com.yh.sdk.intl.share.constants.YHShareCode;
import com.yh.sdk.intl.share.dialog.TwitterAuthDialog;
import com.yh.sdk.intl.share.entity.ShareResult;
import com.yh.sdk.intl.share.entity.YhShareContent;
import com.yh.sdk.intl.share.entity.YhShareImageContent;
import com.yh.sdk.intl.share.entity.YhShareLinkContent;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.share.util.ShareLogUtils;
import com.yh.sdk.intl.share.util.SpUtils;
import com.yh.sdk.intl.share.util.TwitterSignatureUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.UploadedMedia;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShareManager extends ThirdShareManagerAdapter implements Initializable {

    /**
     * Replaced by a fresh client in startWebViewAuth, so the request-token fetch, the verifier
     * exchange and the status post all run on the same instance.
     */
    private Twitter mTwitter;
    /**
     * One field serves all shares, so a share started while another is running overwrites the
     * start time used for the earlier one's elapsed time.
     */
    private long mStartTime;
    /**
     * Written by the background task in startWebViewAuth and read by loginResult; the token is
     * valid only for the exchange that follows its own dialog.
     */
    private RequestToken mRequestToken;
    private String mConsumerKey;
    private String mConsumerSecret;
    /**
     * 如果没有设置此key，Twitter分享将不可用
     */
    private boolean mUnsupported = true;
    /**
     * Reassigned on every shareInternal call; dialog and token-exchange outcomes always go to
     * whichever share set it last.
     */
    private TwitterAuthCallback mTwitterAuthCallback;
    /**
     * Passed to getOAuthRequestToken as the OAuth callback URL.
     */
    private String mTwitterCallback;

    @Override
    public void init() {
        final Activity context = YHSDK.sharedInstance().getActivity();

        try {
            mConsumerKey = ResUtils.getString(context, "yh_twitter_consumer_key");
            mConsumerSecret = ResUtils.getString(context, "yh_twitter_consumer_secret");
            mTwitterCallback = ResUtils.getString(context, "yh_twitter_callback_url");
            // All three strings are required. If one is empty, mUnsupported stays true and
            // shareInternal answers SHARE_MODE_UNSUPPORTED without contacting the network.
            if (TextUtils.isEmpty(mConsumerKey) || TextUtils.isEmpty(mConsumerSecret) ||
                    TextUtils.isEmpty(mTwitterCallback)) {
                return;
            }
            mUnsupported = false;
        } catch (Exception e) {
            // The only statement after the lookups is the flag assignment, so any exception here
            // leaves mUnsupported as it was.
            return;
        }

        // The client carries only the consumer credentials. An access token is attached later in
        // onTwitterLoginSuccess, just before posting.
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setDebugEnabled(true)
                .setOAuthConsumerKey(mConsumerKey)
                .setOAuthConsumerSecret(mConsumerSecret)
                .setOAuthAccessToken(null)
                .setOAuthAccessTokenSecret(null);
        mTwitter = new TwitterFactory(builder.build()).getInstance();
    }

    public void checkAuth() {
        String accessToken = SpUtils.getString("share_access_token");
        String oauthTokenSecret = SpUtils.getString("share_oauth_token_secret");

        // When a token pair is stored it is revoked first, but both outcomes lead to
        // startWebViewAuth, so every share goes through a fresh browser login.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(oauthTokenSecret)) {
            invalidateOauthToken(accessToken, oauthTokenSecret, new InnerCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    startWebViewAuth();
                }

                @Override
                public void onFailure(int code, String msg) {
                    startWebViewAuth();
                }
            });
        } else {
            startWebViewAuth();
        }
    }

    private void startWebViewAuth() {
        // Runs on the background executor because the request-token call is a blocking network
        // call. Building a new client drops any access token attached by an earlier share.
        Task.call(() -> {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setDebugEnabled(true)
                    .setOAuthConsumerKey(mConsumerKey)
                    .setOAuthConsumerSecret(mConsumerSecret)
                    .setOAuthAccessToken(null)
                    .setOAuthAccessTokenSecret(null);
            Twitter twitter = new TwitterFactory(builder.build()).getInstance();
            mTwitter = twitter;
            mRequestToken = mTwitter.getOAuthRequestToken(mTwitterCallback);
            return mRequestToken.getAuthenticationURL();
        }, Task.BACKGROUND_EXECUTOR)
        .continueWith(task -> {
            // For a faulted task getResult is null, so the fault check and the empty check
            // together send every error to the else branch.
            String authUrl = task.getResult();
            if (!task.isFaulted() && !TextUtils.isEmpty(authUrl)) {
                // The dialog hands back a map of parameters, which loginResult inspects for the
                // denied and oauth_verifier keys.
                TwitterAuthDialog.showTwitterAuthDialog(authUrl, new InnerCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> result) {
                        loginResult(result);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        mTwitterAuthCallback.onTwitterLoginFailure(errorCode, message);
                    }
                });
            } else {
                Exception e = task.getError();
                String errMsg = e != null ? e.toString() : "";
                mTwitterAuthCallback.onTwitterLoginFailure(YHShareCode.SHARE_FAILED,
                        "getAuthenticationURL failure, message : " + errMsg);
            }
            return true;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void loginResult(Map<String, String> result) {
        // A denied entry means the user refused access. This is reported as SHARE_CANCELED with a
        // null message, and no token exchange is attempted.
        if (result.containsKey("denied")) {
            mTwitterAuthCallback.onTwitterLoginFailure(YHShareCode.SHARE_CANCELED, null);
            return;
        }
        Task.call(() -> {
            String oauthVerifier = result.get("oauth_verifier");
            // This uses the request token saved by startWebViewAuth, so the verifier and the token
            // must come from the same login attempt.
            return mTwitter.getOAuthAccessToken(mRequestToken, oauthVerifier);
        }, Task.BACKGROUND_EXECUTOR).continueWith(task -> {
            AccessToken accessToken = task.getResult();
            if (!task.isFaulted() && accessToken != null) {
                String token = accessToken.getToken();
                String secret = accessToken.getTokenSecret();
                mTwitterAuthCallback.onTwitterLoginSuccess(token, secret);
            } else {
                Exception e = task.getError();
                String errMsg = e != null ? e.toString() : "";
                mTwitterAuthCallback.onTwitterLoginFailure(YHShareCode.SHARE_FAILED,
                        "twitter auth get access token failure, message : " + errMsg);
            }
            return true;
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Builds an OAuth 1.0 Authorization header by hand. The signature is computed over the
     * parameters before oauth_signature is added, and then inserted. Reversing that order would
     * put the signature into its own base string.
     */
    private void invalidateOauthToken(String accessToken, String accessTokenSecret,
                                      InnerCallback<String> callback) {
        // Thirty-two random bytes encode to a 44-character Base64 nonce (ceil(32/3) × 4 = 44).
        final byte[] nonce = new byte[32];
        new SecureRandom().nextBytes(nonce);
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("oauth_consumer_key", mConsumerKey);
            put("oauth_nonce", CipherUtils.base64Encode(nonce));
            put("oauth_signature_method", "HMAC-SHA1");
            // The timestamp is in whole seconds, as OAuth expects; for example, 12345 ms becomes
            // "12".
            put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            put("oauth_version", "1.0");
            put("oauth_token", accessToken);
        }};
        String url = "https://api.twitter.com/1.1/oauth/invalidate_token";
        String data = "";
        // The request has no body and no query parameters, so only the oauth_* entries and the two
        // secrets feed the signature.
        String signature = TwitterSignatureUtils.generateSignature("POST", url, null, params, null,
                mConsumerSecret, accessTokenSecret);
        params.put("oauth_signature", signature);
        final String authorizationStr = TwitterSignatureUtils.makeAuthorization(params);
        HttpUtils.post(url, data, false, null,
                new HashMap<String, String>() {{
                    put("Authorization", authorizationStr);
                }}, new JsonResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            protected void onSucceed(JSONObject data) {
                // Stored tokens are cleared on both success and failure, so the next share skips
                // revocation. A reply without access_token is still reported as a failure.
                SpUtils.remove("share_access_token");
                SpUtils.remove("share_oauth_token_secret");
                String accessToken = data.optString("access_token");
                if (TextUtils.isEmpty(accessToken)) {
                    callback.onFailure(-1, "登出失败");
                    return;
                }
                callback.onSuccess(accessToken);
            }

            @Override
            public void onFailed(int errorCode, Throwable error) {
                SpUtils.remove("share_access_token");
                SpUtils.remove("share_oauth_token_secret");
                callback.onFailure(-1, "登出失败");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Wraps a single item in a one-element list so that every share type shares the list path, and
     * logs the call event first.
     */
    private void shareInternal(YhShareContent shareContent) {
        ShareLogUtils.LogInfo("call_twitter_share");
        List<YhShareContent> shareContents = new ArrayList<>(1);
        shareContents.add(shareContent);
        shareInternal(shareContents);
    }

    private void shareInternal(List<YhShareContent> shareContents) {
        if (mUnsupported) {
            onShareFailure(YHShareCode.SHARE_MODE_UNSUPPORTED, null);
            return;
        }
        // The callback captures shareContents and is created fresh for each share, so the login
        // that completes posts exactly the content of the share that set it.
        mTwitterAuthCallback = new TwitterAuthCallback() {
            @Override
            public void onTwitterLoginSuccess(String accessToken, String accessTokenSecret) {
                // The pair is persisted only so that the next checkAuth can revoke it.
                SpUtils.putString("share_access_token", accessToken);
                SpUtils.putString("share_oauth_token_secret", accessTokenSecret);
                Task.call(() -> {
                    AccessToken token = new AccessToken(accessToken, accessTokenSecret);
                    mTwitter.setOAuthAccessToken(token);
                    StringBuilder textBuilder = new StringBuilder();
                    List<Long> mediaIds = new ArrayList<>();
                    // Text parts are joined by single spaces. For example, [text "Hi", link "u",
                    // image with empty text] gives "Hi " then "Hi u ". The image then adds
                    // nothing, not even a separator, so the status is "Hi u ".
                    for (int i = 0; i < shareContents.size(); i++) {
                        YhShareContent shareContent = shareContents.get(i);
                        if (shareContent instanceof YhShareTextContent) {
                            YhShareTextContent textContent = (YhShareTextContent) shareContent;
                            textBuilder.append(textContent.getText());
                        } else if (shareContent instanceof YhShareLinkContent) {
                            YhShareLinkContent linkContent = (YhShareLinkContent) shareContent;
                            textBuilder.append(linkContent.getContentUrl());
                        } else if (shareContent instanceof YhShareImageContent) {
                            YhShareImageContent imageContent = (YhShareImageContent) shareContent;
                            byte[] imageBytes = imageContent.getBytes();
                            InputStream is = new ByteArrayInputStream(imageBytes);
                            // The upload blocks. An exception here faults the whole task, and
                            // nothing is posted.
                            UploadedMedia uploadedMedia = mTwitter.uploadMedia("share_image_" + System.currentTimeMillis(), is);
                            long mediaId = uploadedMedia.getMediaId();
                            // An image whose id is -1 is only logged, and the status is still
                            // posted without it.
                            if (mediaId != -1) {
                                mediaIds.add(mediaId);
                            } else {
                                ShareLogUtils.LogInfo("twitter_share_upload_failed");
                            }
                            String desc = imageContent.getText();
                            // an image without description adds no separator
                            if (TextUtils.isEmpty(desc)) {
                                continue;
                            }
                            textBuilder.append(desc);
                        } else {
                            // Unrecognized content types are skipped and add no separator.
                            continue;
                        }
                        if (i < shareContents.size() - 1) {
                            textBuilder.append(" ");
                        }
                    }
                    // The text can be empty when the list holds only images without text.
                    StatusUpdate statusUpdate = new StatusUpdate(textBuilder.toString());
                    if (!mediaIds.isEmpty()) {
                        // setMediaIds needs a primitive array, so the boxed ids are copied into
                        // one in upload order.
                        long[] ids = new long[mediaIds.size()];
                        int i = 0;
                        for (Long id : mediaIds) {
                            ids[i++] = id;
                        }
                        statusUpdate.setMediaIds(ids);
                    }
                    return mTwitter.updateStatus(statusUpdate);
                }, Task.BACKGROUND_EXECUTOR)
                .continueWith(task -> {
                    // Runs on the UI thread, so the share callback is always invoked from the main
                    // thread.
                    if (task.isFaulted()) {
                        Exception e = task.getError();
                        String errMsg = e != null ? e.toString() : "";
                        onShareFailure(YHShareCode.SHARE_FAILED,
                                "twitter share failure, message : " + errMsg);
                    } else {
                        onShareSuccess();
                    }
                    return true;
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onTwitterLoginFailure(int errorCode, String msg) {
                // A cancel or login error keeps its code and is reported as the share result.
                onShareFailure(errorCode, msg);
            }
        };
        // The callback must be assigned before this call, because each branch of the auth flow
        // reports through mTwitterAuthCallback.
        checkAuth();
    }

    private void onShareFailure(int code, String errMsg) {
        ShareResult result = new ShareResult();
        result.setCode(code);
        result.setErrMsg(errMsg);
        // The elapsed time is measured from the last public share call that set mStartTime.
        result.setElapsedTime(System.currentTimeMillis() - mStartTime);
        ShareManagerImpl.getInstance().getShareCallback().onSharedFinish(result);
        ShareLogUtils.LogInfo("twitter_share_result", result);
    }

    private void onShareSuccess() {
        ShareResult result = new ShareResult();
        result.setCode(YHShareCode.SHARE_SUCCEED);
        // No error message is set on success; only the code and elapsed time are filled.
        result.setElapsedTime(System.currentTimeMillis() - mStartTime);
        ShareManagerImpl.getInstance().getShareCallback().onSharedFinish(result);
        ShareLogUtils.LogInfo("twitter_share_result", result);
    }

    @Override
    public void shareText(YhShareTextContent shareContent) {
        // Each entry point resets the start time before any validation, so even an unsupported
        // result carries an elapsed time.
        mStartTime = System.currentTimeMillis();
        shareInternal(shareContent);
    }

    @Override
    public void shareUrl(YhShareLinkContent shareContent) {
        mStartTime = System.currentTimeMillis();
        shareInternal(shareContent);
    }

    @Override
    public void shareImage(YhShareImageContent shareContent) {
        mStartTime = System.currentTimeMillis();
        shareInternal(shareContent);
    }

    @Override
    public void combinedShare(List<YhShareContent> shareContents) {
        mStartTime = System.currentTimeMillis();
        shareInternal(shareContents);
    }
}
