// Stand-in for Huawei account's AuthAccount: the signed-in account's authorization code and union id.
package com.huawei.hms.support.account.result;

public class AuthAccount {

    private final String mAuthorizationCode;
    private final String mUnionId;

    public AuthAccount(String authorizationCode, String unionId) {
        mAuthorizationCode = authorizationCode;
        mUnionId = unionId;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    public String getUnionId() {
        return mUnionId;
    }
}
