// Stand-in for the LINE SDK's LineProfile: the user id of the signed-in LINE user.
package com.linecorp.linesdk;

public class LineProfile {

    private final String mUserId;

    public LineProfile(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
