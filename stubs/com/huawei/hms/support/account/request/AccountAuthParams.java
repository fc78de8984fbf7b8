// Stand-in for Huawei account's AccountAuthParams: what an account sign-in asks for.
package com.huawei.hms.support.account.request;

import java.util.Set;
import java.util.TreeSet;

public class AccountAuthParams {

    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(new TreeSet<>());

    final Set<String> mScopes;

    AccountAuthParams(Set<String> scopes) {
        mScopes = scopes;
    }

    @Override
    public String toString() {
        return mScopes.toString();
    }
}
