/*
 * Wraps the Facebook LoginManager as a third-party login provider, switched off when the Facebook
 * login classes are absent at runtime. init creates the CallbackManager. login signs out,
 * registers a result callback and opens the read-permission login screen on the top activity. The
 * SDK's answer comes back through onActivityResult, which forwards it to the CallbackManager so
 * the registered callback can turn it into a LoginInfo or a failure code.
 */
package com.yh.sdk.intl.user.manager.impl;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.user.bean.LoginInfo;
import com.yh.sdk.intl.user.callback.LogoutCallback;
import com.yh.sdk.intl.user.constant.YHAccountCode;
import com.yh.sdk.intl.user.manager.ThirdLoginManager;
import com.yh.sdk.intl.user.util.AccountLogUtils;
import com.yh.sdk.intl.user.util.PropertiesUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FacebookLoginManager implements ThirdLoginManager, Initializable {

    /**
     * Set by init. When true, login and logout fail at once without touching the Facebook classes.
     */
    private boolean mUnsupported = false;

    /**
     * Marks a pending login so onActivityResult forwards results only while one is outstanding.
     */
    private boolean mIsLogin = false;

    private CallbackManager mCallbackManager;

    @Override
    public void init() {

        try {
            // Probing with Class.forName lets a host app built without the SDK get failure
            // callbacks instead of a NoClassDefFoundError.
            Class.forName("com.facebook.login.LoginManager");
            mUnsupported = false;
        } catch (ClassNotFoundException e) {
            mUnsupported = true;
            return;
        }

        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void login(InnerCallback<LoginInfo> callback) {
        if (mUnsupported) {
            callback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
            return;
        }

        AccountLogUtils.Log.d("call_facebook_logout");
        // Logging out first drops any cached Facebook session, so each login asks the user again
        // rather than reusing the previous account.
        LoginManager.getInstance().logOut();

        AccountLogUtils.Log.i("call_facebook_login");
        mIsLogin = true;
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success, cancel and error each log their own callback code before reporting.
                // Only onError adds the exception message.
                Map<String, Object> callbackProperties = PropertiesUtils.getCallbackProperties("1000", null);
                AccountLogUtils.Log.i("facebook_result_callback", callbackProperties);
                AccessToken accessToken = loginResult.getAccessToken();
                String facebookUserId = accessToken.getUserId();
                AccountLogUtils.Log.d("facebook", "facebook login success! accessToken : " + accessToken);
                LoginInfo loginInfo = new LoginInfo();
                // The access token becomes the session, and the Facebook user id travels as the
                // user_id extra.
                loginInfo.setSession(accessToken.getToken());
                loginInfo.addExtra("user_id", facebookUserId);
                callback.onSuccess(loginInfo);
            }

            @Override
            public void onCancel() {
                AccountLogUtils.Log.d("facebook", "facebook login fail : login canceled ");
                Map<String, Object> callbackProperties = PropertiesUtils.getCallbackProperties("1002", null);
                AccountLogUtils.Log.i("facebook_result_callback", callbackProperties);
                callback.onFailure(YHAccountCode.AUTHENTICATION_CANCELED, "");
            }

            @Override
            public void onError(FacebookException e) {
                AccountLogUtils.Log.d("facebook", "facebook login fail , exception: " + e.getMessage());
                Map<String, Object> callbackProperties = PropertiesUtils.getCallbackProperties("1001", e.getMessage());
                AccountLogUtils.Log.i("facebook_result_callback", callbackProperties);
                callback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
            }
        });
        // Only the public_profile permission is requested.
        List<String> permissionNeeds = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(YHSDK.sharedInstance().getTopActivity(), permissionNeeds);
    }

    @Override
    public void logout(LogoutCallback callback) {
        if (mUnsupported) {
            callback.onLogoutFailure();
            return;
        }
        AccountLogUtils.Log.i("call_facebook_logout");
        LoginManager.getInstance().logOut();
        callback.onLogoutSuccess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While a login is pending, the first activity result of any request code is forwarded and
        // clears the flag.
        if (mIsLogin) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
            mIsLogin = false;
        }
    }
}
