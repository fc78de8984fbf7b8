/*
 * Provides HUAWEI ID sign-in as a third-party login provider, disabled when the HMS account
 * classes are absent. init builds one AccountAuthService that asks for email and an authorization
 * code. login signs out, then tries a silent sign-in; if that fails with ApiException, it launches
 * the interactive sign-in screen with REQUEST_CODE_HUAWEI. Either the silent success or the later
 * onActivityResult reports the authorization code through the callback that login stored, so login
 * must come before any result.
 */
package com.yh.sdk.intl.user.manager.impl;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.user.bean.LoginInfo;
import com.yh.sdk.intl.user.callback.LogoutCallback;
import com.yh.sdk.intl.user.constant.YHAccountCode;
import com.yh.sdk.intl.user.manager.ThirdLoginManager;
import com.yh.sdk.intl.user.util.AccountLogUtils;

public class HuaweiLoginManager implements ThirdLoginManager, Initializable {

    private static final int REQUEST_CODE_HUAWEI = 10003;

    private InnerCallback<LoginInfo> mCallback;

    /**
     * Starts true and turns false once the class probe in init succeeds. Only then are mAuthParam
     * and mAuthService built.
     */
    private boolean mUnsupported = true;

    //华为账号服务API
    private AccountAuthService mAuthService;
    //华为授权登录参数
    private AccountAuthParams mAuthParam;
    /**
     * Top activity captured at login time. The failure listener in loginInternal later uses it to
     * start the sign-in screen.
     */
    private Activity mTopActivity;

    @Override
    public void init()
    {
        Activity activity = YHSDK.sharedInstance().getActivity();
        try {
            Class.forName("com.huawei.hms.support.account.request.AccountAuthParamsHelper");
            mUnsupported = false;
        } catch (ClassNotFoundException e)
        {
            return;
        }
        AccountAuthParamsHelper helper = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        // setAuthorizationCode makes the result carry the authorization code that both success
        // paths send as the session.
        mAuthParam = helper.setEmail().setAuthorizationCode().createParams();
        mAuthService = AccountAuthManager.getService(activity, mAuthParam);
    }

    @Override
    public void login(InnerCallback<LoginInfo> callback)
    {
        // Stored before the support check, so the callback is kept even when the provider is
        // disabled.
        mCallback = callback;
        if (mUnsupported)
        {
            callback.onFailure(YHAccountCode.AUTHENTICATION_ERROR,"");
            return;
        }

        mTopActivity = YHSDK.sharedInstance().getTopActivity();
        // Login goes on after both sign-out success and sign-out failure, so an error while
        // signing out never blocks the new sign-in.
        mAuthService.signOut().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                loginInternal();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loginInternal();
            }
        });
    }

    private void loginInternal()
    {
        // On success, silent sign-in sends the session without a user_id extra, unlike the
        // onActivityResult path.
        Task<AuthAccount> task = mAuthService.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {

                String authorizationCode = authAccount.getAuthorizationCode();
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setSession(authorizationCode);
                mCallback.onSuccess(loginInfo);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only an ApiException falls back to the interactive screen. Any other exception
                // ends the flow with AUTHENTICATION_ERROR.
                if (e instanceof ApiException) {
                    Intent intent = mAuthService.getSignInIntent();
                    intent.putExtra("intent.extra.isfullscreen", true);
                    mTopActivity.startActivityForResult(intent, REQUEST_CODE_HUAWEI);
                } else {
                    mCallback.onFailure(YHAccountCode.AUTHENTICATION_ERROR, "");
                }
            }
        });
    }

    @Override
    public void logout(final LogoutCallback logoutCallback)
    {
        if (mUnsupported)
        {
            logoutCallback.onLogoutFailure();
            return;
        }

        // The outcome is reported later from the sign-out task's listeners, not before logout
        // returns.
        mAuthService.signOut()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        logoutCallback.onLogoutSuccess();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        logoutCallback.onLogoutFailure();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_HUAWEI) {
            Task<AuthAccount> authAccountTask =
                    AccountAuthManager.parseAuthResultFromIntent(data);
            // On success, the union ID is sent as the user_id extra alongside the authorization
            // code.
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                String authorizationCode = authAccount.getAuthorizationCode();
                String unionId = authAccount.getUnionId();
                AccountLogUtils.Log.d("huawei", "huawei login success!");
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setSession(authorizationCode);
                loginInfo.addExtra("user_id", unionId);
                mCallback.onSuccess(loginInfo);
            } else {
                // The failure exception is cast to ApiException. Status 2012 is reported as
                // AUTHENTICATION_CANCELED, and any other status as AUTHENTICATION_ERROR.
                ApiException apiException = (ApiException) authAccountTask.getException();
                int code = apiException.getStatusCode();
                String message = apiException.getMessage();
                AccountLogUtils.Log.d("huawei", "huawei login failed , error code :" + code +", error message : " + message);
                int ret = YHAccountCode.AUTHENTICATION_ERROR;
                if (code == 2012)
                {
                    ret = YHAccountCode.AUTHENTICATION_CANCELED;
                }
                mCallback.onFailure(ret,"");
            }
        }
    }
}
