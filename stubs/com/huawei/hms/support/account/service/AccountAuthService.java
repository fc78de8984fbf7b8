// Stand-in for Huawei account's AccountAuthService (no HMS here): signOut always succeeds and ends
// the signed-in state, silentSignIn succeeds only while an account is signed in, getSignInIntent
// gives the intent of the stand-in sign-in screen. Records what it was asked.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {

    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.stand_in.SIGN_IN";

    private final AccountAuthParams mParams;

    public AccountAuthService(AccountAuthParams params) {
        mParams = params;
    }

    public Task<Void> signOut() {
        AccountAuthManager.record("signOut");
        AccountAuthManager.setSignedIn(null);
        return new Task<>(null, null);
    }

    public Task<AuthAccount> silentSignIn() {
        AccountAuthManager.record("silentSignIn");
        AuthAccount account = AccountAuthManager.signedIn();
        return account != null ? new Task<>(account, null)
                : new Task<>(null, new ApiException(2001, "not signed in"));
    }

    public Intent getSignInIntent() {
        AccountAuthManager.record("signInIntent:" + mParams);
        return new Intent(ACTION_SIGN_IN);
    }
}
