// Stand-in for Huawei account's AccountAuthManager (no HMS here). The result of the sign-in screen
// is "cancelled" (status 2012) unless a test set the account the user signs in with
// (setTestAccount); a successful result leaves that account signed in until signOut.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

import java.util.ArrayList;
import java.util.List;

public class AccountAuthManager {

    private static final List<String> sCalls = new ArrayList<>();
    private static AuthAccount sTestAccount;
    private static AuthAccount sSignedIn;

    /** Test hook: the account the user signs in with on the sign-in screen (null: cancels). */
    public static void setTestAccount(AuthAccount account) {
        sTestAccount = account;
    }

    /** What was asked of the account service, in order. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(sCalls);
    }

    public static synchronized void record(String call) {
        sCalls.add(call);
    }

    public static AuthAccount signedIn() {
        return sSignedIn;
    }

    public static void setSignedIn(AuthAccount account) {
        sSignedIn = account;
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        record("getService:" + params);
        return new AccountAuthService(params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (sTestAccount == null) {
            return new Task<>(null, new ApiException(2012, "sign-in cancelled"));
        }
        sSignedIn = sTestAccount;
        return new Task<>(sTestAccount, null);
    }
}
