// Stand-in for Huawei account's AccountAuthParamsHelper: builds AccountAuthParams.
package com.huawei.hms.support.account.request;

import java.util.TreeSet;

/**
 * Adds scope names to a sorted copy of the given params.
 */
public class AccountAuthParamsHelper {

    private final TreeSet<String> mScopes;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        mScopes = new TreeSet<>(params.mScopes);
    }

    public AccountAuthParamsHelper setEmail() {
        mScopes.add("email");
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        mScopes.add("authorizationCode");
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(mScopes);
    }
}
