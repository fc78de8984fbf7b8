// Stand-in for the Facebook SDK's AccessToken: the token and user id a Facebook login yields.
package com.facebook;

public class AccessToken {

    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;

    public AccessToken(String token, String applicationId, String userId) {
        mToken = token;
        mApplicationId = applicationId;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + mUserId + " app:" + mApplicationId + "}";
    }
}
